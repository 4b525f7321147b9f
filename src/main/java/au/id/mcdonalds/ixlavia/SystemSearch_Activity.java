/*
 * Runs a system search and lists the results, letting the user open a result or add it from a
 * long-press menu. A search or add task reports back through showSearchResult, which shows an
 * error or the results and closes the progress dialog that onPrepareDialog last recorded. A
 * running task survives a configuration change: onRetainNonConfigurationInstance detaches and
 * returns it, and onCreate reattaches it. The id of a system being added is kept in the saved
 * state, so once the add succeeds its detail screen can still be opened.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import au.id.mcdonalds.ixlavia.base.ListActivity_base;
import au.id.mcdonalds.ixlavia.search.SystemSearchItem;

import java.util.ArrayList;
import java.util.List;

public class SystemSearch_Activity extends ListActivity_base {

	private TextView errorText;
	TextView searchText;
	TextView searchLabel;
	Spinner searchTypeSpinner;
	Button goButton;	
	private ProgressDialog progressDialog;
	/**
	 * Holds SystemSearchItem objects. List and menu positions index straight into it, so it must
	 * be the same list the adapter shows.
	 */
	List results;
	private SystemSearchItem selectedResult;
	/**
	 * Set when an add starts, so showSearchResult can open that system once the add succeeds. It
	 * is saved and restored across recreation, unlike selectedResult.
	 */
	private String addSystemId;
	/**
	 * Id of the last dialog prepared. showSearchResult uses it to tell whether a search (1) or an
	 * add (2) just ended.
	 */
	private int dialogId;
	private SearchResultAdapter adapter;
	private View.OnClickListener goClickListener = new SearchClickListener(this);
	ActivityTask task;	
		
	final ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	/**
	 * Called when a search or add task ends. A non-null message is shown and the list is left as
	 * it was. Null shows results. Dialog 1 belongs to the search and dialog 2 to adding; after
	 * dialog 2 with no message the detail of the added system is opened.
	 */
	final void showSearchResult(String message) {
		if (null != message) {			
			errorText.setText(message);
		} else {
	    	errorText.setText("");
	    	// Shows whatever the results field holds at this point. The adapter is set again so
	    	// the list redraws.
	    	adapter.setItems(results);
	    	setListAdapter(adapter);
		}
		if (1 == dialogId) {
			dismissDialog(1);
		} else if (2 == dialogId) {
			dismissDialog(2);
			// Only a successful add opens the detail screen, using addSystemId because it survives
			// recreation.
			if (null == message) {
				final Bundle bundle = new Bundle();
				bundle.putString("systemId", addSystemId);
				final Intent searchDetailIntent = new Intent(app, SystemDetail_Activity_withMap.class);
				searchDetailIntent.putExtras(bundle);	
	    		startActivity(searchDetailIntent);
			}
		} 
		// With the task cleared, a later configuration change retains nothing.
		task = null;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
         
		boolean handled;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
		// The menu's position indexes results directly, which relies on the adapter holding the
		// same list.
		selectedResult = (SystemSearchItem)results.get(info.position);
		 
        if (item.getItemId() == R.id.systemAdd) {
			// An item already added is refused with a toast instead of starting a second add.
			if (selectedResult.isAdded()) {
				Toast.makeText(this, "System already added", Toast.LENGTH_LONG).show();
			} else {
		    	addSystemId = selectedResult.getSystemId();
		    	task = new AddSystemTask(this, this, selectedResult.getSystemId());
		    	task.execute(new Uri[0]);
			}
        	handled = true;
        	
        } else if (item.getItemId() == R.id.systemDetail) {  
    		final Bundle bundle = new Bundle();
    		Intent searchDetailIntent;
			// Added systems open the full detail screen by system id. The others open the search
			// detail screen with the raw data row, which that screen parses itself.
			// onListItemClick makes the same choice.
			if (selectedResult.isAdded()) {
		        app.trackEvent(tracker, "Action", "SystemDetail");
				bundle.putString("systemId", selectedResult.getSystemId());
	    		searchDetailIntent = new Intent(app, SystemDetail_Activity_withMap.class);
			} else {
		        app.trackEvent(tracker, "Action", "SearchSystemDetail");
				bundle.putString("searchSystemDataRow", selectedResult.getDataRow());
	    		searchDetailIntent = new Intent(app, SystemSearchDetail_Activity_withMap.class);
			}
			searchDetailIntent.putExtras(bundle);	
			startActivity(searchDetailIntent);	        	
        	handled = true;
        	
        } else {
         
        	handled = super.onContextItemSelected(item);
         
        }
         
        return handled;
        
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.system_search);
	    registerForContextMenu(getListView());
		
		// An empty master system id, which is also the default when unset, sends the user to set
		// it first. finish() does not return from onCreate, so the rest of the setup still runs.
		final String masterSystemId = prefs.getString("prefGlobal_MasterSystemId", "");
		if (0 == masterSystemId.length()) {  
			Toast.makeText(SystemSearch_Activity.this, "Please set your master API detail first", Toast.LENGTH_LONG).show();
	    	final Intent searchDetailIntent = new Intent(app, MasterAPIDetail_Activity.class);
	    	startActivity(searchDetailIntent);
	    	finish();
		}		
		
	    errorText = (TextView)findViewById(R.id.txtErrorText);
	    searchText = (TextView)findViewById(R.id.txtSearchString);
	    searchLabel = (TextView)findViewById(R.id.lblSearchString);
	    searchTypeSpinner = (Spinner)findViewById(R.id.spSearchType);

	    final ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this, R.array.search_type_enum, android.R.layout.simple_spinner_item);
	    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    searchTypeSpinner.setAdapter(typeAdapter);
	    
	    goButton = (Button)findViewById(R.id.btnGo);
	    goButton.setOnClickListener(goClickListener);
	    
	    searchTypeSpinner.setOnItemSelectedListener(new SearchTypeListener(this));	
		
		// Restores the pending add id, so a task reattached below can still open the right detail
		// screen.
		if (null != savedInstanceState) {
			addSystemId = savedInstanceState.getString("addSystemId");
		}
		// Reattach a task retained across a configuration change
		Object retained = getLastNonConfigurationInstance();
        // Either kind of task may have been retained. Each is given the new activity, so its
        // result reaches this instance.
        if (retained instanceof SystemSearchTask) {
            task = (SystemSearchTask)retained;
            task.setActivity(this);
        }       
		
        if (retained instanceof AddSystemTask) {
            task = (AddSystemTask)retained;
            task.setActivity(this);
        }			
		
		// A fresh empty list is shown on every creation, so results listed before a configuration
		// change are not kept.
		adapter = new SearchResultAdapter(this);
		results = new ArrayList();
    	adapter.setItems(results);
    	setListAdapter(adapter);
        
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.systemsearch_listview_context_menu, menu);
    }	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Id 1 is the indeterminate search spinner and id 2 is the horizontal bar used while
		// adding. The user cannot cancel either one.
		if (id == 1) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.searching) + "...");
			progressDialog.setCancelable(false);
			dialog = progressDialog;
        } else if (id == 2) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.fetching_daily_data) + "...");
			progressDialog.setCancelable(false);
			dialog = progressDialog;        				
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		selectedResult = (SystemSearchItem)results.get(position);

		final Bundle bundle = new Bundle();
		Intent searchDetailIntent;
		if (selectedResult.isAdded()) {
	        app.trackEvent(tracker, "Action", "SystemDetail");
			bundle.putString("systemId", selectedResult.getSystemId());
    		searchDetailIntent = new Intent(app, SystemDetail_Activity_withMap.class);
		} else {
	        app.trackEvent(tracker, "Action", "SearchSystemDetail");
			bundle.putString("searchSystemDataRow", selectedResult.getDataRow());
    		searchDetailIntent = new Intent(app, SystemSearchDetail_Activity_withMap.class);
		}
		searchDetailIntent.putExtras(bundle);	
		startActivity(searchDetailIntent);	   
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("addSystemId", addSystemId);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		dialogId = id;
	}	

    @Override
    public Object onRetainNonConfigurationInstance() {
		Object retained = null;
		// The task is detached from the activity being destroyed before it is handed over;
		// onCreate of the new instance attaches it again.
		if (task != null) {
			task.setActivity((Activity)null);
			retained = task;
		}
        return retained;
    }

}
