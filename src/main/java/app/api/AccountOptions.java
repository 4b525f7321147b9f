package app.api;

import android.accounts.Account;

import androidx.annotation.RecentlyNonNull;

/**
 * Options that provide access to the target account which they hold.
 */
public interface AccountOptions extends ClientOptions {
    /**
     * Returns the target account to be used by the service.
     */
    @RecentlyNonNull
    Account getAccount();
}
