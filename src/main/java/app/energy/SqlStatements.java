package app.energy;

import android.database.sqlite.SQLiteDatabase;

public final class SqlStatements {

    /** Executes the four given SQL statements in order. */
    public static void execAll(SQLiteDatabase db, String sql0, String sql1, String sql2, String sql3) {
        // There is no transaction here. A failing statement throws and skips the rest.
        db.execSQL(sql0);
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
    }
}
