package app.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/** An exception type that wraps a {@link Status}. */
public class StatusException extends Exception {

    /**
     * The status code and message of the error.
     */
    @RecentlyNonNull
    @Deprecated
    protected final Status status;

    public StatusException(@RecentlyNonNull Status status) {
        // The message comes from a static helper because the super call must come first.
        super(messageOf(status));
        this.status = status;
    }

    // Builds "<code>: <message>", with an empty message when the status has none.
    private static String messageOf(Status status) {
        int statusCode = status.getStatusCode();
        String statusMessage = status.getStatusMessage() != null ? status.getStatusMessage() : "";
        // The capacity adds 13 to the message length: up to 11 chars for an int code plus ": ".
        // Code 8 with "Timeout" gives "8: Timeout".
        return new StringBuilder(String.valueOf(statusMessage).length() + 13)
                .append(statusCode)
                .append(": ")
                .append(statusMessage)
                .toString();
    }

    /** Returns the status code. */
    public int getStatusCode() {
        return status.getStatusCode();
    }

    /** The {@link Status} related to this {@link StatusException}. */
    public Status getStatus() {
        return status;
    }
}
