package app.livefeed;

import android.os.Bundle;

/**
 * Callback that receives a Bundle.
 */
public
interface StateRestorable {
    /**
     * @param bundle The bundle to read from.
     */
    public void onRestore(Bundle bundle);
}
