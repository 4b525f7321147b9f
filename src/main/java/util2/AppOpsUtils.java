/*
 * Checks an app operation code for a package by returning c_2.a(context).h(op, packageName)
 * unchanged. The method is marked as targeting API 19.
 */
package util2;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import v4.c_2;

public final class AppOpsUtils {
    @TargetApi(19)
    public static boolean checkOpNoThrow(@RecentlyNonNull Context context, int op, @RecentlyNonNull String packageName) {
        return c_2.a(context).h(op, packageName);
    }
}
