/*
 * Binds cursor rows to views by pairing each name in a from-column list with the view id at the
 * same position in a to-id list. Column positions are resolved once per cursor: first in the
 * constructor, then again on every swapCursor. bindView reads each row through those cached
 * positions. swapCursor also moves the inherited change and data-set observers from the old cursor
 * to the new one and signals the adapter's observers.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public
class BindingCursorAdapter extends BaseCursorAdapter {
    /**
     * Cached result of resolving fromColumns against the current cursor. Entry i is the column
     * read for viewIds[i], and the array is null while there is no cursor.
     */
    protected int[] columnIndices;
    protected int[] viewIds;
    String[] fromColumns;
    private int labelColumn = -1;

    public BindingCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, flags);
        viewIds = to;
        fromColumns = from;
        bindColumns(cursor, from);
    }

    /**
     * Resolves each name to a column index. A name missing from the cursor makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private void bindColumns(Cursor cursor, String[] from) {
        if (cursor != null) {
            int count = from.length;
            // Reuses the array when the column count is unchanged, so repeated swaps with the same
            // column list allocate nothing.
            if (columnIndices == null || columnIndices.length != count) {
                columnIndices = new int[count];
            }
            for (int i = 0; i < count; i++) {
                columnIndices[i] = cursor.getColumnIndexOrThrow(from[i]);
            }
        } else {
            columnIndices = null;
        }
    }

    @Override
    public
    void bindView(View view, Context context, Cursor cursor) {
        // Iterates over the view ids, so the from list must be at least as long as the to list,
        // and a cursor must have been set so that columnIndices is non-null.
        final int count = viewIds.length;
        final int[] from = columnIndices;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(viewIds[i]);
            // Ids with no matching view in this row are skipped without error.
            if (v != null) {
                String text = cursor.getString(from[i]);
                // A SQL NULL is shown as empty text rather than passed on as null.
                if (text == null) {
                    text = "";
                }

                // Only TextView and ImageView targets are supported; any other view type stops
                // binding with an exception.
                if (v instanceof TextView) {
                    ((TextView) v).setText(text);
                } else if (v instanceof ImageView) {
                    final ImageView iv = (ImageView) v;
                    // A value that parses as an int, such as "12", is used as a drawable resource
                    // id; anything else, such as a file path, is handed to setImageURI instead.
                    try {
                        // image is a resource.
                        iv.setImageResource(Integer.parseInt(text));
                    } catch (NumberFormatException e) {
                        // assume it's a uri
                        iv.setImageURI(Uri.parse(text));
                    }
                } else {
                    throw new IllegalStateException(v.getClass().getName() + " is not a  view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    @Override
    public
    Cursor swapCursor(Cursor c) {
        // Columns are rebound before any other state changes, so a cursor lacking a named column
        // throws here and leaves the current cursor and observers in place. A null cursor clears
        // the cached indices.
        bindColumns(c, fromColumns);
        Cursor oldCursor = cursor;
        // Swapping in the same cursor changes nothing and returns null rather than the cursor
        // still in use.
        if (c == oldCursor) {
            oldCursor = null;

        } else {
            if (oldCursor != null) {
                // Observers are detached from the old cursor before being attached to the new one,
                // so later changes to the old cursor no longer reach this adapter.
                if (changeObserver != null) {
                    oldCursor.unregisterContentObserver(changeObserver);
                }
                if (dataSetObserver != null) {
                    oldCursor.unregisterDataSetObserver(dataSetObserver);
                }
            }
            cursor = c;
            if (c != null) {
                if (changeObserver != null) {
                    c.registerContentObserver(changeObserver);
                }
                if (dataSetObserver != null) {
                    c.registerDataSetObserver(dataSetObserver);
                }
                // The new cursor must contain an _id column; getColumnIndexOrThrow throws
                // otherwise.
                rowIdColumn = c.getColumnIndexOrThrow("_id");
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetInvalidated();
            }
        }

        // The previous cursor is returned, not closed, so closing it is up to the caller.
        return oldCursor;
    }

    public
    CharSequence cursorToString(Cursor cursor) {
        // With a label column set, the label is that column's string for the current row.
        // Otherwise it is the cursor's own toString, or empty text for a null cursor.
        if (labelColumn > -1) {
            return cursor.getString(labelColumn);
        } else { return cursor == null ? "" : cursor.toString(); }
    }
}
