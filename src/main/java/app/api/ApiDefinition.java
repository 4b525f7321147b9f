package app.api;

import androidx.annotation.RecentlyNonNull;

/**
 * Pairs a name with the {@link ClientBuilder} that creates its client.
 */
public final class ApiDefinition {

    private final String name;

    private final ClientBuilder client;

    /**
     * name and client are kept as given and are returned unchanged by the getters.
     */
    public ApiDefinition(@RecentlyNonNull String name, @RecentlyNonNull ClientBuilder client, @RecentlyNonNull ClientToken options) {
        this.name = name;
        this.client = client;
    }

    /** Returns the client builder associated with this api. */
    @RecentlyNonNull
    public final ClientBuilder getClient() {
        return client;
    }

    /**
     * Returns the name of the API.
     */
    @RecentlyNonNull
    public final String getName() {
        return name;
    }
}
