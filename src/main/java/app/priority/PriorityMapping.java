package app.priority;

import android.support.v4.media.h_2;
import android.util.SparseArray;

import event.Priority;

import java.util.HashMap;
import java.util.Set;

/**
 * Maps {@link Priority} values to int values and back.
 */
public final class PriorityMapping {

    /**
     * Reverse lookup table, filled from valueByPriority in the static block so both maps hold the
     * same pairs.
     */
    private static SparseArray priorityByValue = new SparseArray();
    private static HashMap valueByPriority = new HashMap();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // HashMap key order is not fixed; SparseArray.append still keeps keys sorted when they
        // arrive out of order.
        for (Priority priority : (Set<Priority>)valueByPriority.keySet()) {
            priorityByValue.append((Integer) valueByPriority.get(priority), priority);
        }
    }

    /**
     * Find the value of the specified {@link Priority}.
     * @param priority A Priority.
     * @return The value associated with the Priority.
     */
    public static int toValue(Priority priority) {
        // Null only for a Priority missing from the table, which is a programming error rather
        // than bad input.
        Integer value = (Integer) valueByPriority.get(priority);
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value;
    }

    /**
     * Find the Priority for the specified value.
     * @param value A Priority value.
     * @return The Priority associated with the value.
     */
    public static Priority fromValue(int value) {
        // Any value other than 0, 1 or 2 yields null here.
        Priority priority = (Priority) priorityByValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException(h_2.a("Unknown Priority for value ", value));
        }
        return priority;
    }
}
