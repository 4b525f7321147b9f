package app.byo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.d_2;
import app.energy.AppDatabase;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reflects the byoColumn table.
 */
public class Column
{
	public Row row;

	private final AppDatabase store;
	/**
	 * Mirror of the byoColumn row. Setters change only this copy until save().
	 */
	private final ContentValues values = new ContentValues();

	/**
	 * Stamps regenerationTS before inserting. When called from refresh(), values still hold the
	 * old _id, so the row is inserted again under that same id.
	 */
	private void insertNew()
	{
		Long regenerationTs = new DateTime().getMillis();
		values.put("regenerationTS", regenerationTs);
		Long id = store.getDatabase()
		               .insert("byoColumn", null, values);
		values.put("_id", id);
	}

	public Column(final AppDatabase store, final Long id)
	{
		this.store = store;
		values.put("_id", id);
		load();
	}

	private void load()
	{

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoColumn where _id = ?",
				                     new String[] {String.valueOf(getId())});
		cursor.moveToFirst();

		values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		values.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		values.put("intradayTimeRangeType", cursor.getInt(cursor.getColumnIndexOrThrow("intradayTimeRangeType")));
		values.put("fk_row_rowid", cursor.getLong(cursor.getColumnIndexOrThrow("fk_row_rowid")));
		values.put("regenerationTS", cursor.getLong(cursor.getColumnIndexOrThrow("regenerationTS")));

		cursor.close();
		row = store.getContext()
		           .getRowStore()
		           .getOrCreate(getRowId());

	}

	/**
	 * Finds or creates the column of this type in the row. Both branches end in load(), so
	 * defaults set by the table are picked up.
	 */
	public Column(final Row row, final ColumnType columnType)
	{
		store = row.getStore();
		Cursor cursor = store.getDatabase()
		                     .rawQuery("select _id from byoColumn where fk_row_rowid = ? and type = ?",
				                     new String[] {row.getId()
				                                      .toString(), String.valueOf(columnType.getValue())});
		// check that we don't already have a column of this type for this row.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			// There is only one column per type in a row. So you can't have
			// two or more of the same type.
			values.put("type", columnType.getValue());
			values.put("fk_row_rowid", row.getId());
			insertNew();
		}
		else
		{
			cursor.moveToFirst();
			values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			cursor.close();
		}
		load();
	}

	/**
	 * Returns the cached Axis for every byoAxis row of this column. If there are none, the list is
	 * empty.
	 */
	List getAxes()
	{
		List axes = new ArrayList();

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoAxis where fk_column_rowid = " + getId(), null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			axes.add(store.getContext()
			              .getAxisRepository()
			              .getOrCreate(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));

			cursor.moveToNext();
		}
		cursor.close();

		return axes;
	}

	/**
	 * Copies this column to the passed row and
	 * returns the copy.
	 */
	public Column copyTo(final Row row)
	{
		// Reuses an existing column of the same type in the target row instead of adding another.
		final Column copy = new Column(row, getColumnType());
		copy.setIntValue("intradayTimeRangeType", getIntradayTimeRangeType());
		// save() also restamps regenerationTS on the copy.
		copy.save();

		for (Axis axis : (List<Axis>) getAxes())
		{
			axis.copyTo(copy);
		}
		return copy;
	}

	/**
	 * Searches the column and returns a series with the passed
	 * listColumn value. If one is found the series is returned.
	 * If no series is found null is returned.
	 */
	public Series findSeries(final int listColumn)
	{
		// Only the first matching series is used. If the cache lookup throws, the stack trace is
		// printed and null is returned.
		Series series = null;
		SQLiteDatabase db = store.getDatabase();
		String sql = " select series.rowid " + " from byoSeries as series " + "    INNER JOIN byoAxis as axis "
		             + "on (axis._id = series.fk_axis_rowid) " + "where " + "axis.fk_column_rowid = " + getId() + "  "
		             + " and series." + "listColumn" + " = " + listColumn;

		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.isAfterLast() == false)
		{
			try
			{
				series = store.getContext()
				              .getSeriesRepository()
				              .getOrCreate(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		cursor.close();
		return series;
	}

	/**
	 * Order of deletion: axes (with their series), dashItem rows, cached data-list items, the
	 * cache entry, then the column row. Returns true only if the byoColumn row was removed.
	 */
	public boolean delete()
	{
		boolean deleted = false;

		// delete all of the axes for this column.
		for (Axis axis : (List<Axis>) getAxes())
		{
			axis.delete();
		}

		store.getDatabase()
		     .delete("dashItem", "fk_column_rowid=" + getId(), null);

		// delete the cached data list items for this column.
		store.getDatabase()
		     .delete("byoDataListCacheItem", "fk_column_rowid=" + getId(), null);

		store.getContext()
		     .getColumnRepository()
		     .remove(getId());

		deleted = store.getDatabase()
		               .delete("byoColumn", "_id=" + getId(), null) > 0;

		return deleted;
	}

	public Axis createAxis(final int type)
	{
		return new Axis(this, type);
	}

	public boolean hasSeries()
	{
		// determine if there is at least one series on any axis of this column.
		boolean hasSeries = false;

		String sql = " select series.rowid " + " from byoSeries as series " + "    INNER JOIN byoAxis as axis "
		             + "on (axis._id = series.fk_axis_rowid) " + "where " + "axis.fk_column_rowid = " + getId();

		Cursor cursor = store.getDatabase()
		                     .rawQuery(sql, null);
		// True when any axis of this column has at least one series.
		hasSeries = cursor.getCount() > 0;
		cursor.close();

		return hasSeries;
	}

	public int getIntradayTimeRangeType()
	{
		return d_2.h0(values.getAsInteger("intradayTimeRangeType"));
	}

	public void refresh()
	{
		Cursor cursor = store.getDatabase()
		                     .rawQuery("select _id from byoColumn where _id = ?",
				                     new String[] {String.valueOf(getId())});
		// insert the column again if it is no longer in the table, else reload it.
		if (cursor.getCount() == 0)
		{
			// The row comes back with its previous _id and a fresh regenerationTS.
			insertNew();
		}
		else
		{
			load();
		}
		cursor.close();
	}

	public Date getRegenerationTime()
	{
		// Milliseconds, set by insertNew(), load() and save(), so this is present once a
		// constructor has returned.
		Long ts = values.getAsLong("regenerationTS");
		return new Date(ts);
	}

	public Long getId()
	{
		return values.getAsLong("_id");
	}

	public Long getRowId()
	{
		return values.getAsLong("fk_row_rowid");
	}

	public void setValue(final String name, final String value)
	{
		values.put(name, value);
	}

	public void setIntValue(final String name, final int value)
	{
		values.put(name, d_2.i0(value));
	}

	public AppDatabase getStore()
	{
		return store;
	}

	public ColumnType getColumnType()
	{
		return ColumnType.fromValue(values.getAsInteger("type"));
	}

	/**
	 * Stamps the regeneration time and writes the current values back
	 * to the byoColumn table. Returns true if exactly one row was updated.
	 */
	public boolean save()
	{
		boolean successful = false;

		Long regenerationTs = new DateTime().getMillis();
		values.put("regenerationTS", regenerationTs);

		successful = store.getDatabase()
		                  .update("byoColumn", values, "_id=" + getId(), null) == 1;

		return successful;
	}
}
