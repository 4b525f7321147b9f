/*
 * Lists the tariffs of one system, named by the "systemId" extra, and opens dialogs to add, edit,
 * copy or delete them. onCreate creates the database handle and registers the list for a context
 * menu. onStart resolves the system, which has to happen before onResume reloads the list from the
 * database. A row click opens TariffEditDialog in EDIT mode, the context menu offers Copy and
 * Delete, and the options menu offers Add. Every dialog gets the system row id, and all but Add
 * also get the tariff row id. onTariffDeleted and onResult both reload the list.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.energy.Tariff;
import app.view.DeleteTariffDialog;
import app.view.ResultListener;
import app.view.TariffAdapter;
import app.view.TariffDeletedListener;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SystemTariffs_Activity extends ListActivity
        implements TariffDeletedListener, ResultListener {

    private ApplicationContext app;
    private AppDatabase dataStore;

    private DBSystem system;
    private Tariff selectedTariff;
    private TariffAdapter tariffAdapter;
    /**
     * The same list the adapter shows, so a list or menu position indexes straight into it.
     */
    private List tariffs;

    @Override
	public void onTariffDeleted(Bundle bundle) {
        loadTariffs();
	}

    @Override
    public void onResult(Bundle bundle) {
        loadTariffs();
    }

    /**
     * Builds a fresh adapter on each reload. If listing fails, the error is toasted and the
     * previously loaded list is shown again.
     */
    private void loadTariffs(){
        try {
            this.tariffs = this.dataStore.listTariffs(this.system);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        this.tariffAdapter = new TariffAdapter(this);
        this.tariffAdapter.setTariffs(this.tariffs);
        this.setListAdapter(this.tariffAdapter);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info's position identifies the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		this.selectedTariff = (Tariff)this.tariffs.get(info.position);
		FragmentManager fm = this.getFragmentManager();

		int optionId = item.getItemId();
		int optionIndex = androidx.room.d_2.s(androidx.room.d_2.v(optionId));
		// Cases 9 and 11 match the Delete and Copy ids given in onCreateContextMenu.
		switch (optionIndex) {


		// The delete confirmation needs only the system and tariff row ids.
		case 9: {
			Bundle args = new Bundle();
			args.putLong("arg_system_id", this.system.getRowId());
			args.putLong("arg_system_tariff_id", this.selectedTariff.getRowId());
			DialogFragment dialog = new DeleteTariffDialog();
			dialog.setArguments(args);
			dialog.show(fm, "Delete Tariff");
			return true;
		}
		// Copy reuses the edit dialog in COPY mode, passing the source tariff's id.
		case 11: {
			Bundle args = new Bundle();
			args.putLong("arg_system_id", this.system.getRowId());
			args.putString("arg_system_tariff_mode", "COPY");
			args.putLong("arg_system_tariff_id", this.selectedTariff.getRowId());
			DialogFragment dialog = new TariffEditDialog();
			dialog.setArguments(args);
			dialog.show(fm, "Copy Tariff");
			return true;
		}
		default:
			break;
		}

		// Unmatched items fall through to the default handling.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.i("SystemTariffs", "onCreate");

        this.app = (ApplicationContext) this.getApplicationContext();
        this.dataStore = new AppDatabase(this.app);

		setContentView(R.layout.system_tariffs);

        // A long press on a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(this.getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, 11, Menu.NONE, "Copy");
		menu.add(Menu.NONE, 9, Menu.NONE, "Delete");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 30 is the Add item handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 30, Menu.FIRST, "Add");

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("SystemTariffs", "onDestroy");
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		this.selectedTariff = (Tariff)this.tariffs.get(position);

		// send the details to the add/edit fragment
		Bundle args = new Bundle();
		args.putLong("arg_system_id", this.system.getRowId());
		args.putString("arg_system_tariff_mode", "EDIT");
		args.putLong("arg_system_tariff_id", this.selectedTariff.getRowId());
		FragmentManager fm = this.getFragmentManager();
		DialogFragment dialog = new TariffEditDialog();
		dialog.setArguments(args);
		dialog.show(fm, "Edit Tariff");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int optionId = menuItem.getItemId();
		int optionIndex = androidx.room.d_2.s(androidx.room.d_2.v(optionId));
        switch (optionIndex) {
        // Add mode passes no tariff id, only the owning system's id.
        case 30:
			Bundle args = new Bundle();
			args.putLong("arg_system_id", this.system.getRowId());
			args.putString("arg_system_tariff_mode", "ADD");
			FragmentManager fm = this.getFragmentManager();
			DialogFragment dialog = new TariffEditDialog();
			dialog.setArguments(args);
			dialog.show(fm, "Add Tariff");

            return true;
        default:
            break;
        }

        return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
        Log.i("SystemTariffs", "onResume");

        // Reloads each time the screen returns, so changes made in the dialogs appear.
        this.loadTariffs();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Bundle extras = getIntent().getExtras();

		try {
			// A missing extra or a failed lookup is logged and ends the activity.
			this.system = this.app.getStatsCache().getOrCreateByName(extras.getString("systemId"));
			this.setTitle(this.system.getDisplayName() + " Tariffs");
		} catch (Exception ex) {
            Log.e("SystemTariffs", "onStart Exception", ex);
			finish();
		}
	}

}
