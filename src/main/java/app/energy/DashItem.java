/*
 * Persists one dashboard entry in the dashItem table, keeping its fields in a ContentValues that
 * doubles as the update payload. One constructor inserts a new row, and the other loads an
 * existing row by _id. The summary period and drill interval are stored as enum ordinals and
 * decoded with fromOrdinal, so their stored meaning depends on constant order. Setters write
 * through at once via save.
 */
package app.energy;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.byo.Column;
import au.id.mcdonalds.ixlavia.ChartInterval;
import au.id.mcdonalds.ixlavia.SummaryPeriod;

public class DashItem {
    public static final String[] columns = {
            BaseColumns._ID,
            "fk_column_rowid",
            "daygroupType",
            "drillPeriod",
            "dashOrder"
    };

    /**
     * Set only by the loading constructor; the inserting constructor leaves it null.
     */
    public Column column;
    private final AppDatabase database;
    /**
     * Holds this item's own dashItem _id, not the referenced column id.
     */
    private Long columnRowId = null;
    private final ContentValues values = new ContentValues();

    /**
     * Inserts first to obtain the row id, then stores that id as dashOrder and updates the row.
     * For example, an insert returning 7 gives dashOrder 7. If the insert fails it returns -1, and
     * save then matches no row.
     */
    public DashItem(AppDatabase aDatabase, long aColumnId, SummaryPeriod aDaygroupType,
            ChartInterval aDrillPeriod) {
        this.database = aDatabase;
        this.values.put("fk_column_rowid", aColumnId);
        this.values.put("daygroupType", aDaygroupType.ordinal());
        this.values.put("drillPeriod", aDrillPeriod.ordinal());
        this.columnRowId = database.getDatabase().insert("dashItem", null, values);
        // A new item is ordered by its own row id
        values.put("dashOrder", this.columnRowId);
        this.save();
    }

    public Long getColumnRowId() {
        return values.getAsLong("fk_column_rowid");
    }

    public SummaryPeriod getDaygroupType() {
        return SummaryPeriod.fromOrdinal(values.getAsInteger("daygroupType"));
    }

    /**
     * True when at least one row with this _id was removed.
     */
    public boolean delete() {
        return database.getDatabase().delete("dashItem",
                "_id=" + this.columnRowId, null) > 0;
    }

    public ChartInterval getDrillPeriod() {
        return ChartInterval.fromOrdinal(values.getAsInteger("drillPeriod"));
    }

    public Integer getDashOrder() {
        return values.getAsInteger("dashOrder");
    }

    public Long getId() {
        return columnRowId;
    }

    public void setDashOrder(Integer dashOrder) {
        values.put("dashOrder", dashOrder);
        save();
    }

    /**
     * True only when exactly one row was updated; values holds every stored field, so all are
     * rewritten each time.
     */
    public boolean save() {
        return database.getDatabase().update("dashItem", values, "_id=" + columnRowId,
                null) == 1;
    }

    /**
     * Assumes the row exists; on an empty cursor the column reads throw.
     */
    public DashItem(AppDatabase aDatabase, long aId) {
        this.database = aDatabase;
        this.columnRowId = Long.valueOf(aId);
        Cursor cursor = database.getDatabase().rawQuery(
                "select * from dashItem where _id = ?",
                new String[] { String.valueOf(columnRowId) });
        cursor.moveToFirst();
        this.columnRowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        values.put("fk_column_rowid",
                cursor.getLong(cursor.getColumnIndexOrThrow("fk_column_rowid")));
        values.put("daygroupType",
                cursor.getInt(cursor.getColumnIndexOrThrow("daygroupType")));
        values.put("drillPeriod",
                cursor.getInt(cursor.getColumnIndexOrThrow("drillPeriod")));
        values.put("dashOrder",
                cursor.getInt(cursor.getColumnIndexOrThrow("dashOrder")));
        cursor.close();
        // column comes from the column repository, keyed by the stored fk_column_rowid.
        this.column = database.getContext().getColumnRepository()
                .getOrCreate(getColumnRowId());
    }
}
