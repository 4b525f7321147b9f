package app.graph2;

import app.byo.Axis;
import app.byo.Series;

/**
 * Sets a value on a series and saves it, then creates a new series on the axis.
 */
public final class ColumnUpdater {

    public static Series updateColumn(Series timerColumn, String systemField, String systemIdValue,
                               Axis axis, String idField) {

        // timerColumn is saved before the new series is created. The returned series is not saved
        // here.
        timerColumn.setValue(systemField, systemIdValue);
        timerColumn.save();

        return new Series(axis, idField);

    }

}
