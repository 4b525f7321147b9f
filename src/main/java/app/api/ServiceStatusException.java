/*
 * StatusException subclass that adds no behaviour; its message and status code both come from the
 * wrapped Status.
 */
package app.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public class ServiceStatusException extends StatusException {

    public ServiceStatusException(@RecentlyNonNull Status status) {
        super(status);
    }
}
