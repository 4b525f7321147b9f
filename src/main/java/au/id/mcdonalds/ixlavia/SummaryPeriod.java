/*
 * Summary period choices; fromOrdinal maps ordinals outside 0 to 4 to NONE rather than throwing.
 */
package au.id.mcdonalds.ixlavia;

public enum SummaryPeriod {
	NONE, 
	WEEK,
	MONTH, 
	YEAR, 
	LIFE;
	
	public static SummaryPeriod fromOrdinal( int ordinal ) {
		SummaryPeriod[] values = SummaryPeriod.values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SummaryPeriod.NONE;
	}
}
