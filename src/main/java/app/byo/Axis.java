package app.byo;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.room.d_2;
import app.energy.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reflects the byoAxis table.
 */
public class Axis
{
	public Column column;

	private final AppDatabase store;
	/**
	 * Mirror of the byoAxis row. Setters change only this copy until save() writes it back.
	 */
	private final ContentValues values = new ContentValues();

	/**
	 * Loads an existing axis. The row must already exist, because load() reads the cursor without
	 * checking that a row came back.
	 */
	public Axis(final AppDatabase store, final Long id)
	{
		this.store = store;
		values.put("_id", id);
		load();
	}

	/**
	 * Finds or creates the axis of the given type for the column. An existing axis is reused, so
	 * this constructor never adds a second axis of one type to a column.
	 */
	public Axis(final Column column, final int axisType)
	{
		store = column.getStore();
		Cursor cursor = store.getDatabase()
		                     .rawQuery("select _id from byoAxis where fk_column_rowid = ? and type = ?",
				                     new String[] {column.getId()
				                                         .toString(), String.valueOf(
				                     d_2.e0(axisType))});
		// check that we don't already have an axis for this column.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			// There is only one data source row per type. So you can't have
			// two or more of the same type.
			values.put("type", d_2.g0(axisType));
			values.put("fk_column_rowid", column.getId());
			values.put("_id", store.getDatabase()
			                       .insert("byoAxis", null, values));
		}
		else
		{
			cursor.moveToFirst();
			values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			cursor.close();
		}
		// Reloads in both branches so the values hold every table column and the column field is
		// set.
		load();
	}

	private void load()
	{

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoAxis where _id = ?",
				                     new String[] {String.valueOf(getId())});
		cursor.moveToFirst();

		values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		values.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		values.put("labelFormat", cursor.getString(cursor.getColumnIndexOrThrow("labelFormat")));
		values.put("rangelabel", cursor.getString(cursor.getColumnIndexOrThrow("rangelabel")));
		values.put("barRendererStyle", cursor.getInt(cursor.getColumnIndexOrThrow("barRendererStyle")));
		values.put("fk_column_rowid", cursor.getLong(cursor.getColumnIndexOrThrow("fk_column_rowid")));

		cursor.close();

		// Resolved through the column cache by fk_column_rowid.
		column = store.getContext()
		              .getColumnRepository()
		              .getOrCreate(getColumnRowId());

	}

	/**
	 * Creates a series with the passed name on this axis.
	 */

	public Series createSeries(final String name)
	{
		return new Series(this, name);
	}

	public int getBarRendererStyle()
	{
		return d_2.c0(values.getAsInteger("barRendererStyle"));
	}

	/**
	 * Returns the cached Series for every byoSeries row of this axis. If there are none, the list
	 * is empty.
	 */
	List getSeries()
	{
		List edm = new ArrayList();

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoSeries where fk_axis_rowid = " + getId(), null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			edm.add(store.getContext()
			             .getSeriesRepository()
			             .getOrCreate(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));

			cursor.moveToNext();
		}
		cursor.close();

		return edm;
	}

	public Long getColumnRowId()
	{
		return values.getAsLong("fk_column_rowid");
	}

	/**
	 * Copies this axis to the passed column and
	 * returns the copy.
	 */
	public Axis copyTo(final Column ownerColumn)
	{

		// An existing axis of this type on the target column is reused, so copying twice onto one
		// column fills the same axis.
		final Axis copy = new Axis(ownerColumn, getType());

		copy.setValue("labelFormat", getLabelFormat());
		copy.setValue("rangelabel", getRangeLabel());
		copy.setIntValue("barRendererStyle", getBarRendererStyle());
		// Settings are written before the series are copied onto the copy's id.
		copy.save();

		for (Series series : (List<Series>) getSeries())
		{
			series.copyTo(copy, false);
		}

		return copy;
	}

	/**
	 * return a cursor over all of the series for this axis.
	 */
	public Cursor querySeries()
	{
		Cursor cursor = null;

		cursor = store.getDatabase()
		              .query("byoSeries", Series.PROJECTION, "fk_axis_rowid = ?", new String[] {String.valueOf(getId())},
				              null, null, null);

		// The cursor is returned on its first row, and the caller must close it.
		if (cursor != null)
			cursor.moveToFirst();

		return cursor;

	}

	/**
	 * Deletes all of the series associated with this axis
	 * then deletes the axis.
	 */
	public boolean delete()
	{
		// Series go first, then the cache entry, then the row. Returns false if no byoAxis row was
		// removed.
		boolean deleted = false;

		// delete all of the series for this axis.
		for (Series series : (List<Series>) getSeries())
		{
			series.delete();
		}

		store.getContext()
		     .getAxisRepository()
		     .remove(getId());

		deleted = store.getDatabase()
		               .delete("byoAxis", "_id=" + getId(), null) > 0;

		return deleted;
	}

	public String getLabelFormat()
	{
		return values.getAsString("labelFormat");
	}

	public String getRangeLabel()
	{
		return values.getAsString("rangelabel");
	}

	public Long getId()
	{
		return values.getAsLong("_id");
	}

	public void setValue(final String name, final String value)
	{
		values.put(name, value);
	}

	public void setIntValue(final String name, final int value)
	{
		values.put(name, d_2.d0(value));
	}

	public AppDatabase getStore()
	{
		return store;
	}

	public int getType()
	{
		return d_2.f0(values.getAsInteger("type"));
	}

	/**
	 * Writes the current values back to the byoAxis table.
	 * Returns true if exactly one row was updated.
	 */
	public boolean save()
	{
		boolean successful = false;

		successful = store.getDatabase()
		                  .update("byoAxis", values, "_id=" + getId(), null) == 1;

		return successful;
	}
}
