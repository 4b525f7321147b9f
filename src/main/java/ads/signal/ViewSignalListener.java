/*
 * Callback contract for view attach, view release and signal-ready notifications.
 */
package ads.signal;

import android.view.View;

public interface ViewSignalListener {
    void onViewAttached(View view);

    void onViewReleased();

    void onSignalReady();
}
