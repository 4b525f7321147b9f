package app.graph2;

import app.byo.Series;

/**
 * Applies an integer value and a string value to a series column, then persists the column record.
 */
public final class ColumnConfigurer {

    /**
     * Sets the integer field, then the string field, and saves.
     * @param textField the integer value field
     * @param newValue the integer value
     * @param valueField the string value field
     * @param newText the string value
     */
    public static void applyValueAndText(Series column, String textField, Integer newValue,
                                          String valueField, String newText) {

        // Both values are set before save, so the saved record carries both; a failure in either
        // setter means save is never reached.
        column.setIntValue(textField, newValue);
        column.setValue(valueField, newText);
        column.save();

    }

}
