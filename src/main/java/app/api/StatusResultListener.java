package app.api;

import androidx.annotation.RecentlyNonNull;

/**
 * A listener that is notified of a {@link StatusResult} through {@link #onResult(StatusResult)}.
 */
public interface StatusResultListener {
    /**
     * Called with a result.
     *
     * @param result the details of the result, such as the status and additional data, if any.
     */
    void onResult(@RecentlyNonNull StatusResult result);
}
