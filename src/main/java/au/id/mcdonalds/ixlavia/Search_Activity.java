/*
 * Lets the user run a search, lists the IxlaViaEntry results, and opens or adds the chosen system
 * or team. Tapping a row, or choosing Detail from the context menu, routes by entry type and by
 * whether the entry already exists in the database. Stored entries open their detail screens by
 * id, while the rest pass their raw source row to a search-detail screen. Adding an entry starts a
 * background task held in backgroundTask; onSearchFinished uses the dialog id recorded in
 * onPrepareDialog to pick which dialog to dismiss and whether to open the entry. On a
 * configuration change the task and selectedResult are handed to the next instance and reattached.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.d_2;
import app.ixlavia.api.IxlaViaEntry;
import app.view.OrientationLockTask;

import au.id.mcdonalds.ixlavia.base.ListActivity_base;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class Search_Activity extends ListActivity_base {

	/**
	 * The running task, or null; only a non-null task is handed to the next instance on a
	 * configuration change.
	 */
	OrientationLockTask backgroundTask;

	private TextView errorTextView;
	TextView searchStringView;
	TextView searchLabelView;
	Spinner searchTypeSpinner;

	private final View.OnClickListener goClickListener = new ActivityClickListener(this);;

	/**
	 * Raw list shared with the adapter; positions from onListItemClick and the context menu index
	 * straight into it, so it must match the adapter's rows.
	 */
	List results;
	private SystemSearchAdapter resultAdapter;
	Button goButton;
	/**
	 * Entry last tapped or long-pressed; onSearchFinished reads it to open the loaded entry, which
	 * is why it is retained across rotation along with the task.
	 */
	private IxlaViaEntry selectedResult;

	private ProgressDialog progressDialog;
	ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	private int currentDialogId;


	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Remembers which progress dialog was prepared last (1 searching, 2 fetching daily data)
		// so onSearchFinished dismisses that one; it stays 0 until a dialog is prepared.
		currentDialogId = id;
	}

	void onSearchFinished(String errorMessage)
	{

		// hide progress dialog
		if(1 == currentDialogId)
			dismissDialog(1);
		else if(2 == currentDialogId)
			dismissDialog(2);

		// On error the list already shown stays in place and only a toast appears.
		if(errorMessage != null)
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		else
		{
			// success
			errorTextView.setText("");
			// Rebinding the adapter refreshes the screen with whatever list is in results at this
			// moment.
			resultAdapter.setItems(results);
			setListAdapter(resultAdapter);

			// if the system loading task is finished, then show detail
			if(2 == currentDialogId)
			{
				Bundle bundle = new Bundle();
				Intent detailIntent;
				// A team is stored as "t" + id and has its own detail screen.
				if (d_2.r(1, selectedResult.getType())) {
					bundle.putString("systemId", selectedResult.getSystemId());
					detailIntent = new Intent(appContext, SystemDetail_Activity_withMap.class);
				} else {
					bundle.putString("systemId", "t"+selectedResult.getSystemId());
					detailIntent = new Intent(appContext, TeamDetail_Activity.class);
				}
				detailIntent.putExtras(bundle);
				this.startActivity(detailIntent);
			}

		}

		// Clearing the task means a later rotation retains nothing.
		backgroundTask = null;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The context-menu position indexes results directly, just as a row click does.
        selectedResult = (IxlaViaEntry) results.get(info.position);

		if (item.getItemId() == R.id.systemAdd)
		{
			IxlaViaEntry result = selectedResult;
			// An entry already in the database is not added a second time; the user only gets a
			// toast.
			if (result.existsInDatabase()) {
				Toast.makeText(this, "Already added", Toast.LENGTH_LONG).show();
			} else {
                if(d_2.r(1, result.getType())) {
                    // add the system
                    SearchSystemLoadTask sstask = new SearchSystemLoadTask(this, this, result.getSystemId());
                    // Kept in backgroundTask so onRetainNonConfigurationInstance can hand it to
                    // the next instance if the screen rotates mid-load.
                    backgroundTask = sstask;
                    sstask.execute();
                } else {
                    // add the team
                    SearchTeamTask sttask = new SearchTeamTask(this, this, result.getSystemId());
                    backgroundTask = sttask;
                    sttask.execute();
                }
			}
			// The Add item counts as handled whether or not a task was started.
			return true;
		}

		if (item.getItemId() == R.id.systemDetail) {
			// go to Detail
			// start system detail activity
			Bundle bundle = new Bundle();
            Intent detailIntent = null;
            IxlaViaEntry result = selectedResult;
            // Same routing as onListItemClick: stored entries open by id, with teams given the "t"
            // prefix, and unstored ones pass getSource() as arg_search_datarow to a search-detail
            // screen.
            if(d_2.r(1, result.getType())){
                if(result.existsInDatabase()) {
                    bundle.putString("systemId", result.getSystemId());
                    detailIntent = new Intent(appContext, SystemDetail_Activity_withMap.class);
                } else {
                    bundle.putString("arg_search_datarow", result.getSource());
                    detailIntent = new Intent(appContext, SearchDetailSystem_Activity_withMap.class);
                }
            } else {
                if(result.existsInDatabase()) {
                    bundle.putString("systemId", "t"+result.getSystemId());
                    detailIntent = new Intent(appContext, TeamDetail_Activity.class);
                } else {
                    bundle.putString("arg_search_datarow", result.getSource());
                    detailIntent = new Intent(appContext, SearchDetailTeam_Activity.class);
                }
            }
			detailIntent.putExtras(bundle);
			this.startActivity(detailIntent);

			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		// Both cases overwrite progressDialog, so getProgressDialog returns whichever was created
		// last; neither can be cancelled by the user, so each stays until dismissDialog is called.
		switch (id)
		{
		case 1:
			{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.searching)+"...");
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			}
		break;
		case 2:
			{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.fetching_daily_data)+"...");
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			}
		break;
		default:
			dialog = super.onCreateDialog(id);
		break;

		}

		return dialog;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_search);
        registerForContextMenu(getListView());

        // A null or empty master system id sends the user to MasterAPIDetail_Activity and closes
        // this screen; finish() does not end this method, so the views below are still set up.
        String recentMasterSystemId = appContext.preferences.getString("prefGlobal_MasterSystemId", "");
        if(recentMasterSystemId == null) recentMasterSystemId = "";
        if (recentMasterSystemId.length() == 0)
        {
            Toast.makeText(this, "Please set your master API detail first", Toast.LENGTH_LONG).show();
            startActivity(new Intent(appContext, MasterAPIDetail_Activity.class));
            finish();
        }

		errorTextView = (TextView) findViewById(R.id.txtErrorText);

		searchStringView = (TextView) findViewById(R.id.txtSearchString);
		searchLabelView = (TextView) findViewById(R.id.lblSearchString);
		searchTypeSpinner = (Spinner) findViewById(R.id.spSearchType);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.search_type_enum, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchTypeSpinner.setAdapter(adapter);

		goButton = (Button) findViewById(R.id.btnGo);
		goButton.setOnClickListener(goClickListener);
		searchTypeSpinner.setOnItemSelectedListener(new SelectionListener(this));

		// Here's how you can get the custom Object you passed to retain below
		// from onRetainNonConfigurationInstance()
		Object retainedObject = getLastNonConfigurationInstance();
		// A retained Object[] holds {task, selectedResult} as built in
		// onRetainNonConfigurationInstance; unpacking it leaves retainedObject as the task for the
		// type checks that follow.
		if (retainedObject instanceof Object[])
		{
			Object[] retained = (Object[]) retainedObject;
			retainedObject = retained[0];
			selectedResult = (IxlaViaEntry) retained[1];
		}
		// Reattach a task handed over by the previous instance so its callbacks reach this one.
		if (retainedObject instanceof SystemSearchTask)
		{
			SystemSearchTask sstask = (SystemSearchTask) retainedObject;
			backgroundTask = sstask;
			sstask.attach(this);
		}
		if (retainedObject instanceof SearchSystemLoadTask)
		{
			SearchSystemLoadTask sstask = (SearchSystemLoadTask) retainedObject;
			backgroundTask = sstask;
			sstask.attach(this);
		}
		if (retainedObject instanceof SearchTeamTask)
		{
			SearchTeamTask sttask = (SearchTeamTask) retainedObject;
			backgroundTask = sttask;
			sttask.attach(this);
		}

		// A fresh empty list on every creation, so rows shown before a rotation are not carried
		// over.
		resultAdapter = new SystemSearchAdapter(this);
		results = new ArrayList();
		resultAdapter.setItems(results);
		setListAdapter(resultAdapter);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.systemsearch_listview_context_menu, menu);

    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
        // A tapped row also becomes selectedResult, which is what gets retained across a
        // configuration change.
        IxlaViaEntry result = (IxlaViaEntry) results.get(position);
        selectedResult = result;

		Bundle bundle = new Bundle();
		Intent detailIntent = null;
        if(d_2.r(1, result.getType())){
            if(result.existsInDatabase()) {
                bundle.putString("systemId", result.getSystemId());
                detailIntent = new Intent(appContext, SystemDetail_Activity_withMap.class);
            } else {
                bundle.putString("arg_search_datarow", result.getSource());
                detailIntent = new Intent(appContext, SearchDetailSystem_Activity_withMap.class);
            }
        } else {
            if(result.existsInDatabase()) {
                bundle.putString("systemId", "t"+result.getSystemId());
                detailIntent = new Intent(appContext, TeamDetail_Activity.class);
            } else {
                bundle.putString("arg_search_datarow", result.getSource());
                detailIntent = new Intent(appContext, SearchDetailTeam_Activity.class);
            }
        }
        detailIntent.putExtras(bundle);
		this.startActivity(detailIntent);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Detaching stops the old instance from receiving callbacks; the new instance reattaches
		// the task in onCreate.
		if (backgroundTask == null) return null;
		backgroundTask.attach(null);
		return (new Object[] { backgroundTask, selectedResult });
	}
}
