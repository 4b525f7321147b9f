/*
 * Encodes bytes to Base64, and null input returns null. The default form inserts line breaks; the
 * NoWrap form is a single line using the URL-safe alphabet.
 */
package util2;

import android.util.Base64;

import androidx.annotation.RecentlyNonNull;

public final class Base64Utils {
    @RecentlyNonNull
    public static String encodeBase64(@RecentlyNonNull byte[] input) {
        return (input == null) ? null : Base64.encodeToString(input, Base64.DEFAULT);
    }

    @RecentlyNonNull
    public static String encodeBase64NoWrap(@RecentlyNonNull byte[] input) {
        return (input == null) ? null : Base64.encodeToString(input, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
