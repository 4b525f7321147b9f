/*
 * Maps a column's stored integer type code to a named constant and back.
 */
package app.byo;

public enum ColumnType
{
	INTRADAY(1), DAILY(2), DAYGROUP(3);

	final int value;

	ColumnType(final int value)
	{
		this.value = value;
	}

	public static ColumnType fromValue(final int value)
	{
		for (final ColumnType type : ColumnType.values())
		{
			if (type.value == value)
				return type;

		}
		// Any code other than 1, 2 or 3 is rejected.
		throw new IllegalArgumentException("Invalid Type value: " + value);
	}

	public int getValue()
	{
		return value;
	}
}
