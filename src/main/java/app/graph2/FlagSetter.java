package app.graph2;

import app.energy.TimeSetItem;

/**
 * Applies a string value and two boolean flags to a TimeSetItem entity.
 */
public final class FlagSetter {

    /**
     * Sets the string field, monday flag, and tuesday flag on the item.
     * @param label the string field name
     * @param labelId the string field value
     * @param flagA the monday flag
     * @param flagB the tuesday flag
     */
    public static void applyFlags(TimeSetItem fuelItem, String label, String labelId,
                                  boolean flagA, boolean flagB) {

        // flagA goes to Monday and flagB to Tuesday. Nothing here calls save on the item.
        fuelItem.setValue(label, labelId);
        fuelItem.setMonday(flagA);
        fuelItem.setTuesday(flagB);

    }

}
