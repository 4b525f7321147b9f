package app.api;

import androidx.annotation.RecentlyNonNull;

/**
 * Marker interface for API-specific options.
 */
public interface ClientOptions {

    /**
     * Shared instance for APIs that take no options.
     */
    @RecentlyNonNull
    EmptyOptions NO_OPTIONS = new EmptyOptions();
}
