/*
 * Static logging facade that forwards every call to a single replaceable delegate. Until
 * setDelegate is called, the no-op delegate discards every message and isLoggable returns false.
 */
package app.log;

public class Log2 {
    private static LogDelegate sLogDelegate = new NoOpLogDelegate();

    public static void debug(String message, Object... formatArgs) {
        sLogDelegate.debug(message, formatArgs);
    }
    public static void warning(String message, Object... formatArgs) {
        sLogDelegate.warning(message, formatArgs);
    }
    public static void error(Throwable tr, String message, Object... formatArgs) {
        sLogDelegate.error(tr, message, formatArgs);
    }

    public static boolean isLoggable() {
        return sLogDelegate.isLoggable();
    }

    /**
     * Replaces the delegate for all later calls across the process; a null delegate makes every
     * later logging call throw NullPointerException.
     */
    public static void setDelegate(LogDelegate logDelegate) {
        sLogDelegate = logDelegate;
    }

    public static void info(String format, Object... args) {
        sLogDelegate.info(format, args);
    }


}
