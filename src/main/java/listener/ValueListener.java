/*
 * Callback that takes one key and its value, both marked non-null.
 */
package listener;

import androidx.annotation.RecentlyNonNull;

public interface ValueListener {
    void onValue(@RecentlyNonNull String key, @RecentlyNonNull String value);
}
