/*
 * Chart interval choices; fromOrdinal maps any ordinal outside 0 to 4 to NONE.
 */
package au.id.mcdonalds.ixlavia;

public enum ChartInterval {
	NONE, 
	INTRADAY, 
	WEEK,
	MONTH, 
	YEAR;
	
	public static ChartInterval fromOrdinal( int ordinal ) {
		ChartInterval[] values = ChartInterval.values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ChartInterval.NONE;
	}
}
