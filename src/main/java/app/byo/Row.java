/*
 * Mirrors one byoRow record in a ContentValues map. It either inserts a new row for a scheme or
 * loads an existing row by id, resolving the owning scheme through the context's scheme store.
 * Columns are fetched through the column repository. Copy and delete therefore cascade to columns
 * and, through them, to axes and series. Next and previous navigation walks the scheme's row
 * cursor with wrap-around. Edits made through setValue stay in memory until save writes them back
 * by id.
 */
package app.byo;

import android.content.ContentValues;
import android.database.Cursor;

import app.energy.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reflects the byoRow database table.
 */
public class Row
{
	public static final String[] COLUMNS = new String[] {"_id", "name", "rowOrder", "fk_scheme_rowid"};

	public ByoScheme scheme;
	private final AppDatabase store;
	private final ContentValues values = new ContentValues();

	/**
	 * The record is inserted at once, and its id comes from the insert result.
	 */
	public Row(final ByoScheme byoScheme, final String name, final Integer order)
	{
		scheme = byoScheme;
		this.store = scheme.getDb();
		values.put("name", name);
		values.put("rowOrder", order);
		values.put("fk_scheme_rowid", this.scheme.getId());
		values.put("_id", this.store.getDatabase()
		                            .insert("byoRow", null, values));
	}

	/**
	 * The id must exist in byoRow, because the reads after moveToFirst assume there is a current
	 * row.
	 */
	public Row(final AppDatabase store, final long id)
	{
		this.store = store;
		values.put("_id", id);

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoRow where _id = ?",
				                     new String[] {String.valueOf(getId())});
		cursor.moveToFirst();

		values.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		values.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
		values.put("rowOrder", cursor.getInt(cursor.getColumnIndexOrThrow("rowOrder")));
		values.put("fk_scheme_rowid", cursor.getLong(cursor.getColumnIndexOrThrow("fk_scheme_rowid")));

		cursor.close();

		scheme = store.getContext()
		              .getSchemeStore()
		              .getOrCreate(getSchemeId());

	}

	/**
	 * Builds one repository-held Column per byoColumn record that points at this row, in query
	 * order.
	 */
	List getColumns()
	{
		List columns = new ArrayList();

		Cursor cursor = store.getDatabase()
		                     .rawQuery("select * from byoColumn where fk_row_rowid = " + getId(), null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			columns.add(store.getContext()
			                 .getColumnRepository()
			                 .getOrCreate(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));

			cursor.moveToNext();
		}
		cursor.close();

		return columns;
	}

	public Row copyTo(final ByoScheme scheme, final boolean addCopyPrefix)
	{
		// Place the copy after the scheme's existing rows.
		final String name = (addCopyPrefix ? "Copy of " : "") + getName();
		// The scheme parameter shadows the field, so the count comes from the target scheme.
		// Example: a target with 3 rows gives rowOrder 4, and with addCopyPrefix a row named Daily
		// becomes Copy of Daily.
		final Integer order = scheme.getRows()
		                            .size() + 1;

		Row copy = new Row(scheme, name, order);
		copy.save();

		// Each column copy in turn copies its axes, and each axis copies its series.
		for (Column column : (List<Column>) getColumns())
		{
			column.copyTo(copy);
		}

		return copy;

	}

	public boolean delete()
	{
		boolean deleted = false;
		// delete all of the columns for this row.
		for (Column column : (List<Column>) getColumns())
		{
			// Each column removes its axes, dashItem rows and cache items before its own record.
			column.delete();
		}
		// The row is evicted from the row store before its table record is deleted.
		store.getContext()
		     .getRowStore()
		     .remove(getId());
		deleted = store.getDatabase()
		               .delete("byoRow", "_id=" + getId(), null) > 0;
		return deleted;
	}

	public Column createColumn(final ColumnType type)
	{
		return new Column(this, type);
	}

	public String getName()
	{
		return values.getAsString("name");
	}

	/**
	 * Returns the row after this one in the scheme's cursor order, wrapping to the first. Example:
	 * with ids 5, 8 and 9, row 9 gives row 5, and a lone row gives itself.
	 */
	public Row getNextRow()
	{

		Long nextId = null;

		Cursor cursor = scheme.queryRows();

		if (cursor != null)
		{
			cursor.moveToFirst();

			// If this row's id never appears in the cursor, nextId stays null and null is passed
			// to getOrCreate.
			while (nextId == null && !cursor.isAfterLast())
			{
				if (getId().equals(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))))
				{
					cursor.moveToNext();
					if (cursor.isAfterLast())
					{
						cursor.moveToFirst();
					}
					nextId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				}
				else
					cursor.moveToNext();
			}
		}
		cursor.close();

		return store.getContext()
		            .getRowStore()
		            .getOrCreate(nextId);
	}

	/**
	 * Works like getNextRow but walks backwards. Example: with ids 5, 8 and 9, row 5 wraps round
	 * to row 9.
	 */
	public Row getPreviousRow()
	{

		Long nextId = null;

		Cursor cursor = scheme.queryRows();

		if (cursor != null)
		{
			cursor.moveToLast();

			while (nextId == null && !cursor.isBeforeFirst())
			{
				if (getId().equals(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))))
				{
					cursor.moveToPrevious();
					if (cursor.isBeforeFirst())
					{
						cursor.moveToLast();
					}
					nextId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				}
				else
					cursor.moveToPrevious();
			}
		}
		cursor.close();

		return store.getContext()
		            .getRowStore()
		            .getOrCreate(nextId);

	}

	public Long getId()
	{
		return values.getAsLong("_id");
	}

	public Long getSchemeId()
	{
		return values.getAsLong("fk_scheme_rowid");
	}

	public void setValue(final String name, final String value)
	{
		values.put(name, value);
	}

	public AppDatabase getStore()
	{
		return store;
	}

	/**
	 * Returns true only when exactly one record changed, so a row already deleted from byoRow
	 * gives false.
	 */
	public boolean save()
	{
		boolean updated = store.getDatabase()
		                       .update("byoRow", values, "_id=" + values.getAsLong("_id"), null) == 1;
		return updated;
	}
}
