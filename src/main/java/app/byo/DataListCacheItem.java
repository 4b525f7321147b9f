/*
 * Inserts one cached row of up to seven text columns for a column's date range into
 * byoDataListCacheItem, during construction. The new row id is kept in the values map.
 */
package app.byo;

import android.content.ContentValues;

import app.energy.AppDatabase;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;
import org.joda.time.DateTime;

public class DataListCacheItem
{
	private final AppDatabase store;
	private final ContentValues values = new ContentValues();

	public DataListCacheItem(final Column column, final DateTime dateFrom,
	                         final DateTime dateTo, final SummaryPeriod period,
	                         final ChartInterval interval, final String txt1,
	                         final String txt2, final String txt3,
	                         final String txt4, final String txt5,
	                         final String txt6, final String txt7)
	{
		store = column.getStore();
		values.put("fk_column_rowid", column.getId());
		// In yyyyMMdd HH:mm:ss form, comparing the text of two dates gives the same order as
		// comparing the times.
		values.put("dateFrom", dateFrom.toString("yyyyMMdd HH:mm:ss"));
		values.put("dateTo", dateTo.toString("yyyyMMdd HH:mm:ss"));
		// Both enums are stored by ordinal, so reordering the SummaryPeriod or ChartInterval
		// constants changes what existing cache rows mean.
		values.put("dayGroupType", period.ordinal());
		values.put("drillPeriod", interval.ordinal());
		values.put("col1Text", txt1);
		values.put("col2Text", txt2);
		values.put("col3Text", txt3);
		values.put("col4Text", txt4);
		values.put("col5Text", txt5);
		values.put("col6Text", txt6);
		values.put("col7Text", txt7);

		// SQLiteDatabase.insert returns -1 when the insert fails, and that value would be kept as
		// the id.
		values.put("_id", store.getDatabase()
		                       .insert("byoDataListCacheItem", null, values));

	}

}
