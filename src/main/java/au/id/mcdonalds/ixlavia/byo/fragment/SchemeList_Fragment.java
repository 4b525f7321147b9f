/*
 * Lists every scheme from store.getSchemeCursor and turns long-presses into a context menu whose
 * items depend on the scheme and on membership. Built-in schemes get items to edit or delete their
 * first system, view the scheme or copy it. For members, other schemes get edit, rename, copy and
 * delete. Non-members get no items for those schemes. A chosen item either starts an activity
 * (system edit, scheme edit in view or edit mode, or billing), changes the store and refreshes the
 * list, or opens a rename dialog whose OK result returns through onActivityResult. A plain click
 * sends the scheme id to callbacks.handle. refreshList builds the adapter once and afterwards only
 * swaps its cursor.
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

import app.cursor.BindingCursorAdapter;
import app.byo.ByoScheme;
import dialog.TextInputDialog;
import app.energy.DBSystem;
import app.ui.BaseListFragment;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.SystemEdit_Activity;
import au.id.mcdonalds.ixlavia.billingPBL.BillingItemActivity_BYO;
import au.id.mcdonalds.ixlavia.byo.activities.SchemeEdit_Activity;


/**
 * A fragment representing a list of Schemes.
 */
public class SchemeList_Fragment extends BaseListFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK is treated as a rename. The scheme id travels under the "arg_row_id" key
        // because the rename dialog in case 20 is given it under that key.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Rename Scheme
                ByoScheme selectedItem = applicationContext.getSchemeStore().getOrCreate(data.getExtras().getLong("arg_row_id"));
                selectedItem.putValue("name", data.getExtras().getString("text"));
                selectedItem.save();
                refreshList();
                setActivatedId(selectedItem.getId());

                // Reload the summary of the renamed scheme
                Bundle arguments = new Bundle();
                arguments.putLong("arg_scheme_id", selectedItem.getId());
                callbacks.handle(this.getClass(), arguments);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get info about which object was selected
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Cases are compared with the item id after d_2.v and d_2.s; unmatched ids return false
        // for further handling.
        switch (d_2.s(d_2.v(item.getItemId()))) {
            case 15:
                ByoScheme system = applicationContext.getSchemeStore().getOrCreate(info.id);
                Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_EDIT_SYSTEM was chosen: " + system.getName());

                // Edit the System
                Bundle editSystem = new Bundle();
                // Uses the first system of the scheme; an empty list throws
                // IndexOutOfBoundsException.
                String systemId = system.getSystems().get(0).getSystemId();
                editSystem.putString("systemId", systemId);
                Intent i = new Intent(applicationContext, SystemEdit_Activity.class);
                i.putExtras(editSystem);
                startActivity(i);
                return true;

            case 16:
                system = applicationContext.getSchemeStore().getOrCreate(info.id);
                Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_DELETE_SYSTEM was chosen: " + system.getName());

                // Delete the System
                DBSystem deleteSystem = system.getSystems().get(0);
                // The system record is deleted before the scheme that holds it.
                deleteSystem.deleteSystem();
                system.delete();
                Toast.makeText(applicationContext, R.string.system_deleted, Toast.LENGTH_LONG).show();
                refreshList();
                return true;

            case 17:
                // Check if allowed to access this member only function
                if (applicationContext.isMember()) {
                    ByoScheme scheme = applicationContext.getSchemeStore().getOrCreate(info.id);
                    Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_COPY_SCHEME was chosen: " + scheme.getName());

                    // Copy it
                    scheme.copy(true);
                    refreshList();

                } else {
                    // Jump to buy member
                    Intent io = new Intent(applicationContext, BillingItemActivity_BYO.class);
                    startActivity(io);
                }
                return true;

            case 18:
                // Declared in the switch block's scope, so cases 19 to 21 assign it again instead
                // of redeclaring it; case 16 does the same with system from case 15.
                ByoScheme scheme = applicationContext.getSchemeStore().getOrCreate(info.id);
                Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_VIEW_SCHEME was chosen: " + scheme.getName());

                // Open the Edit Scheme Activity in View mode
                Intent view = new Intent(applicationContext, SchemeEdit_Activity.class);
                view.putExtra("arg_scheme_id", scheme.getId());
                // Same launch as case 19, differing only in the "arg_view_mode" flag.
                view.putExtra("arg_view_mode", true);
                startActivity(view);
                return true;

            case 19:
                scheme = applicationContext.getSchemeStore().getOrCreate(info.id);
                Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_EDIT_SCHEME was chosen: " + scheme.getName());

                // Open the Edit Scheme Activity
                Intent i2 = new Intent(applicationContext, SchemeEdit_Activity.class);
                i2.putExtra("arg_scheme_id", scheme.getId());
                i2.putExtra("arg_view_mode", false);
                startActivity(i2);
                return true;

            case 20:
                scheme = applicationContext.getSchemeStore().getOrCreate(info.id);
                Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_RENAME_SCHEME was chosen: " + scheme.getName());

                TextInputDialog dialog = new TextInputDialog();
                Bundle renameArguments = new Bundle();
                // Read back by onActivityResult under this key to find the scheme to rename.
                renameArguments.putLong("arg_row_id", scheme.getId());
                renameArguments.putString("title", "Rename Scheme");
                renameArguments.putString("default", scheme.getName());
                dialog.setArguments(renameArguments);
                dialog.setTargetFragment(this, 1);
                dialog.show(this.getParentFragmentManager(), "tag");
                return true;

            case 21:
                scheme = applicationContext.getSchemeStore().getOrCreate(info.id);
                Log.i("SchemeList_Fragment", "SCHEMELIST_CONTEXT_DELETE_SCHEME was chosen: " + scheme.getName());

                // Delete the Scheme
                scheme.delete();
                Toast.makeText(applicationContext, "Scheme Deleted", Toast.LENGTH_LONG).show();
                refreshList();
                return true;
        }

        return(false);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Bundle arguments = new Bundle();
        arguments.putLong("arg_scheme_id", id);
        callbacks.handle(this.getClass(), arguments);
    }

    public void refreshList() {
        // A fresh cursor is queried on every call.
        Cursor cursor = store.getSchemeCursor();

        // The first call builds the adapter; later calls pass the new cursor to the existing
        // adapter through changeCursor and do not rebuild it.
        if (this.getListAdapter() == null) {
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
            setListAdapter(adapter);

        } else {
            ((BindingCursorAdapter) this.getListAdapter()).changeCursor(cursor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.refreshList();
    }


    /*
        Note that the ACTIVITY needs to implement this for it to be received
    */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.requireActivity().onCreateContextMenu(menu, v, menuInfo);

        // Assumes the menu was opened by a long-press on an AdapterView, whose info carries the
        // adapter id of the pressed entry.
        AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Looked up each time the menu opens, so the options follow the scheme's current built-in
        // state.
        ByoScheme scheme = applicationContext.getSchemeStore().getOrCreate(contextInfo.id);
        // Built-in schemes get system options whatever the membership; case 17 in onContextItemSelected makes its own
        // membership check.
        if (scheme.isBuiltIn()) {
            // Only provide Edit System options if it is a system SCHEME
            menu.setHeaderTitle("System: " + scheme.getName());
            menu.add(Menu.NONE, 15, 1, "Edit");
            menu.add(Menu.NONE, 16, 2, "Delete");
            menu.add(Menu.NONE, 18, 3, "View Scheme");
            menu.add(Menu.NONE, 17, 4, "Copy Scheme");

        } else if (applicationContext.isMember()) {
            // Provide menu options if the person is a member
            menu.setHeaderTitle("Scheme: " + scheme.getName());
            // These ids must match the cases in onContextItemSelected.
            menu.add(Menu.NONE, 19, 1, "Edit");
            menu.add(Menu.NONE, 20, 2, "Rename");
            menu.add(Menu.NONE, 17, 3, "Copy");
            menu.add(Menu.NONE, 21, 4, "Delete");
        }
    }
}
