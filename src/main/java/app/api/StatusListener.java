package app.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/** Callback that receives a {@link Status}. */
public interface StatusListener {
    /**
     * Called with a status.
     *
     * @param result the status.
     */
    void onStatus(@RecentlyNonNull Status result);
}
