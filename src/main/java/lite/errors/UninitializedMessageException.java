package lite.errors;

/**
 * Thrown when a message is missing required fields.
 */
public final class UninitializedMessageException extends RuntimeException {
    /**
     * 构造一个异常
     */
    public UninitializedMessageException() {
        // Fallback text for when no list of missing fields is available.
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }

    /**
     * 构造一个异常
     */
    public UninitializedMessageException(final String message) {
        super(message);
    }

    /**
     * 构造一个异常
     */
    public UninitializedMessageException(final Throwable cause) {
        // The message becomes the cause's toString, or null when the cause is null.
        super(cause);
    }
}
