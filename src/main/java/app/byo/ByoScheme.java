/*
 * Represents one user-built chart scheme stored as a row of the byoScheme table. Its columns are
 * kept in a ContentValues map that is inserted on creation, reloaded by id, or written back by
 * save. The scheme owns rows, which hold columns, axes and series. The systems shown are found by
 * joining series up through those tables to this scheme's id, and most other methods start from
 * that system list. From it the class derives a shared sampling interval, the span of nonzero
 * intraday readings, fetch times and data bounds, and queues one background update job per system.
 */
package app.byo;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.DailyEnergy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;

import app.graph2.SchemeBuilder;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ByoScheme {
    private final AppDatabase db;
    /**
     * Mirrors the scheme's table columns; after insert it also holds the new _id, which getId
     * reads and save uses in its where clause, and save writes every entry here, so keys given to
     * putValue must be column names.
     */
    private final ContentValues values = new ContentValues();
    /**
     * Comma-joined system row ids, built on the first getDateRange call and reused for the life of
     * this object as both the IN list and the bundle cache key; null means not built yet, and an
     * empty string means the scheme had no systems.
     */
    private String seriesIds = null;

    public List<DBSystem> getSystems() {
        ArrayList<DBSystem> systems = new ArrayList<>();
        // Joins series to axis to column to row so only series whose row belongs to this scheme
        // count; distinct keeps a system once even when several series plot it, and the ascending
        // order puts the lowest row id first, which getName relies on.
        String query = " select distinct series.system_rowid" +
                "  from byoSeries as series " +
                "    INNER JOIN byoAxis as axis on (axis._id = series.fk_axis_rowid)" +
                "    INNER JOIN byoColumn as column on (column._id = axis.fk_column_rowid)" +
                "    INNER JOIN byoRow as row on (row._id = column.fk_row_rowid)" +
                " where row.fk_scheme_rowid = " + this.getId() +
                " order by 1 asc";
        Cursor cursor = db.getDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long systemId = cursor.getLong(cursor.getColumnIndexOrThrow("system_rowid"));
            systems.add(db.getContext().getStatsCache().getOrCreateById(systemId));
            cursor.moveToNext();
        }
        cursor.close();
        return systems;
    }

    public ArrayList<Row> getRows() {
        ArrayList<Row> rows = new ArrayList<>();
        // Ordered by rowOrder alone, whereas queryRows adds _id as a tie-breaker, so rows with
        // equal rowOrder may come back in a different order here.
        String query = "select * from byoRow" +
                " where fk_scheme_rowid = " + getId() +
                " order by rowOrder";
        Cursor cursor = db.getDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            rows.add(db.getContext().getRowStore().getOrCreate(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
            cursor.moveToNext();
        }
        cursor.close();
        return rows;
    }

    /*
     * Creates a new BYO scheme in the database,
     * optionally with a default intraday row layout
     */
    public ByoScheme(AppDatabase db, String name, boolean addDefaultLayout) {
        this.db = db;
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ISBUILTIN, false);
        // The insert runs before the default layout is built, so the scheme already has its row id
        // when the Row is constructed from it; the layout goes row, then column saved, then an
        // axis built from that column.
        insert();

        if (addDefaultLayout) {
            Row row = new Row(this, "Default Row", 1);
            Column column = new Column(row, ColumnType.INTRADAY);
            column.setIntValue("intradayTimeRangeType", 2);
            column.save();
            Axis axis = new Axis(column, 1);
            axis.setIntValue("barRendererStyle", 1);
            AxisHelper.setLabels(axis, "labelFormat", "0", "rangelabel", "watts");
        }
    }

    public Row newRow(String name, Integer order) {
        return new Row(this, name, order);
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, in which case getId is -1
     * and later updates and deletes match no row.
     */
    private void insert() {
        Long id = db.getDatabase().insert(ByoScheme.TABLE, null, values);
        values.put(ByoScheme.COLUMN_ROWID, id);
    }

    /**
     * The new scheme is already inserted by its constructor, so save only rewrites the same values
     * before rows are copied in getRows order. The name comes from getName, so copying a built-in
     * scheme takes its first system's display name, and the copy is never built in.
     */
    public ByoScheme copy(boolean addPrefix) {
        String prefix = "";
        if (addPrefix) prefix = "Copy of ";
        ByoScheme newScheme = new ByoScheme(db, prefix + this.getName(), false);
        newScheme.save();

        // Copy each row
        for (Row row : getRows()) {
            row.copyTo(newScheme, false);
        }

        return newScheme;
    }

    /**
     * Creates a built-in scheme named after the system, inserts it, and only then has
     * SchemeBuilder lay it out, so the builder receives a scheme that already has an id.
     */
    public ByoScheme(AppDatabase db, DBSystem system) {
        this.db = db;
        values.put(COLUMN_NAME, system.getDisplayName());
        values.put(COLUMN_ISBUILTIN, true);
        insert();

        // Rebuild the scheme for this system.
        new SchemeBuilder(db).rebuildDefaultScheme(this, system);
    }

    /**
     * Loads an existing scheme; _id goes into values first because getId supplies the query
     * argument. A matching row is expected, and isBuiltIn is read as true only when the stored
     * integer equals 1.
     */
    public ByoScheme(AppDatabase db, long _id) {
        this.db = db;
        values.put(COLUMN_ROWID, _id);
        String query = "select * from "+ TABLE +" where "+ COLUMN_ROWID +" = ?";
        Cursor cursor = db.getDatabase().rawQuery(query, new String[]{String.valueOf(getId())});
        cursor.moveToFirst();
        // One row only.
        values.put(COLUMN_NAME, cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        values.put(COLUMN_ISBUILTIN, cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ISBUILTIN)) == 1);
        cursor.close();
    }

    // TableDefinition stuff
    public static final String TABLE = "byoScheme";
    public static final String COLUMN_ROWID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ISBUILTIN = "isBuiltIn";
    public static final String[] SCHEME_COLUMNS = {COLUMN_ROWID, COLUMN_NAME, COLUMN_ISBUILTIN};

    // Queries for each Row
    public Cursor queryRows() {
        // The caller gets the cursor already on its first row and must close it; rows with equal
        // rowOrder fall back to _id order.
        Cursor cursor = db.getDatabase().query("byoRow", Row.COLUMNS,
                "fk_scheme_rowid = ?", new String[]{String.valueOf(getId())},
                null, null, "rowOrder ASC, _id ASC");

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Finds the earliest and latest intraday timestamps on the selected day where average or
     * instant is above zero, across all the scheme's systems. It returns them in milliseconds
     * under MIN and MAX. The day runs from its midnight to the next midnight, and each result is
     * cached in the context, keyed by the series list and both bounds.
     */
    public Bundle getDateRange(DateTime selectedDate) {
        DateTime startDate = selectedDate.withTime(0, 0, 0, 0);
        DateTime endDate = startDate.plusDays(1);
        if (this.seriesIds == null) {
            seriesIds = "";
            for (DBSystem system : getSystems()) {
                // The comma goes before every id but the first, so ids 3 and 7 give 3,7.
                if (seriesIds.length() > 0) seriesIds = seriesIds + ",";
                seriesIds = seriesIds + system.getRowId();
            }
        }
        Bundle bundle = db.getContext().getCachedBundle(seriesIds, startDate, endDate);
        if (bundle == null) {
            bundle = new Bundle();
            SQLiteDatabase database = db.getDatabase();
            StringBuilder sbSql = new StringBuilder();
            sbSql.append(" select max(date)");
            sbSql.append("        ,min(date)");
            sbSql.append("  from intraday");
            sbSql.append("  where fk_system_rowid in (" + seriesIds + ")");
            // Stored dates compare as text against bare yyyyMMdd bounds: a value of the form
            // yyyyMMdd HH:mm:ss on the selected day sorts after that day's yyyyMMdd and before the
            // next day's, so the range covers exactly one day.
            sbSql.append("   and date >= ?");
            sbSql.append("    and date < ?");
            // Values compare as strings, and NaN is mapped to '0' so it never passes the
            // greater-than-'0' test.
            sbSql.append("    and (   CASE WHEN average = 'NaN' THEN '0' ELSE average END > '0'");
            sbSql.append("         or CASE WHEN instant = 'NaN' THEN '0' ELSE instant END > '0' )");
            Cursor cursor = database.rawQuery(sbSql.toString(), new String[]{startDate.toString("yyyyMMdd"), endDate.toString("yyyyMMdd")});
            // max and min return one row even when nothing matches, holding nulls; parsing null
            // throws, the catch leaves the bundle without MIN and MAX, and that empty bundle is
            // cached like any other.
            if (cursor.moveToFirst()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                try {
                    bundle.putLong("MAX", sdf.parse(cursor.getString(0)).getTime());
                    bundle.putLong("MIN", sdf.parse(cursor.getString(1)).getTime());
                } catch (Exception ex) {}
            }
            cursor.close();
            db.getContext().cacheBundle(seriesIds, startDate, endDate, bundle);
        }
        return bundle;
    }

    /**
     * Deletes child rows first, then the store entry, then the scheme row; returns true when the
     * scheme row itself was removed.
     */
    public boolean delete() {
        // Delete all rows.
        for (Row row : getRows()) {
            row.delete();
        }
        db.getContext().getSchemeStore().remove(getId());
        int res = db.getDatabase().delete(ByoScheme.TABLE, COLUMN_ROWID + "=" + getId(), null);
        return (res > 0);
    }

    /**
     * Writes all of values back to the row with this id, _id included, and returns true only when
     * exactly one row changed.
     */
    public boolean save() {
        int res = db.getDatabase().update(TABLE, values, COLUMN_ROWID + "=" + getId(), null);
        return (res == 1);
    }

    /**
     * Each interval sets one bit: 5 gives 1, 10 gives 2, 15 gives 4. A 5 and a 10 minute system
     * give 3 and so 10, while 5 and 15 give 5 and so 15. 10 and 15 give 6 and fall through to 30,
     * as do no systems or only other intervals.
     */
    public Integer getIntervalMinutes() {
        int intervalFlags = 0;
        boolean minute10 = false;
        boolean minute15 = false;
        for (DBSystem system : getSystems()) {
            if (system.getStatusInterval().equals("5"))
                intervalFlags = 1;
            if (system.getStatusInterval().equals("10"))
                minute10 = true;
            if (system.getStatusInterval().equals("15"))
                minute15 = true;
        }
        if (minute10)
            intervalFlags += 2;
        if (minute15)
            intervalFlags += 4;

        // Smallest interval that every system's status interval fits into
        if (intervalFlags == 1)
            return 5;
        else if (intervalFlags == 2 || intervalFlags == 3)
            return 10;
        else if (intervalFlags == 4 || intervalFlags == 5)
            return 15;
        else
            return 30;
    }

    /**
     * Queues one SystemUpdateWorker per system, passing the system id, both flags, the target date
     * in millis and the day count. The unique name joins the system row id with the target date as
     * yyyyMMdd. ExistingWorkPolicy.KEEP leaves an already queued job for that system and day in
     * place, so a second call's flags are dropped while the first waits. The tag groups every job
     * from this scheme.
     */
    public void scheduleUpdates(Date targetDate, boolean force, boolean deleteExisting, int updateDays) {
        for (DBSystem system : getSystems()) {
            Data inputData = new Data.Builder()
                    .putString("ARG_SYSTEM_ID_STRING", system.getSystemId())
                    .putBoolean("ARG_DELETE_BOOL", deleteExisting)
                    .putBoolean("ARG_FORCE_BOOL", force)
                    .putLong("ARG_DATE_MILLIS_LONG", (new DateTime(targetDate)).getMillis())
                    .putInt("ARG_DAYS_INT", updateDays)
                    .build();
            OneTimeWorkRequest systemUpdateWorker = new OneTimeWorkRequest.Builder(SystemUpdateWorker.class)
                    .addTag("SystemUpdateWorker_forScheme_" + this.getId())
                    .setInputData(inputData)
                    .build();
            WorkManager.getInstance(this.db.getContext()).enqueueUniqueWork("System" + system.getRowId() + (new DateTime(targetDate)).toString("yyyyMMdd"),
                    ExistingWorkPolicy.KEEP, systemUpdateWorker);
        }
    }

    /**
     * Built-in schemes show the display name of their first system by ascending row id, so the
     * stored name applies only when the scheme is user-made or has no systems.
     */
    public String getName() {
        String name = values.getAsString(COLUMN_NAME);
        if (isBuiltIn() && getSystems().size() > 0) {
            name = getSystems().get(0).getDisplayName();
        }
        return name;
    }

    public Long getId() {
        return values.getAsLong(COLUMN_ROWID);
    }

    public Boolean isBuiltIn() {
        return values.getAsBoolean(COLUMN_ISBUILTIN);
    }

    /**
     * Returns the newest fetch time over all systems, or the epoch when none is found. The ordinal
     * 0 branch asks each system's DailyEnergy for endDate and keeps the latest intraday fetch
     * time, skipping systems whose lookup throws. The other branch takes max(fetchTS) from daily
     * rows between startDate and endDate, both ends inclusive.
     */
    public Date getLastFetchTime(ColumnType type, DateTime startDate, DateTime endDate) {
        Date maxDate = new Date(0);
        if (type.ordinal() == 0) {
            // Check for INTRADAY maxDate
            for (DBSystem system : getSystems()) {
                try {
                    DailyEnergy dailyData = new DailyEnergy(system, endDate.toDate(), false);
                    if (dailyData.getIntradayFetchTime() != null) {
                        Date lastFetchTime = dailyData.getIntradayFetchTime().toDate();
                        if (lastFetchTime.after(maxDate)) maxDate = lastFetchTime;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Check for DAILY fetchTS
            // All systems combined.
            StringBuilder sbSystems = new StringBuilder();
            for (DBSystem system : getSystems()) {
                if (sbSystems.length() > 0) sbSystems.append(",");
                sbSystems.append(system.getRowId());
            }
            SQLiteDatabase database = db.getDatabase();
            String query =" select max(fetchTS)" +
                          "  from daily" +
                          "  where date >= ?" +
                          "    and date <= ?" +
                          "    and fk_system_rowid in (" + sbSystems + ")";
            Cursor cursor = database.rawQuery(query, new String[]{startDate.toString("yyyyMMdd"), endDate.toString("yyyyMMdd")});
            cursor.moveToFirst();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            try {
                String lastFetch = cursor.getString(0);
                // max() yields NULL when no daily rows match
                if (lastFetch != null) maxDate = sdf.parse(lastFetch);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return maxDate;
    }

    /**
     * Starts at the epoch and keeps the latest per-system max date, so a scheme without dated
     * systems yields the epoch.
     */
    public Date getLatestDate() {
        Date maxDate = Calendar.getInstance().getTime();
        maxDate.setTime(0);
        for (DBSystem system : getSystems()) {
            LocalDate systemDate = system.getMaxDate();
            if (systemDate != null) {
                if (systemDate.toDate().after(maxDate)) maxDate = systemDate.toDate();
            }
        }
        return maxDate;
    }

    /**
     * Starts at the current time, so only system min dates earlier than now replace it, and with
     * no dated systems the result is now.
     */
    public Date getEarliestDate() {
        Date maxDate = Calendar.getInstance().getTime();
        for (DBSystem system : getSystems()) {
            LocalDate systemDate = system.getMinDate();
            if (systemDate != null) {
                if (systemDate.toDate().before(maxDate)) maxDate = systemDate.toDate();
            }
        }
        return maxDate;
    }

    public AppDatabase getDb() {
        return this.db;
    }

    /**
     * True as soon as one system is not flagged as having no live data; false when the scheme has
     * no systems.
     */
    public boolean hasActiveSeries() {
        for (DBSystem system : getSystems()) {
            if (!system.isNoLiveData())
                return true;
        }
        return false;
    }
}
