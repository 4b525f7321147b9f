package app.api;

import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Options that provide access to the sign-in account which they hold.
 */
public interface SignInAccountOptions extends ClientOptions {
    /**
     * Returns the {@link GoogleSignInAccount} to be used by the service, or {@code null}.
     */
    @RecentlyNullable
    GoogleSignInAccount getSignInAccount();
}
