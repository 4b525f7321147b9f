package app.cursor;

import android.database.Cursor;

/**
 * What CursorFilter needs from the adapter it filters for: the current cursor and a way to swap in
 * a new one.
 */
interface CursorAdapterHost {
    Cursor getCursor();

    void changeCursor(Cursor cursor);
}
