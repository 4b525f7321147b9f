/*
 * Default Log2 backend: every method ignores its arguments and isLoggable returns false, so
 * logging does nothing until another delegate is installed.
 */
package app.log;

final class NoOpLogDelegate implements LogDelegate {
    NoOpLogDelegate() {
    }

    @Override
    public boolean isLoggable() {
        return false;
    }

    @Override
    public void debug(String message, Object... formatArgs) {
    }

    @Override
    public void info(String message, Object... formatArgs) {
    }

    @Override
    public void warning(String message, Object... formatArgs) {
    }

    @Override
    public void error(Throwable tr, String message, Object... formatArgs) {
    }
}
