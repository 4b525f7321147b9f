/*
 * Inserts one notification row with the given type and text, flagged as not deleted, as soon as it
 * is constructed; nothing is read back.
 */
package app.energy;

import android.content.ContentValues;

public class NotificationRecord {
    private final ContentValues values = new ContentValues();
    private final AppDatabase database;

    public NotificationRecord(AppDatabase db, String type, String text) {
        database = db;
        values.put("type", type);
        values.put("text", text);
        values.put("FIELD_IS_DELETED", "FALSE");
        db.getDatabase().insert("notification", null, values);
    }
}
