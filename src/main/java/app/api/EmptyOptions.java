package app.api;

/**
 * Options object for APIs that take no options.
 */
public final class EmptyOptions implements ClientOptions {

    /**
     * Package-private, so callers outside the package use ClientOptions.NO_OPTIONS.
     */
    EmptyOptions() {}
}
