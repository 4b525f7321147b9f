/*
 * Shows one system found by a search, before it has been added, as a titled list of name and value
 * rows, and offers to add it. onCreate rebuilds a SystemSearchItem from the "searchSystemDataRow"
 * intent extra, fills the name-value fragment and disables Add when the item reports it is already
 * added. A task kept across a configuration change is given this activity again. Dialog 1 is a
 * non-cancellable progress bar that callers reach through getProgressDialog, and onPrepareDialog
 * records its id so showSystemAddResult closes it only after it was shown.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.base.ActivityLauncher;
import au.id.mcdonalds.ixlavia.search.SystemSearchItem;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.Name_Value_List_Fragment;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.NameValueItem;

import java.util.ArrayList;
import java.util.List;

public class SystemSearchDetail_Activity extends FragmentActivity_base implements ActivityLauncher {

	SystemSearchItem searchResult;
	Button closeButton;
	Button addButton;
	private TextView errorText;
	private ProgressDialog progressDialog;
	private int currentDialogId;
	private View.OnClickListener clickListener = new DetailClickListener(this);
	ActivityTask task;			
	
	/**
	 * onCreate reads this before anything else, so a subclass can swap the layout. The map
	 * subclass returns its own layout here, and that layout must still hold every view id looked
	 * up in onCreate.
	 */
	int getLayoutId() {
		return R.layout.system_search_detail;
	}

	@Override
	public final void launch(Class child, Bundle args) {}
	
	/**
	 * Receives the outcome of the add. A non-null message stays on screen as an error and the
	 * activity stays open; null counts as success, so a toast is shown and the screen closes.
	 */
	final void showSystemAddResult(String message) {		
		// dismissDialog throws if dialog 1 was never shown, so the id recorded in onPrepareDialog
		// guards the call.
		if (1 == currentDialogId) {
			dismissDialog(1);
		}
		if (null != message) {
			errorText.setText(message);
		} else {
			errorText.setText("");
			Toast.makeText(SystemSearchDetail_Activity.this, getString(R.string.system_added), Toast.LENGTH_LONG).show();  
			finish();
		}				
	}
	
	final ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
	    super.onCreate(savedInstanceState);  
	    setContentView(getLayoutId());
	    
	    // Initalise screen width
	    ViewGroup.LayoutParams params = getWindow().getAttributes();
	    // Stretches the window to the full screen width. The cast is needed because getAttributes
	    // returns WindowManager.LayoutParams, held here as its ViewGroup parent type.
	    params.width=ViewGroup.LayoutParams.MATCH_PARENT;					
	    getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 

	    errorText = (TextView)findViewById(R.id.txtErrorText);
	    closeButton = (Button)findViewById(R.id.btClose);
	    addButton = (Button)findViewById(R.id.btAdd);
	    
	    // Set listeners
	    closeButton.setOnClickListener(clickListener);
	    addButton.setOnClickListener(clickListener);	    
    	    
	    // Set data
	    final Bundle extras = getIntent().getExtras();
		// The extra holds the raw search data row; SystemSearchItem parses name, position, brands
		// and the other fields from it.
		final String searchResultText = extras.getString("searchSystemDataRow");		
	    searchResult = new SystemSearchItem(app, searchResultText);	    
	    setTitle(searchResult.getName());
	    
	    // Nine rows in fixed order; each label is a string resource and each value comes straight
	    // from the parsed item.
	    final List<NameValueItem> nameValues = new ArrayList<NameValueItem>();
	    nameValues.add(new NameValueItem(getResources().getString(R.string.orientation_), searchResult.getOrientation()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.size_watts_), searchResult.getSizeWatts()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.location_), searchResult.getLocation()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.panel_brand_), searchResult.getPanelBrand()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.inverter_brand_), searchResult.getInverterBrand()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.latitude_), searchResult.getLatitude()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.longitude_), searchResult.getLongitude()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.outputs_), searchResult.getOutputs()));
	    nameValues.add(new NameValueItem(getResources().getString(R.string.last_output_), searchResult.getLastOutput()));
    
	    // The fragment is declared in the layout, so it already exists after setContentView and
	    // can be found by id.
	    final Name_Value_List_Fragment fragment = (Name_Value_List_Fragment) getSupportFragmentManager().findFragmentById(R.id.name_value_list_fragment);
	    fragment.setNameValues(nameValues);

		// Disable the add button if the result is already added
	    addButton.setEnabled(!searchResult.isAdded());					
		
		// Reattach a task retained across a configuration change
		Object retained = getLastNonConfigurationInstance();
        if (retained instanceof ActivityTask) {
            task = (SystemSearchDetailTask)retained;
            task.setActivity(this);
        }        		

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 1) {
			// onCreateDialog runs once per id and the dialog is then reused, so this field keeps
			// the same instance for later progress updates.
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		currentDialogId = id;
	}
    

}
