/*
 * Filter for a cursor adapter that ignores the constraint text. Filtering simply hands back the
 * adapter's current cursor with its row count. Publishing changes the adapter's cursor only when a
 * different, non-null cursor arrives.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
    CursorAdapterHost adapter;

    CursorFilter(CursorAdapterHost adapter) {
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // The host must be a BindingCursorAdapter, or this cast throws ClassCastException.
        return ((BindingCursorAdapter) adapter).cursorToString((Cursor) resultValue);
    }

    @Override
    protected
    FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = ((BaseCursorAdapter) adapter).cursor;

        FilterResults results = new FilterResults();
        if (cursor != null) {
            int count = cursor.getCount();
            results.count = count;
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected
    void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = ((BaseCursorAdapter) adapter).cursor;

        // Because performFiltering returns the current cursor, the result is normally the same
        // object and nothing changes. A null result also leaves the adapter as it is.
        if (results.values != null && results.values != oldCursor) {
            ((BaseCursorAdapter) adapter).changeCursor((Cursor) results.values);
        }
    }
}
