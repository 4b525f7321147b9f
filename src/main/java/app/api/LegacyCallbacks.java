package app.api;

/**
 * @deprecated use {@link com.google.android.gms.common.api.internal.f_2} instead.
 */
@Deprecated
public interface LegacyCallbacks extends com.google.android.gms.common.api.internal.f_2 {}
