package app.disposable;

import io.reactivex.disposables.Disposable;

/**
 * Container of Disposables allowing addition, disposing or removal of them.
 */
public interface DisposableContainer {
    /**
     * Adds a Disposable to this container or disposes it if the
     * container has been disposed.
     * @param d the Disposable to add, not null
     * @return true if the operation was successful, false if the
     *           container has been disposed
     */
    boolean add(Disposable d);

    /**
     * Removes and disposes the given disposable if it is contained
     */
    boolean remove(Disposable d);

    /**
     * Removes (but does not dispose) the given disposable if it is contained
     */
    boolean delete(Disposable d);
}
