package app.api;

import android.accounts.Account;
import android.os.Looper;

import androidx.annotation.RecentlyNonNull;

/**
 * Settings object holding the client instance. The account and looper parameters are unused.
 */
public class ApiSettings {
    /** Default {@link ApiSettings} instance with the default settings values */
    @RecentlyNonNull
    public static final ApiSettings DEFAULT = new ApiSettingsBuilder().build();

    /** The client instance. */
    @RecentlyNonNull public final com.google.android.gms.common.api.internal.a_2 client;
    
    /**
     * Package-private, so code outside the package gets instances from ApiSettingsBuilder or
     * DEFAULT.
     */
    ApiSettings(com.google.android.gms.common.api.internal.a_2 client, Account account, Looper looper) {
       this.client = client;
    }
}
