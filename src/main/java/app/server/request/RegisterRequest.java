/*
 * Builds the register.php request by keeping its fields in the Bundle given to the constructor and
 * copying them into a parameter map on demand. The constructor sets the type to TYPE_REGISTER, the
 * setters add the device and GCM ids, and fillParams copies each field only when present.
 */
package app.server.request;

import android.os.Bundle;

import java.util.HashMap;

/**
 *
 * Defines a register request.
 */

public class RegisterRequest extends Request {

    public RegisterRequest(Bundle params) {
        super(params);
        // Writes into the caller's bundle itself, so any type already stored there is overwritten.
        bundle.putString("FIELD_TYPE", "TYPE_REGISTER");
    }

    @Override
    public void fillParams(HashMap params) {
        // Null checks keep absent fields out of the map instead of adding null values.
        if (this.bundle.getString("FIELD_TYPE") != null) {
            params.put("FIELD_TYPE", this.bundle.getString("FIELD_TYPE"));
        }
        if (this.bundle.getString("FIELD_DEVICE_ID") != null) {
            params.put("FIELD_DEVICE_ID", this.bundle.getString("FIELD_DEVICE_ID"));
        }
        if (this.bundle.getString("FIELD_GCM_ID") != null) {
            params.put("FIELD_GCM_ID", this.bundle.getString("FIELD_GCM_ID"));
        }
    }

    public void setDeviceId(String deviceId) {
        bundle.putString("FIELD_DEVICE_ID", deviceId);
    }

    public void setGcmId(String gcmId) {
        bundle.putString("FIELD_GCM_ID", gcmId);
    }

    @Override
    public String getEndpoint() {
        return "register.php";
    }
}
