package app.graph2;

import app.byo.Series;
import app.energy.DBSystem;

/**
 * Sets a value code on a series column and a reference from it to a DBSystem entity.
 */
public final class ColumnMapper {

    public static void applyValueAndName(Series column, String valueField, Integer valueInt,
                                  DBSystem dbSystem, String referenceField) {

        column.setIntValue(valueField, valueInt);
        // The reference stores the system's row id. The column is not saved here.
        column.setLongValue(referenceField, dbSystem.getRowId());

    }

}
