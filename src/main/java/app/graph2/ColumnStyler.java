/*
 * Writes a resolved color resource and a label resource id into two integer fields of one series
 * column.
 */
package app.graph2;

import androidx.core.content.ContextCompat;

import app.byo.Series;
import app.energy.AppDatabase;

/**
 * Sets color and label fields on a series column.
 */
public final class ColumnStyler {

    public static void applyColorAndLabel(AppDatabase db, int colorFieldId, Series col,
                                   String colorField, String labelField, Integer labelId) {

        // The resource is resolved through the database's context, so the stored value is the
        // color itself.
        col.setIntValue(colorField, ContextCompat.getColor(db.getContext(), colorFieldId));
        col.setIntValue(labelField, labelId);

    }

}
