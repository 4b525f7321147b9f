/*
 * Wraps one row of the liveFeed table in a ContentValues map. One constructor inserts a new row
 * holding only a name; the other loads every listed column of an existing row by id. putString
 * stages changes that save writes back by _id, and delete removes the row.
 */
package app.energy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LiveFeedRecord {

    /**
     * Columns of the liveFeed table, the same set the loading constructor reads.
     */
    public final static String[] COLUMNS = {"_id", "name", "liveFeedType", "token",
            "validateResponse", "generationMapping", "consumptionMapping"};

    private Long rowId = null;
    private final ContentValues values = new ContentValues();
    protected AppDatabase database;

    /**
     * Inserts at once, so the row exists before any other field is set; rowId is whatever insert
     * returns.
     */
    public LiveFeedRecord(AppDatabase energyDatabase, String name) {
        database = energyDatabase;
        values.put("name", name);
        rowId = database.getDatabase().insert("liveFeed", null, values);
    }

    public String getConsumptionMapping() {
        return values.getAsString("consumptionMapping");
    }

    public boolean delete() {
        return database.getDatabase().delete("liveFeed", "_id=" + rowId, null) > 0;
    }

    public String getGenerationMapping() {
        return values.getAsString("generationMapping");
    }

    public String getName() {return values.getAsString("name");}

    public Long getId() {return rowId;}

    public void putString(String columnName, String value) {
        values.put(columnName, value);
    }

    public boolean save() {
        SQLiteDatabase db = database.getDatabase();
        // Returns true only when exactly one row was updated; save never inserts.
        int n = db.update("liveFeed", values, "_id=" + rowId, null);
        return n == 1;
    }

    public LiveFeedRecord(AppDatabase energyDatabase, long id) {
        database = energyDatabase;
        rowId = id;
        String[] selectionArgs = {String.valueOf(rowId)};
        Cursor c = database.getDatabase().rawQuery("select * from liveFeed where _id = ?", selectionArgs);
        try {
            // Reads the row with this id; the row must exist, since moveToFirst is not checked
            // before the column reads.
            c.moveToFirst();
            rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
            String name = c.getString(c.getColumnIndexOrThrow("name"));
            values.put("name", name);
            int type = c.getInt(c.getColumnIndexOrThrow("liveFeedType"));
            values.put("liveFeedType", type);
            String token = c.getString(c.getColumnIndexOrThrow("token"));
            values.put("token", token);
            String validateResponse = c.getString(c.getColumnIndexOrThrow("validateResponse"));
            values.put("validateResponse", validateResponse);
            String gen = c.getString(c.getColumnIndexOrThrow("generationMapping"));
            values.put("generationMapping", gen);
            String cons = c.getString(c.getColumnIndexOrThrow("consumptionMapping"));
            values.put("consumptionMapping", cons);
        } catch (Throwable t) {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignored) {
                }
            }
            throw t;
        }
        c.close();
    }
}
