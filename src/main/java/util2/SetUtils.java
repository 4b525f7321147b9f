/*
 * Builds a read-only set from varargs. Empty and single inputs use Collections.emptySet and
 * Collections.singleton; larger inputs go into a set from createSet, which is then wrapped as
 * unmodifiable. Duplicates collapse, so setOf("a", "a") takes the two-element case and returns a
 * set of size 1.
 */
package util2;

import androidx.annotation.RecentlyNonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class SetUtils {
    @Deprecated
    @RecentlyNonNull
    public static Set setOf(@RecentlyNonNull Object... objects) {
        switch (objects.length) {
            case 0:
                // This is the shared immutable empty set, so any attempt to add to it throws.
                return Collections.emptySet();
            case 1:
                Object o = objects[0];
                return Collections.singleton(o);
            case 2:
                Object o2 = objects[0];
                Object o3 = objects[1];
                // The capacity is the argument count, so duplicates leave spare room but never
                // make the set too small.
                Set set2 = createSet(2, false);
                set2.add(o2);
                set2.add(o3);
                return Collections.unmodifiableSet(set2);
            case 3:
                Object o4 = objects[0];
                Object o5 = objects[1];
                Object o6 = objects[2];
                Set set3 = createSet(3, false);
                set3.add(o4);
                set3.add(o5);
                set3.add(o6);
                return Collections.unmodifiableSet(set3);
            case 4:
                Object o7 = objects[0];
                Object o8 = objects[1];
                Object o9 = objects[2];
                Object o10 = objects[3];
                Set set4 = createSet(4, false);
                set4.add(o7);
                set4.add(o8);
                set4.add(o9);
                set4.add(o10);
                return Collections.unmodifiableSet(set4);
            default:
                Set set = createSet(objects.length, false);
                // The default case builds the same kind of result as cases 2 to 4, copying the
                // elements with addAll.
                Collections.addAll(set, objects);
                return Collections.unmodifiableSet(set);
        }
    }

    // Small sets use the compact array-backed set, larger ones a HashSet
    private static Set createSet(int capacity, boolean defaultLoadFactor) {
        float loadFactor;
        // Callers here always pass false, so capacities up to 256 go to ArraySet. Larger ones get a
        // HashSet with load factor 1.0; for example, 300 objects give HashSet(300, 1.0f).
        int maxArraySetSize = true != defaultLoadFactor ? 256 : 128;
        if (capacity <= maxArraySetSize) {
            return new androidx.collection.ArraySet(capacity);
        }
        if (true != defaultLoadFactor) {
            loadFactor = 1.0f;
        } else {
            loadFactor = 0.75f;
        }
        // With load factor 1.0, the table, rounded up to a power of two (512 for 300), holds all
        // the elements without resizing.
        return new HashSet(capacity, loadFactor);
    }
}
