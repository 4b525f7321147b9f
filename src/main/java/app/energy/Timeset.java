/*
 * Represents one timeset row and renders its schedule. The row can be created empty, loaded by row
 * id, or looked up by guid. getScheduleHtml reads the timeset's TimesetDate children in
 * effective-date order, then reads each child's TimeSetItem ranges, and formats them with the
 * timeset-wide DST setting. delete removes the items and dates that belong to the timeset before
 * removing the timeset itself.
 */
package app.energy;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Timeset
{

	protected AppDatabase database;

	public static final String[] columns =
	{ "_id", "guid", "name", "state", "distributor", "retailer", "description", "move_with_dst" };

	/**
	 * Column values are stored as strings; load and putString fill them, and insert writes them.
	 */
	private final ContentValues values = new ContentValues();

	private Long rowId = null;

	public Timeset(AppDatabase db)
	{
		database = db;
	}

	public Timeset(AppDatabase db, long rowid)
	{
		database = db;
		rowId = rowid;
		load();
	}

	/**
	 * If no row matches tdGuid, rowId stays null; load then finds nothing and leaves values empty,
	 * so getGuid returns "".
	 */
	public Timeset(AppDatabase db, String tdGuid)
	{
		database = db;

		// look up the row id by guid
		Cursor cursor = database.getDatabase().rawQuery("select _id from timeset where guid = ?", new String[]
		{ tdGuid });
		try
		{
			cursor.moveToFirst();
			// On an empty result, moveToFirst fails and the cursor reports before-first, which
			// skips the assignment.
			if (!cursor.isBeforeFirst())
			{
				this.rowId = cursor.getLong(0);
			}
		}
		finally
		{
			cursor.close();
		}

		load();
	}

	public String getGuid()
	{
		String result = values.getAsString("guid");
		if (result == null) result = "";
		return result;
	}

	/**
	 * Starts with the description, then adds a block for each effective date that lists its time
	 * ranges. Each block ends with the off-peak default line and the DST line.
	 */
	public Spanned getScheduleHtml()
	{

		String result = "";

		String descr = values.getAsString("description");
		if (descr == null) descr = "";
		result = result + descr;

		List times = new ArrayList();
		{
			Cursor cursor = database.getDatabase().rawQuery(" select _id  from timesetDate"
					+ " where fk_timeset_rowid = " + this.rowId + " order by effective_date asc", null);

			try
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					times.add(new TimesetDate(database, this, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
					cursor.moveToNext();
				}
			}
			finally
			{
				cursor.close();
			}
		}

		Iterator it = times.iterator();
		while (it.hasNext())
		{
			TimesetDate r = (TimesetDate) it.next();
			// Counts the ranges in this date's block, so an empty block can show the
			// off-peak-for-everything message.
			int index = 0;

			result = result + "<br><b>From: " + r.getEffectiveDate().toString("dd/MM/yyyy") + "</b><br>";

			Iterator it2 = r.getTimesetItems().iterator();
			while (it2.hasNext())
			{
				TimeSetItem tt = (TimeSetItem) it2.next();

				String dowShort = "";
				if (tt.getMonday()) dowShort += ",Mo";
				if (tt.getTuesday()) dowShort += ",Tu";
				if (tt.getWednesday()) dowShort += ",We";
				if (tt.getThursday()) dowShort += ",Th";
				if (tt.getFriday()) dowShort += ",Fr";
				if (tt.getSaturday()) dowShort += ",Sa";
				if (tt.getSunday()) dowShort += ",Su";

				// remove the left most comma
				if (dowShort.length() > 0)
				{
					// Turns ",Mo,We" into "Mo,We". With no days selected, the parentheses stay
					// empty.
					dowShort = dowShort.substring(1);
				}

				result = result + "  " + tt.getTimeFrom() + " -> " + tt.getTimeTo() + " (" + dowShort + ") = " + tt.getRateType() + "<br>";

				index = index + 1;
			}

			if (index == 0)
			{
				result = result + "Will use the Off-Peak Import rate for all TOU $$ calculations<br>";
			}
			else
			{
				result = result + "Otherwise = Off-Peak<br>";
			}

			// The DST setting belongs to the timeset, so the same line is repeated under every
			// date block.
			if (this.isMoveWithDst())
			{
				result = result + "Will adjust above ranges with DST<br>";
			}
			else
			{
				result = result + "Will NOT adjust above ranges with DST<br>";
			}
		}

		return Html.fromHtml(result);
	}

	/**
	 * Removes child rows first, items and then dates. Only the removal of the timeset row decides
	 * the return value.
	 */
	public boolean delete()
	{

		this.database.getDatabase().delete("timesetitem", "fk_timeset_rowid=" + this.rowId, null);
		this.database.getDatabase().delete("timesetDate", "fk_timeset_rowid=" + this.rowId, null);

		long success = this.database.getDatabase().delete("timeset", "_id=" + this.rowId, null);

		return (success > 0);
	}

	public void insert()
	{
		rowId = database.getDatabase().insert("timeset", null, values);
	}

	/**
	 * Only "TRUE" counts; a missing value throws in equals and is caught as false.
	 */
	public Boolean isMoveWithDst()
	{
		try
		{
			return (values.getAsString("move_with_dst").equals("TRUE"));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void setMoveWithDst(boolean tempInput)
	{
		if (tempInput)
		{
			values.put("move_with_dst", "TRUE");
		}
		else
		{
			values.put("move_with_dst", "FALSE");
		}
	}

	protected void load()
	{
		Cursor cursor = database.getDatabase().rawQuery("select * from timeset where _id = ?", new String[]
		{ String.valueOf(this.rowId) });

		// With no matching row (for example rowId null), returns early and leaves values
		// unchanged.
		if (!cursor.moveToFirst())
		{
			cursor.close();
			return;
		}

		String guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
		values.put("guid", guid);

		String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		values.put("name", name);

		String retailer = cursor.getString(cursor.getColumnIndexOrThrow("retailer"));
		values.put("retailer", retailer);

		String distributor = cursor.getString(cursor.getColumnIndexOrThrow("distributor"));
		values.put("distributor", distributor);

		String descr = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		values.put("description", descr);

		String move_with_dst = cursor.getString(cursor.getColumnIndexOrThrow("move_with_dst"));
		values.put("move_with_dst", move_with_dst);

		cursor.close();
	}

	public Long getRowId()
	{
		return this.rowId;
	}

	public void putString(String key, String value)
	{
		values.put(key, value);
	}

}
