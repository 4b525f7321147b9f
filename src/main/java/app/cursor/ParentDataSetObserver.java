/*
 * Relays the cursor's data-set events to the owning adapter. It first marks the data valid or
 * invalid, so that adapter queries made by the notified observers already see the new state.
 */
package app.cursor;

import android.database.DataSetObserver;

class ParentDataSetObserver extends DataSetObserver {
    final BaseCursorAdapter owner;

    ParentDataSetObserver(BaseCursorAdapter owner) {
        this.owner = owner;
    }

    @Override
    public
    void onChanged() {
        owner.dataValid = true;
        owner.notifyDataSetChanged();
    }

    @Override
    public
    void onInvalidated() {
        owner.dataValid = false;
        owner.notifyDataSetInvalidated();
    }
}
