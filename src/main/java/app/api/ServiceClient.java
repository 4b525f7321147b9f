/*
 * Contract for a client built by a ClientBuilder, covering its connection lifecycle and state,
 * status requests, sending requests with a scope set, and the features, minimum version, endpoint
 * and sign-in or service requirements that callers check before using it.
 */
package app.api;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import app.connection.ClientRequest;
import app.connection.ClientStatusCallback;
import app.connection.ConnectionProgressCallbacks;

import com.google.android.gms.common.Feature;

import java.util.Set;

/**
 * Client created by a {@link ClientBuilder}.
 */
public interface ServiceClient {

    boolean isConnected();

    Set getScopes();

    void connect(@RecentlyNonNull ConnectionProgressCallbacks connectionProgressReportCallbacks);

    void disconnect(@RecentlyNonNull String message);

    boolean isConnecting();

    void requestStatus(@RecentlyNonNull ClientStatusCallback clientStatusCallback);

    int getMinVersion();

    boolean requiresSignIn();

    @RecentlyNonNull
    Feature[] getFeatures();

    /**
     * The scopes arrive as a raw Set, so the compiler does not check their element type.
     */
    void sendRequest(ClientRequest request, Set scopes);

    @RecentlyNonNull
    String getEndpoint();

    @RecentlyNullable
    String getLastMessage();

    boolean requiresService();
}
