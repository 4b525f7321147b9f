/*
 * Backend contract that Log2 forwards to: a loggability check plus four levels that take format
 * arguments.
 */
package app.log;

public interface LogDelegate {
    boolean isLoggable();
    void debug(String message, Object... formatArgs);
    void info(String message, Object... formatArgs);
    void warning(String message, Object... formatArgs);
    void error(Throwable tr, String message, Object... formatArgs);
}
