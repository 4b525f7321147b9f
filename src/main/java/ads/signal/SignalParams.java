/*
 * Immutable holder that exposes the request info and ad config passed to its constructor as public
 * final fields, readable without getters.
 */
package ads.signal;

import com.google.android.gms.internal.ads.ab0;
import com.google.android.gms.internal.ads.hh;
import com.google.android.gms.internal.ads.i00;
import com.google.android.gms.internal.ads.l50;
import com.google.android.gms.internal.ads.o60;

import core.ConfigProvider;

public final class SignalParams {
    public final o60 requestInfo;
    public final l50 adConfig;

    public SignalParams(o60 requestInfo, l50 adConfig, ab0 adLoader, hh adSession, i00 adMonitor, ConfigProvider configProvider) {
        this.requestInfo = requestInfo;
        this.adConfig = adConfig;
    }
}
