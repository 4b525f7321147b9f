/*
 * Produces a ServiceClient from a context, looper, settings, options and two connection callbacks.
 * The default buildClient always throws, so a subclass has to override it before any client can be
 * built. buildClientLegacy just forwards to buildClient, which type-checks because the legacy
 * callback and listener interfaces extend the newer callback types.
 */
package app.api;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.RecentlyNonNull;

/**
 * Builds {@link ServiceClient} instances. Subclasses override {@link #buildClient}.
 */
public abstract class ClientBuilder {

    /**
     * Creates a new {@link ServiceClient}.
     */
    @RecentlyNonNull
    public ServiceClient buildClient(
            @RecentlyNonNull Context context,
            @RecentlyNonNull Looper looper,
            @RecentlyNonNull com.google.android.gms.common.internal.d_2 settings,
            @RecentlyNonNull Object options,
            @RecentlyNonNull com.google.android.gms.common.api.internal.f_2 connectionCallback,
            @RecentlyNonNull com.google.android.gms.common.api.internal.m_2 connectionFailedListener) {
        // A subclass that does not override this method fails here, and so does any call routed
        // through buildClientLegacy.
        throw new UnsupportedOperationException("buildClient must be implemented");
    }

    /**
     * Deprecated. Override {@link #buildClient}.
     */
    @Deprecated
    @RecentlyNonNull
    public ServiceClient buildClientLegacy(
            @RecentlyNonNull Context context,
            @RecentlyNonNull Looper looper,
            @RecentlyNonNull com.google.android.gms.common.internal.d_2 settings,
            @RecentlyNonNull Object options,
            @RecentlyNonNull LegacyCallbacks callbacks,
            @RecentlyNonNull LegacyListener changeListener) {
        return buildClient(context, looper, settings, options, callbacks, changeListener);
    }
}
