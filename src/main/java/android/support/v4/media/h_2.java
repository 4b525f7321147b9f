package android.support.v4.media;

/**
 * String helper for messages that end in a number, e.g. h_2.a("Invalid X value: ", i).
 */
public class h_2 {
    public static String a(String prefix, int value) {
        return prefix + value;
    }
}
