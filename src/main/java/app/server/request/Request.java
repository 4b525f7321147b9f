package app.server.request;

import android.os.Bundle;

import app.ixlavia.api.IxlaViaApi;

import java.util.HashMap;

/**
 *
 * Defines a basic request.
 */

public abstract class Request {

    Bundle bundle;

    public abstract String getEndpoint();

    /** The endpoint on the service host (the base-URL setting), e.g. https://ixlavia.org/register.php. */
    public String getUrl() {
        return IxlaViaApi.getBaseUrl() + "/" + getEndpoint();
    }

    public abstract void fillParams(HashMap params);

    /**
     * Keeps the caller's bundle itself, not a copy, so subclass writes change it too.
     */
    Request(Bundle params) {
        this.bundle = params;
    }
}
