/*
 * Builds the reregister.php request in the same way as the register request, with type
 * TYPE_REREGISTER and an extra old GCM id field. The setters write into the Bundle passed to the
 * constructor, and fillParams copies each of the four fields into the map only when present, so
 * unset ids are simply left out.
 */
package app.server.request;

import android.os.Bundle;

import java.util.HashMap;

/**
 *
 * Defines a reregister request.
 */

public class ReregisterRequest extends Request {

    public ReregisterRequest(Bundle params) {
        super(params);
        // Overwrites any type already stored in the shared bundle.
        bundle.putString("FIELD_TYPE", "TYPE_REREGISTER");
    }

    @Override
    public void fillParams(HashMap params) {
        if (this.bundle.getString("FIELD_TYPE") != null) {
            params.put("FIELD_TYPE", this.bundle.getString("FIELD_TYPE"));
        }
        if (this.bundle.getString("FIELD_DEVICE_ID") != null) {
            params.put("FIELD_DEVICE_ID", this.bundle.getString("FIELD_DEVICE_ID"));
        }
        if (this.bundle.getString("FIELD_GCM_ID") != null) {
            params.put("FIELD_GCM_ID", this.bundle.getString("FIELD_GCM_ID"));
        }
        // The old id is sent only when setOldGcmId was called with a non-null value or the bundle
        // already held one.
        if (this.bundle.getString("FIELD_OLD_GCM_ID") != null) {
            params.put("FIELD_OLD_GCM_ID", this.bundle.getString("FIELD_OLD_GCM_ID"));
        }
    }

    public void setDeviceId(String deviceId) {
        bundle.putString("FIELD_DEVICE_ID", deviceId);
    }

    public void setGcmId(String gcmId) {
        bundle.putString("FIELD_GCM_ID", gcmId);
    }

    public void setOldGcmId(String oldGcmId) {
        bundle.putString("FIELD_OLD_GCM_ID", oldGcmId);
    }

    @Override
    public String getEndpoint() {
        return "reregister.php";
    }
}
