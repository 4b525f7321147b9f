/*
 * Wraps a list of locales behind one internal implementation chosen by API level, and forwards
 * index lookup, equality, hashing and text form to it.
 */
package compat;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {

    public static final int DEFAULT_INDEX;
    private LocaleListImpl impl;

    static {
        DEFAULT_INDEX = 0;
        LocaleListCompat.of();
    }

    private LocaleListCompat(LocaleListImpl impl){
        this.impl = impl;
    }

    public static LocaleListCompat of(Locale... locales) {
        LocaleListImpl impl;

        // From API 24 the platform LocaleList holds the locales; older releases use the legacy
        // implementation.
        if (Build.VERSION.SDK_INT >= 24) {
			LocaleList localeList = new LocaleList(locales);
			impl = new LocaleListApi24(localeList);
		} else {
            impl = new LocaleListLegacy(locales);
        }

        return new LocaleListCompat(impl);
    }

	/**
	 * Always builds the API 24 implementation, since the platform LocaleList it takes exists only
	 * from API 24.
	 */
	public static LocaleListCompat wrap(LocaleList localeList){
		LocaleListCompat compat = new LocaleListCompat(new LocaleListApi24(localeList));
		return compat;
	}

	public Locale get(int index) {
		return this.impl.get(index);
	}

	@Override
	public boolean equals(Object other) {
		return !(other instanceof LocaleListCompat) ? false : this.impl.equals(((LocaleListCompat)other).impl);
	}

	@Override
	public int hashCode() {
		return this.impl.hashCode();
	}

	@Override
	public String toString() {
		return this.impl.toString();
	}

}
