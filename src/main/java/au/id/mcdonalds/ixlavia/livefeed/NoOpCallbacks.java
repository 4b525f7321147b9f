/*
 * Discards every restored bundle, giving fragments a non-null callback before they are attached.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.os.Bundle;

import app.livefeed.StateRestorable;

/**
 * Empty no-op callbacks
 */
class NoOpCallbacks implements StateRestorable {
    @Override public void onRestore(Bundle config) {}
}
