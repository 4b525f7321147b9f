/*
 * Shows the rows of one scheme as a list and lets the user open, copy, rename or delete them.
 * onCreate picks the scheme, either from the "arg_row_id" argument (through that row's scheme id)
 * or from "arg_scheme_id". Each onResume rebuilds the list through refreshList, which queries the
 * scheme's rows into a new BindingCursorAdapter. Clicks and the edit context item send the row id
 * to callbacks.handle. Renaming goes through a TextInputDialog that targets this fragment, and its
 * result comes back in onActivityResult, which saves the new name, refreshes the list and
 * reselects the row. Each cursor is closed once it is replaced or the view is destroyed.
 */
package au.id.mcdonalds.ixlavia.byo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.room.d_2;

import au.id.mcdonalds.ixlavia.R;

import app.cursor.BindingCursorAdapter;
import app.byo.ByoScheme;
import app.byo.Row;
import dialog.TextInputDialog;
import app.ui.BaseListFragment;

/**
 * A fragment representing a list of Rows.
 */
public class RowList_Fragment extends BaseListFragment {
    /**
     * Set only in onCreate, from "arg_row_id" (through the row's scheme) or from "arg_scheme_id"; null
     * until then, so refreshList skips building the list.
     */
    private ByoScheme scheme;
    /**
     * Set only when "arg_row_id" is present, and then only used to look up the scheme through its
     * scheme id.
     */
    private Row row;
    /**
     * Defaults to true in onCreate when "arg_view_mode" is absent; only when false does the context menu
     * offer edit, copy, rename and delete.
     */
    private boolean viewMode;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // The requestCode is not checked, so any RESULT_OK is read as a rename, and data must
        // carry "arg_row_id" and "text" extras; any other result code, such as a cancelled dialog,
        // does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Rename Row
                Row selectedItem = applicationContext.getRowStore().getOrCreate(data.getExtras().getLong("arg_row_id"));
                selectedItem.setValue("name", data.getExtras().getString("text"));
                selectedItem.save();
                refreshList();
                // refreshList has just installed a new adapter, so this marks the renamed row in
                // the new list rather than the replaced one.
                setActivatedId(selectedItem.getId());

                // Reload the summary of the renamed row
                Bundle arguments = new Bundle();
                arguments.putLong("arg_row_id", selectedItem.getId());
                callbacks.handle(this.getClass(), arguments);
                break;
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get info about which object was selected
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Cases are matched against the item id after it passes through d_2.v and d_2.s; an
        // unmatched id returns false so other handlers can process the item.
        switch (d_2.s(d_2.v(item.getItemId()))) {
            case 7:
                // Show the selected Row
                Row selectedItem = applicationContext.getRowStore().getOrCreate(info.id);
                Log.i(tag, "ROWLIST_CONTEXT_EDIT was chosen: " + selectedItem.getName());

                Bundle arguments = new Bundle();
                arguments.putLong("arg_row_id", selectedItem.getId());
                callbacks.handle(this.getClass(), arguments);
                return true;

            case 10:
                Row renameRow = applicationContext.getRowStore().getOrCreate(info.id);
                Log.i(tag, "ROWLIST_CONTEXT_RENAME was chosen: " + renameRow.getName());

                TextInputDialog dialog = new TextInputDialog();
                Bundle renameArguments = new Bundle();
                renameArguments.putLong("arg_row_id", renameRow.getId());
                renameArguments.putString("title", "Rename Row");
                renameArguments.putString("default", renameRow.getName());
                dialog.setArguments(renameArguments);
                // Request code 1 makes the dialog's result arrive in onActivityResult, which reads
                // "arg_row_id" and "text" back from the extras.
                dialog.setTargetFragment(this, 1);
                dialog.show(this.getParentFragmentManager(), "tag");
                return true;

            case 9:
                Row deleteItem = applicationContext.getRowStore().getOrCreate(info.id);
                Log.i(tag, "ROWLIST_CONTEXT_DELETE was chosen: " + deleteItem.getName());

                // Delete the Row
                deleteItem.delete();
                Toast.makeText(applicationContext, "Row Deleted", Toast.LENGTH_LONG).show();
                // Requery so the deleted row leaves the list.
                refreshList();
                return(true);

            case 11:
                // Copy the Row within its Scheme
                Row copyRow = applicationContext.getRowStore().getOrCreate(info.id);
                Log.i(tag, "ROWLIST_CONTEXT_COPY was chosen: " + copyRow.getName());
                // The copy goes into the row's own scheme.
                copyRow.copyTo(copyRow.scheme, true);
                refreshList();
                return true;
        }

        return(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments to be set; when both keys are present the row id wins, and when
        // neither is present the fragment cannot start.
        if (this.getArguments().containsKey("arg_row_id")) {
            this.row = applicationContext.getRowStore().getOrCreate(this.getArguments().getLong("arg_row_id"));
            this.scheme = applicationContext.getSchemeStore().getOrCreate(row.getSchemeId());

        } else if (this.getArguments().containsKey("arg_scheme_id")) {
            this.scheme = applicationContext.getSchemeStore().getOrCreate(this.getArguments().getLong("arg_scheme_id"));

        } else {
            throw new IllegalStateException("ARG_SCHEME_ID is missing");
        }

        // This is the View Mode, this defaults to true if not provided
        this.viewMode = true;
        if (this.getArguments().containsKey("arg_view_mode")) {
            this.viewMode = this.getArguments().getBoolean("arg_view_mode");
        }

        // Appends the scheme name to the log tag, e.g. a tag "X" with scheme "Basic" becomes "X ->
        // S=Basic".
        this.tag += " -> S=" + this.scheme.getName();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Bundle arguments = new Bundle();
        arguments.putLong("arg_row_id", id);
        callbacks.handle(this.getClass(), arguments);
    }

    @Override
    public void onDestroyView()
    {
        // Close any open Cursor of the adapter
        Log.i(tag, "onDestroyView");

        // The adapter may be null if refreshList never ran, for example when the scheme was null.
        BindingCursorAdapter adapter = (BindingCursorAdapter)getListAdapter();
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }

        super.onDestroyView();
    }

    public void refreshList() {
        if (this.scheme != null) {
            Cursor cursor = this.scheme.queryRows();

            BindingCursorAdapter adapter =
                    new BindingCursorAdapter(
                            this.getActivity(),
                            android.R.layout.simple_list_item_activated_1,
                            cursor,
                            new String[]{
                                    "name",
                            },
                            new int[]{
                                    android.R.id.text1,
                            },
                            0);
            BindingCursorAdapter oldAdapter = (BindingCursorAdapter) getListAdapter();
            // The old cursor is closed only after the new adapter is installed, so the list never
            // holds a closed cursor.
            setListAdapter(adapter);
            if (oldAdapter != null && oldAdapter.getCursor() != null) {
                oldAdapter.getCursor().close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requerying on every resume shows rows changed on other screens.
        this.refreshList();
    }

    /*
        Note that the ACTIVITY needs to implement this for it to be received
    */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The activity adds its items first, so these items follow them.
        super.requireActivity().onCreateContextMenu(menu, v, menuInfo);

        // Rows can only be changed outside of View Mode
        if (!this.viewMode) {
            // These ids must match the cases in onContextItemSelected; in view mode no items are added.
            menu.add(Menu.NONE, 7, 0, this.getString(R.string.edit));
            menu.add(Menu.NONE, 11, 0, "Copy");
            menu.add(Menu.NONE, 10, 0, "Rename");
            menu.add(Menu.NONE, 9, 0, this.getString(R.string.delete));
        }
    }
}
