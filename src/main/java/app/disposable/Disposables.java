package app.disposable;

public final class Disposables {

    /**
     * Construct a {@link Disposable} by wrapping a {@link Runnable}.
     * @param run the Runnable to wrap
     * @return the new Disposable instance
     */
    public static Disposable fromRunnable(Runnable run) {
        // Null is rejected here, before any RunnableDisposable is created.
        if (run == null) {
            throw new NullPointerException("run is null");
        }
        return new RunnableDisposable(run);
    }
}
