package app.api;

/**
 * @deprecated use {@link com.google.android.gms.common.api.internal.m_2} instead.
 */
@Deprecated
public interface LegacyListener extends com.google.android.gms.common.api.internal.m_2 {}
