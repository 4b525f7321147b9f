package app.api;

import android.os.Looper;

import androidx.annotation.RecentlyNonNull;

/**
 * Builder class that creates an instance of {@link ApiSettings}.
 */
public class ApiSettingsBuilder {
    private com.google.android.gms.common.api.internal.a_2 client;

    private Looper looper;

    /**
     * Creates an instance of {@link ApiSettings} with the configured settings.
     *
     * <p>The following are defaults:
     *
     * <ul>
     *   <li>client: a new instance
     *   <li>looper: the main {@link Looper}
     * </ul>
     */
    @RecentlyNonNull
    public ApiSettings build() {
        // Defaults are written back into the builder, so a second build reuses the same client
        // instance.
        if (client == null) {
            client = new com.google.android.gms.common.api.internal.a_2();
        }

        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        // The account is always passed as null.
        return new ApiSettings(client, null, looper);
    }
}
