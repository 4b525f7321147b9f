/*
 * addToDropBox returns false on every path. When the context or the throwable is null, it logs an
 * error under the tag CrashUtils, attaching a NullPointerException that is built and caught only
 * for that log.
 */
package util2;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

public final class CrashUtils {
    public static boolean addToDropBox(@RecentlyNonNull Context context, @RecentlyNonNull Throwable throwable) {
        Exception e;
        if (context == null || throwable == null) {
            try {
                throw new NullPointerException("null reference");
            } catch (Exception e2) {
                e = e2;
                Log.e("CrashUtils", "Error adding exception to DropBox!", e);
                return false;
            }
        } else {
            return false;
        }
    }
}
