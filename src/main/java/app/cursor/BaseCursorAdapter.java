/*
 * Adapts a cursor's rows to list views: getView and getDropDownView move the shared cursor to the
 * requested row, reuse or inflate a view, and pass it to the subclass's bindView. Every read first
 * checks dataValid and the cursor, and row ids come from the _id column index cached at
 * construction. changeCursor relies on the subclass's swapCursor to install a new cursor, then
 * closes the old one. getFilter hands the adapter to a CursorFilter.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Cursor-backed list adapter that inflates one layout per row (and another for drop-downs) and
 * leaves the binding of a row to bindView.
 */
public abstract class BaseCursorAdapter extends BaseAdapter implements Filterable, CursorAdapterHost {
    public static final int FLAG_AUTO_REQUERY = 1;
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 2;

    protected Cursor cursor;
    protected Context context;
    protected boolean dataValid;
    protected boolean autoRequery;
    protected int rowIdColumn;
    protected CursorObserver changeObserver;
    protected ParentDataSetObserver dataSetObserver;
    private final LayoutInflater inflater;
    private final int layout;
    private int dropDownLayout;

    public BaseCursorAdapter(Context context, int layout, Cursor c, int flags) {
        // Flag 1 implies flag 2, so flags 1 and 3 behave the same: both set autoRequery and build
        // the observers.
        if ((flags & FLAG_AUTO_REQUERY) == FLAG_AUTO_REQUERY) {
            flags |= FLAG_REGISTER_CONTENT_OBSERVER;
            this.autoRequery = true;
        } else {
            this.autoRequery = false;
        }
        boolean cursorPresent = c != null;
        this.cursor = c;
        this.dataValid = cursorPresent;
        this.context = context;
        // Resolved once here, so a cursor without an _id column fails at construction. The -1 used
        // with no cursor is never read, because dataValid is then false.
        this.rowIdColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
        if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) == FLAG_REGISTER_CONTENT_OBSERVER) {
            this.changeObserver = new CursorObserver(this);
            this.dataSetObserver = new ParentDataSetObserver(this);
        } else {
            this.changeObserver = null;
            this.dataSetObserver = null;
        }
        if (cursorPresent) {
            // Observers are only registered on the cursor passed here, and only if it is non-null.
            if (changeObserver != null) c.registerContentObserver(changeObserver);
            if (dataSetObserver != null) c.registerDataSetObserver(dataSetObserver);
        }
        // The drop-down layout starts as the row layout until setDropDownViewResource replaces it.
        this.layout = this.dropDownLayout = layout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract void bindView(View view, Context context, Cursor cursor);

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }

    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayout, parent, false);
    }

    public void setDropDownViewResource(int dropDownLayout) {
        this.dropDownLayout = dropDownLayout;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        // Reports zero rows when there is no cursor or its data is invalid, so the list never
        // calls getView in that state.
        return (dataValid && cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataValid && cursor != null) {
            // Returns the adapter's own cursor positioned on the row, so a later move by any
            // caller changes what this result reads.
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Gives 0 when the row cannot be reached, for example position 5 of a 3-row cursor.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getDropDownView, which returns null here, a row request on invalid data throws.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // A recycled view keeps the previous row's contents, so bindView must set every field it
        // shows.
        View v = convertView == null ? newView(context, cursor, parent) : convertView;
        bindView(v, context, cursor);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (!dataValid) {
            return null;
        }
        cursor.moveToPosition(position);
        View v = convertView == null ? newDropDownView(context, cursor, parent) : convertView;
        bindView(v, context, cursor);
        return v;
    }

    /**
     * Swaps in the new cursor and closes the old one.
     */
    @Override
    public void changeCursor(Cursor newCursor) {
        // Swapping before closing means the adapter never holds a closed cursor; a null result (no
        // change) skips the close.
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swaps in the new cursor and returns the old one unclosed (null when unchanged); the subclass
     * rebinds its columns to it.
     */
    public abstract Cursor swapCursor(Cursor newCursor);

    @Override
    public Filter getFilter() {
        return new CursorFilter(this);
    }
}
