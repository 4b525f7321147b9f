package app.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/** Interface for the result of a call. */
public interface StatusResult {
    /** Retrieves the {@link Status} from the result. */
    @RecentlyNonNull
    Status getStatus();
}
