/*
 * Singleton FragmentCallbacks whose handle returns without any effect; BaseListFragment uses it
 * while no activity is attached.
 */
package app.ui;

import android.os.Bundle;

public final class NoOpCallbacks implements FragmentCallbacks {

    public static final NoOpCallbacks INSTANCE = new NoOpCallbacks();

    private NoOpCallbacks() { }

    @Override
    public final void handle(Class source, Bundle args) {
        int position = BaseListFragment.DEFAULT_POSITION;
    }
}
