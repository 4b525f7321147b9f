/*
 * Content observer that reacts to every change, including ones it triggered itself. When
 * auto-requery is on and the cursor is open, it requeries the owner's cursor and records whether
 * the requery succeeded as the owner's data validity.
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

class CursorObserver extends ContentObserver {
    final BaseCursorAdapter owner;

    CursorObserver(final BaseCursorAdapter owner) {
        // The Handler binds to the constructing thread's Looper, so onChange runs on that thread
        // and construction needs a thread that has a Looper.
        super(new Handler());
        this.owner = owner;
    }

    @Override
    public
    boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public
    void onChange(boolean selfChange) {
        if (owner.autoRequery && owner.cursor != null && !owner.cursor.isClosed()) {
            owner.dataValid = owner.cursor.requery();
        }
    }
}
