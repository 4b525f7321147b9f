package au.id.mcdonalds.ixlavia;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import app.energy.AppDatabase;

/**
 * Loads the time sets (_id, name, guid; ordered by name) for SystemEdit_Activity's time set
 * spinner. The query is AppDatabase's, so the content-provider arguments are unused.
 */
class SystemTimesetLoader extends CursorLoader {

    private final AppDatabase database;

    SystemTimesetLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, AppDatabase database) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.database = database;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = this.database.getTimesetNamesCursor();
        // Fill the window here, off the main thread, as CursorLoader does.
        cursor.getCount();
        return cursor;
    }
}
