package android.support.v4.media;

/**
 * StringBuilder helper: k_2.a("text=") starts a builder with the given text for callers to append to.
 */
public class k_2 {
    public static StringBuilder a(String start) {
        return new StringBuilder(start);
    }
}
