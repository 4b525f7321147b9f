/*
 * Small array helpers: linear membership tests for int and Object arrays, and comma joining into a
 * StringBuilder.
 */
package util2;

import androidx.annotation.RecentlyNonNull;

import java.util.Objects;

public final class ArrayUtils {
    public static boolean containsInt(@RecentlyNonNull int[] a, int key) {
        for (int v : a) {
            if (v == key)
                return true;
        }
        return false;
    }

    public static boolean containsObject(@RecentlyNonNull Object[] objects, @RecentlyNonNull Object obj) {
        // A null array counts as empty, and Objects.equals lets a null element match a null obj.
        int length = (objects == null) ? 0 : objects.length;
        for (int i = 0; i < length; i++) {
            if (Objects.equals(objects[i], obj))
                return (i >= 0);
        }
        return false;
    }

    /**
     * Joins with a bare comma and no space. For example, {1, "a", null} appends 1,a,null, and an
     * empty array appends nothing.
     */
    public static void appendJoined(@RecentlyNonNull StringBuilder stringBuilder, @RecentlyNonNull Object[] items) {
        int length = items.length;
        for (int i = 0; i < length; i++) {
            if (i != 0)
                stringBuilder.append(",");
            stringBuilder.append(items[i]);
        }
    }
}
