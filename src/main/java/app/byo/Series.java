package app.byo;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.room.d_2;
import app.energy.AppDatabase;

/**
 * Reflects the byoSeries table.
 */
public class Series
{
	/**
	 * Names of the byoSeries table columns.
	 */
	public static final String[] PROJECTION = new String[] {"_id", "type", "rendererType", "rendererOrder", "lineType",
	                                                        "lineColour", "pointType", "pointColour", "fillType",
	                                                        "fillColour", "period_shift", "factor", "label", "listColumn",
	                                                        "listFormat", "fk_axis_rowid", "system_rowid"};

	public Axis axis;

	private final AppDatabase store;
	/**
	 * Mirror of the byoSeries row. Setters change only this copy until save() writes it back.
	 */
	private final ContentValues values = new ContentValues();

	/**
	 * Inserts a new byoSeries row on the axis straight away. _id becomes the id returned by the
	 * insert.
	 */
	public Series(final Axis axis, final String label)
	{
		this.axis = axis;
		this.store = axis.getStore();
		values.put("label", label);
		values.put("fk_axis_rowid", axis.getId());
		values.put("_id", store.getDatabase()
		                       .insert("byoSeries", null, values));
	}

	/**
	 * Loads an existing series. The row must already exist, because the cursor is read without
	 * checking that a row came back.
	 */
	public Series(final AppDatabase store, final long id)
	{
		this.store = store;
		values.put("_id", id);

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoSeries where _id = ?",
				                     new String[] {String.valueOf(getId())});
		cursor.moveToFirst();

		values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		values.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		values.put("rendererType", cursor.getInt(cursor.getColumnIndexOrThrow("rendererType")));
		values.put("rendererOrder", cursor.getInt(cursor.getColumnIndexOrThrow("rendererOrder")));
		values.put("lineType", cursor.getInt(cursor.getColumnIndexOrThrow("lineType")));
		values.put("lineColour", cursor.getInt(cursor.getColumnIndexOrThrow("lineColour")));
		values.put("pointType", cursor.getInt(cursor.getColumnIndexOrThrow("pointType")));
		values.put("pointColour", cursor.getInt(cursor.getColumnIndexOrThrow("pointColour")));
		values.put("fillType", cursor.getInt(cursor.getColumnIndexOrThrow("fillType")));
		values.put("fillColour", cursor.getInt(cursor.getColumnIndexOrThrow("fillColour")));
		values.put("period_shift", cursor.getInt(cursor.getColumnIndexOrThrow("period_shift")));
		values.put("factor", cursor.getFloat(cursor.getColumnIndexOrThrow("factor")));
		values.put("label", cursor.getString(cursor.getColumnIndexOrThrow("label")));
		values.put("listColumn", cursor.getInt(cursor.getColumnIndexOrThrow("listColumn")));
		values.put("listFormat", cursor.getString(cursor.getColumnIndexOrThrow("listFormat")));
		values.put("fk_axis_rowid", cursor.getLong(cursor.getColumnIndexOrThrow("fk_axis_rowid")));
		// A series with no system keeps a null system_rowid.
		int systemIndex = cursor.getColumnIndexOrThrow("system_rowid");
		values.put("system_rowid", cursor.isNull(systemIndex) ? null : cursor.getLong(systemIndex));

		cursor.close();

		// Resolved through the axis cache by fk_axis_rowid.
		axis = store.getContext()
		            .getAxisRepository()
		            .getOrCreate(getAxisRowId());
	}

	/**
	 * Copies this series, with all its settings, to the passed axis and returns the copy.
	 */
	public Series copyTo(final Axis ownerAxis, final boolean addCopyPrefix)
	{
		final String label = (addCopyPrefix ? "Copy of " : "") + getLabel();
		final Series copy = new Series(ownerAxis, label);

		// Every setting except the row's own id, axis and label goes to the copy.
		final ContentValues settings = new ContentValues(values);
		settings.remove("_id");
		settings.remove("fk_axis_rowid");
		settings.remove("label");
		copy.values.putAll(settings);
		copy.save();

		return copy;
	}

	/**
	 * Removes the cache entry, then the row. Returns true if the byoSeries row was removed.
	 */
	public boolean delete()
	{
		boolean deleted = false;

		store.getContext()
		     .getSeriesRepository()
		     .remove(getId());

		deleted = store.getDatabase()
		               .delete("byoSeries", "_id=" + getId(), null) > 0;

		return deleted;
	}

	public Long getId()
	{
		return values.getAsLong("_id");
	}

	public Long getAxisRowId()
	{
		return values.getAsLong("fk_axis_rowid");
	}

	public Long getSystemRowId()
	{
		return values.getAsLong("system_rowid");
	}

	public String getLabel()
	{
		return values.getAsString("label");
	}

	public Float getFactor()
	{
		return values.getAsFloat("factor");
	}

	public Integer getPeriodShift()
	{
		return values.getAsInteger("period_shift");
	}

	public String getListFormat()
	{
		return values.getAsString("listFormat");
	}

	public Integer getListColumn()
	{
		return values.getAsInteger("listColumn");
	}

	/**
	 * The stored type code mapped back to its SeriesType.
	 */
	public SeriesType getMeasure()
	{
		return SeriesType.fromCode(values.getAsInteger("type"));
	}

	public int getRendererType()
	{
		return d_2.j0(values.getAsInteger("rendererType"));
	}

	public Integer getRendererOrder()
	{
		return values.getAsInteger("rendererOrder");
	}

	public Integer getLineType()
	{
		return values.getAsInteger("lineType");
	}

	public Integer getPointType()
	{
		return values.getAsInteger("pointType");
	}

	public Integer getFillType()
	{
		return values.getAsInteger("fillType");
	}

	public Integer getLineColour()
	{
		return values.getAsInteger("lineColour");
	}

	public Integer getPointColour()
	{
		return values.getAsInteger("pointColour");
	}

	public Integer getFillColour()
	{
		return values.getAsInteger("fillColour");
	}

	public void setValue(final String name, final String value)
	{
		values.put(name, value);
	}

	public void setIntValue(final String name, final int value)
	{
		values.put(name, value);
	}

	public void setLongValue(final String name, final Long value)
	{
		values.put(name, value);
	}

	/**
	 * Stores the type's code.
	 */
	public void setSeriesType(final String name, final SeriesType type)
	{
		values.put(name, type.getCode());
	}

	public void setRendererType(final String name, final int value)
	{
		values.put(name, d_2.k0(value));
	}

	public AppDatabase getStore()
	{
		return store;
	}

	/**
	 * Writes the current values back to the byoSeries table.
	 * Returns true if exactly one row was updated.
	 */
	public boolean save()
	{
		boolean successful = false;

		successful = store.getDatabase()
		                  .update("byoSeries", values, "_id=" + getId(), null) == 1;

		return successful;
	}
}
