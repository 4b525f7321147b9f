package app.graph2;

import app.byo.Axis;
import app.byo.ByoScheme;
import app.byo.Series;

/**
 * Creates a series on an axis, labelled from a string resource, and sets an integer value on it.
 */
public final class ColumnBuilder {

    /**
     * The label is looked up from the string resource when the column is built. This method never
     * calls save on the new series.
     */
    public static Series createColumn(final ByoScheme scheme,
                               int labelId, Axis axis, String columnField, Integer value) {

        String label = scheme.getDb().getContext().getString(labelId);
        Series newColumn = new Series(axis, label);
        newColumn.setIntValue(columnField, value);

        return newColumn;
    }

}
