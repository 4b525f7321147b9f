package util;

/**
 * String helpers for message and key texts: each joins its two parts in order.
 */
public final class ExceptionMessages {
    private ExceptionMessages() {
    }

    public static String format(String prefix, String text) {
        return prefix + text;
    }

    public static String concat(String prefix, String text) {
        return prefix + text;
    }

    public static String prefixed(String prefix, String text) {
        return prefix + text;
    }
}
