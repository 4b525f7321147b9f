package app.graph2;

import androidx.core.content.ContextCompat;

import app.byo.Series;
import app.energy.AppDatabase;

/**
 * Applies a color to a series column.
 */
public final class ColumnColorizer {

    /**
     * Sets an integer color field on a column.
     * @param colorFieldId the color resource id
     * @param column the column
     * @param columnField the color field
     */
    public static void applyColor(AppDatabase db, int colorFieldId, Series column, String columnField) {
        // The color resource is resolved through the database's context, so the field stores the
        // color value, not the resource id. Nothing is saved here.
        column.setIntValue(columnField, ContextCompat.getColor(db.getContext(), colorFieldId));
    }

}
