package app.disposable;

import errors.ErrorHandler;
import internal.DisposableItem;
import util.DisposableSet;
import util.ExceptionHelper;
import exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created on the first add and set to null on dispose; read and written only under this lock.
     */
    DisposableSet resources;

    /**
     * Volatile so the unlocked fast-path checks see a dispose from another thread; each is
     * rechecked under the lock.
     */
    volatile boolean disposed;

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        DisposableSet set;
        List<Throwable> errors;
        // The set is detached under the lock and disposed outside it, so child dispose calls never
        // run holding this monitor.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            errors = null;
            resources = null;
        }

        //
        // dispose all the resources in the set, collecting any errors thrown
        //

        if (set != null) {
            Object[] array = set.toArray();

            for (Object o : array) {
                if (o instanceof Disposable) {
                    try {
                        ((Disposable) o).dispose();
                    } catch (Throwable ex) {
                        // Each failure is reported and collected, and the loop goes on so one
                        // failing child does not stop the rest.
                        ErrorHandler.report(ex);

                        if (errors == null) {
                            errors = new ArrayList<>();
                        }

                        errors.add(ex);
                    }
                }
            }
            if (errors != null) {
                // One error is rethrown through ExceptionHelper.wrap; two or more are combined in
                // a CompositeException.
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrap(errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }

    /**
     * Adds a Disposable to this container or disposes it if the
     * container has been disposed.
     * @param disposable the Disposable to add, not null
     * @return true if the operation was successful, false if the
     *           container has been disposed
     */
    @Override
    public boolean add(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    DisposableSet set = resources;
                    if (set == null) {
                        set = new DisposableSet();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when already disposed: the item is disposed at once rather than held.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        // Disposes only an item actually removed.
        if (delete(disposable)) {
            // dispose the disposable
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        // Null is rejected even after dispose; once disposed, delete always returns false.
        if (disposable == null) {
            throw new NullPointerException("disposable is null");
        }
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            DisposableSet set = resources;
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }
        return true;
    }
}
