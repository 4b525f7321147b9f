package compat;

public final class CancellationSignal2 {

    private boolean inProgress;
    private Cancelable listener;
    private boolean canceled;

    /**
     * Cancels the operation and signals the cancellation listener.
     */
    public void cancel() {
        // The listener is read under the lock but called outside it. A slow or blocking listener
        // therefore doesn't hold the monitor.
        Cancelable listener;
        synchronized (this){
            // Only the first call invokes the listener; later calls return at once.
            if (canceled)
                return;
            canceled = true;
            // While this is true, setOnCancelListener waits until the listener call has finished.
            inProgress = true;
            listener = this.listener;
        }
        try {
            if (listener != null) {
                listener.cancel();
            }
        } finally {
            // Runs even if the listener throws, so waiting threads are always woken.
            synchronized (this){
                inProgress = false;
                notifyAll();
            }
        }
    }

    /**
     * Returns true if the operation has been canceled.
     *
     * @return True if the operation has been canceled.
     */
    public boolean isCanceled() {
        synchronized (this){
            return this.canceled;
        }
    }

    /**
     * Sets the cancellation listener to be called when canceled.
     *
     * Waits while a cancellation is in progress. If {@link CancellationSignal2#cancel} has
     * already been called, then the provided listener is invoked immediately.
     *
     * @param listener The cancellation listener.
     */
    public void setOnCancelListener(Cancelable listener) {
        synchronized (this) {
            while (this.inProgress) {
                try {
                    // An interrupt is swallowed and the wait continues.
                    wait();
                } catch (InterruptedException e) {
                }
            }
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        // A listener set after cancel is invoked here on the caller's thread, outside the lock.
        listener.cancel();
    }

}
