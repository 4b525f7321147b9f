/*
 * Wraps the application's SQLite handle to read energy-app tables: it lists schemes, systems and
 * tariffs as model objects, hands out positioned cursors for the log, dashboard, live feed and
 * timeset screens, and resolves the default or only system. Scheme and system rows are resolved by
 * key through stores held by the shared ApplicationContext, rather than being built from their
 * columns here. Tariffs are created directly from their row ids. Every list method closes its
 * cursor, but cursors returned from the getters stay open and belong to the caller.
 */
package app.energy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.byo.ByoScheme;
import au.id.mcdonalds.ixlavia.ApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The query methods use the database handle captured at construction.
 */
public class AppDatabase {
    private final ApplicationContext context;
    private final SQLiteDatabase db;

    public AppDatabase(ApplicationContext context) {
        this.context = context;
        this.db = context.getDatabase();
    }

    public ApplicationContext getContext() {
        return this.context;
    }

    /**
     * Reads only each row's _id and resolves it through the context's scheme store, so the list
     * follows name order; an empty table gives an empty list because the loop checks isAfterLast
     * before the first read.
     */
    public List listSchemes() {
        List result = new ArrayList();
        Cursor cursor = db.rawQuery(
                "select * "
                        + "  from byoScheme order by name", null);
        try {
            int rowIdIdx = cursor.getColumnIndexOrThrow("_id");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ByoScheme scheme = context.getSchemeStore().getOrCreate(cursor.getLong(rowIdIdx));
                result.add(scheme);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /**
     * Returns at most the newest 1000 log rows, newest first by descending _id, already moved to
     * the first row.
     */
    public Cursor getAppLogCursor() {
        String[] projection = AppLog.logColumns;
        Cursor cursor = db.query("appLog", projection, null, null, null, null, "_id desc", "1000");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Like the other cursor getters, this moves to the first row before returning, so callers can
     * read immediately once they check for an empty result.
     */
    public Cursor getSchemeCursor() {
        String[] projection = ByoScheme.SCHEME_COLUMNS;
        Cursor cursor = db.query("byoScheme", projection, null, null, null, null, "name");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getDashItemCursor() {
        String[] projection = DashItem.columns;
        Cursor cursor = db.query("dashItem", projection, null, null, null, null,
                "dashOrder asc");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getLiveFeedCursor() {
        String[] projection = LiveFeedRecord.COLUMNS;
        Cursor cursor = db.query("liveFeed", projection, null, null, null, null, "name");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getTimesetCursor() {
        String[] projection = Timeset.columns;
        Cursor cursor = db.query("timeset", projection, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Fetches the handle from the context on each call instead of returning the field captured in
     * the constructor.
     */
    public SQLiteDatabase getDatabase() {
        return context.getDatabase();
    }

    /**
     * Returns the system whose isDefault column holds the text 'TRUE', or null when none matches.
     * If several rows match, only the first is used. Any exception while querying or resolving is
     * swallowed, and null is returned.
     */
    public DBSystem getDefaultSystem() {
        try {
            Cursor cursor = db.rawQuery("select " + "systemId" + "  " + "from " + "system" + " where "
                    + "isDefault" + " = 'TRUE'", null);
            try {
                int systemIdIdx = cursor.getColumnIndexOrThrow("systemId");
                cursor.moveToFirst();
                if (!cursor.isAfterLast() && systemIdIdx >= 0) {
                    return this.context.getStatsCache().getOrCreateByName(cursor.getString(systemIdIdx));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable t) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Binds both the type and the deleted flag as parameters. Under SQL rules a row whose
     * FIELD_IS_DELETED is NULL fails the != test and is left out, as are rows marked 'TRUE'.
     */
    public Cursor getNotifications(String type) {
        Cursor cursor = this.db
                .rawQuery("select * from notification where type = ? and " + "FIELD_IS_DELETED" + " != ?",
                        new String[] { type, "TRUE" });
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Succeeds only when the system table holds exactly one row. For example, a count of 0 or 2
     * returns null. Exceptions are swallowed and also give null.
     */
    public DBSystem getSingleSystem() {
        try {
            Cursor cursor = db.rawQuery("select " + "systemId" + "  " + "from " + "system", null);
            try {
                int systemIdIdx = cursor.getColumnIndexOrThrow("systemId");
                if (cursor.getCount() != 1) {
                    cursor.close();
                    return null;
                }

                cursor.moveToFirst();
                if (cursor.isAfterLast())
                    return null;

                return this.context.getStatsCache().getOrCreateByName(cursor.getString(systemIdIdx));
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable t) {
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike the other cursor getters, this cursor and the next are returned unpositioned, before
     * the first row.
     */
    public Cursor getSystemCursor() {
        return db.query("system", new String[] { "_id", "name", "systemId" }, null, null, null, null,
                null);
    }

    public Cursor getTimesetNamesCursor() {
        return db.query("timeset", new String[] { "_id", "name", "guid" }, null, null, null, null,
                "name");
    }

    /**
     * Returns a new Tariff object per row for the given system, newest date_from first. The
     * system's row id is bound as a string parameter.
     */
    public List listTariffs(DBSystem system) {
        List result = new ArrayList();
        Cursor cursor = db
                .rawQuery("select " + "_id" + "  from " + "system_tariffs"
                        + " where " + "fk_system_rowid" + " = ?  ORDER BY " + "date_from"
                        + " DESC",
                        new String[] { String.valueOf(system.getRowId()) });
        try {
            int rowIdIdx = cursor.getColumnIndexOrThrow("_id");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Tariff tariff = new Tariff(this, system, cursor.getLong(rowIdIdx));
                result.add(tariff);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /**
     * Resolves each row's systemId text through the stats cache, in name order; the list is empty
     * when the table is.
     */
    public List listSystems() throws IOException {
        List result = new ArrayList();
        Cursor cursor = this.db.rawQuery("select * from system order by name", null);
        try {
            int systemIdIdx = cursor.getColumnIndexOrThrow("systemId");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                DBSystem system = context.getStatsCache().getOrCreateByName(cursor.getString(systemIdIdx));
                result.add(system);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }
}
