/*
 * Writes a value label and a range label onto an axis, then saves it.
 */
package app.byo;

public final class AxisHelper
{
	public static void setLabels(final Axis axis, final String valueColumn, final String value, final String rangeColumn, final String range)
	{
		axis.setValue(valueColumn, value);
		axis.setValue(rangeColumn, range);
		axis.save();
	}
}
