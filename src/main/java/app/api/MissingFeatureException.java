/*
 * Unchecked exception that records the missing Feature and builds its message on demand from that
 * feature's string form.
 */
package app.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.Feature;

/** Thrown when a {@link Feature} is missing. */
public final class MissingFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public MissingFeatureException(@RecentlyNonNull Feature feature) {
        this.feature = feature;
    }

    @Override
    @RecentlyNonNull
    public String getMessage() {
        // String.valueOf yields "null" for a null feature, so the length below is always defined;
        // the capacity adds 8, the length of the "Missing " literal.
        String valueOf = String.valueOf(this.feature);
        return android.support.v4.media.i_2.a(new StringBuilder(valueOf.length() + 8), "Missing ", valueOf);
    }
}
