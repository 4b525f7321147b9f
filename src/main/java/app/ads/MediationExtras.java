/*
 * Deprecated h_2 implementation that owns a private HashMap of extras, created empty, and exposes
 * one nullable lookup over it.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.ads.mediation.h_2;

import java.util.HashMap;

@Deprecated
public final class MediationExtras implements h_2 {
	private final HashMap extras = new HashMap();

	@RecentlyNullable
	public Object lookup(@RecentlyNonNull String key) {
		return this.extras.get((Object) null);
	}
}
