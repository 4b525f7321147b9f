/*
 * Represents one timesetDate row, which is a dated period of a Timeset that owns a set of
 * TimeSetItem time ranges. A new instance can be created for insertion, loaded by row id, or
 * chosen as the period in effect at a date. The choice uses the same rule as tariffs: the latest
 * effective_date on or before the date, otherwise the earliest one. getTimesetItems loads the
 * ranges for this period ordered by time_from.
 */
package app.energy;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TimesetDate {

    protected AppDatabase database;
    /**
     * The owning timeset; its row id becomes this row's fk_timeset_rowid, so it must already be
     * inserted for the link to be set.
     */
    private final Timeset timeset;

    private final ContentValues values = new ContentValues();
    private Long rowId = null;

    public TimesetDate(AppDatabase db, Timeset timeset) {
        database = db;
        this.timeset = timeset;
        values.put("fk_timeset_rowid", timeset.getRowId());
    }

    public TimesetDate(AppDatabase db, Timeset timeset, long rowid) {
        database = db;
        rowId = rowid;
        this.timeset = timeset;
        load();
    }

    /**
     * Both queries filter by the timeset's row id. If the timeset has no dates, rowId stays null
     * and only the foreign key is set.
     */
    public TimesetDate(AppDatabase db, Timeset timeset, DateTime dt) {

        database = db;
        this.timeset = timeset;
        values.put("fk_timeset_rowid", timeset.getRowId());
        // try to get the timeset date
        Cursor curCheckExisting = database.getDatabase().rawQuery(
                "select _id from  timesetDate where fk_timeset_rowid=? and   "
                        + "effective_date<=? " + "order by effective_date DESC LIMIT 1",
                new String[]{String.valueOf(timeset.getRowId()), dt.toString("yyyyMMdd")});
        try {
            // LIMIT 1 means the count is either 0 or 1.
            if (curCheckExisting.getCount() == 1) {
                curCheckExisting.moveToFirst();
                this.rowId = curCheckExisting.getLong(curCheckExisting.getColumnIndexOrThrow("_id"));
                load();
            } else {
                // otherwise take the earliest one
                curCheckExisting.close();
                // The first cursor was closed just above; the finally block then closes this
                // second one.
                curCheckExisting = database.getDatabase()
                        .rawQuery(
                                "select _id from timesetDate where fk_timeset_rowid = ? "
                                        + "order by effective_date ASC LIMIT 1",
                                new String[]{String.valueOf(timeset.getRowId())});
                if (curCheckExisting.getCount() == 1) {
                    curCheckExisting.moveToFirst();
                    this.rowId = curCheckExisting.getLong(curCheckExisting.getColumnIndexOrThrow("_id"));
                    load();
                }

            }
        } finally {
            curCheckExisting.close();
        }
    }


    /**
     * Returns the current moment when no effective_date is stored.
     */
    public DateTime getEffectiveDate() {
        String value = values.getAsString("effective_date");
        if (value == null)
            return new DateTime();
        else if (value.equals(""))
            return new DateTime();
        else
            return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(values.getAsString("effective_date"));
    }

    /**
     * Writes the current values and keeps the new id, which getTimesetItems uses to find child
     * rows.
     */
    public void insert() {
        rowId = database.getDatabase().insert("timesetDate", null, values);

    }

    /**
     * Only the foreign key and effective_date are copied, both as strings; the first row is read
     * without checking that one exists.
     */
    protected void load() {

        Cursor cursor = this.database.getDatabase().rawQuery("select * from timesetDate where _id = ?", new String[]{String.valueOf(this.rowId)});
        try {

            cursor.moveToFirst();

            String fk_timeset_rowid = cursor.getString(cursor.getColumnIndexOrThrow("fk_timeset_rowid"));
            values.put("fk_timeset_rowid", fk_timeset_rowid);

            String effective_date = cursor.getString(cursor.getColumnIndexOrThrow("effective_date"));
            values.put("effective_date", effective_date);
        } finally {
            cursor.close();
        }
    }

    public Long getRowId() {
        return this.rowId;
    }

    /**
     * Stores the yyyyMMdd form that the effective_date comparison in the date constructor relies
     * on.
     */
    public void putDate(String key, DateTime value) {
        values.put(key, value.toString("yyyyMMdd"));
    }

    /**
     * Loads each item by id as a TimeSetItem linked to this period, sorted by time_from, which is
     * the order getScheduleHtml prints them in. An empty list means no ranges are defined for this
     * period.
     */
    public List getTimesetItems() {

        List result = new ArrayList();

        Cursor allRows = this.database.getDatabase()
                .rawQuery(
                        " select _id  from timesetitem"
                                + " where fk_timesetdate_rowid = " + this.rowId + " order by "
                                + "time_from asc", null);
        try {
            allRows.moveToFirst();
            while (!allRows.isAfterLast()) {
                result
                        .add(new TimeSetItem(database, this, allRows.getLong(allRows
                                .getColumnIndexOrThrow("_id"))));
                allRows.moveToNext();
            }
        } finally {
            allRows.close();
        }
        return result;
    }

    public Timeset getTimeset() {
        return this.timeset;
    }
}
