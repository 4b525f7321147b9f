/*
 * Lets the user pick a live feed type and add a feed, closing the screen on success. The spinner
 * shows the labels of one string array, typeValues holds a second array from resources, and
 * selectedType starts at 0, the first entry. OK and Cancel share one listener. A LiveFeedAddTask
 * reports through showAddResult and is kept across configuration changes by detaching it here and
 * reattaching it in onCreate.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.ActivityTask;
import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.Activity_base;

public class LiveFeed_Add_Activity extends Activity_base {

    private TextView errorText;
    private ProgressDialog progressDialog;
    /**
     * Set once dialog 1 has been prepared, so showAddResult never dismisses a dialog that was
     * never shown, which would throw.
     */
    private boolean dialogShown;
	Button okButton;
	Button cancelButton;
	String[] typeValues;
	int selectedType;
	LiveFeedAddTask task;	
	private View.OnClickListener clickListener = new AddClickListener(this);
   
	final ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	/**
	 * A non-null message is shown as an error and the screen stays open for another try; null
	 * closes it. Either way the task is dropped, so nothing is retained afterward.
	 */
	final void showAddResult(String message) {
		if (dialogShown) {
			dismissDialog(1);
		}
		if (null != message) {			
			errorText.setText(message);
		} else {
			finish();
		}
		task = null;
	}	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.livefeed_add);	    
        
	    // Initalise screen width 
	    ViewGroup.LayoutParams params = getWindow().getAttributes();
	    // Stretches the window to the full screen width; the cast recovers the WindowManager type
	    // that getAttributes returns.
	    params.width=ViewGroup.LayoutParams.MATCH_PARENT;					
	    getWindow().setAttributes((android.view.WindowManager.LayoutParams) params); 
	    
	    errorText = (TextView)findViewById(R.id.txtErrorText);
	    okButton = (Button)findViewById(R.id.btnOk);
	    cancelButton = (Button)findViewById(R.id.btnCancel);
	    
	    // Set listeners
	    okButton.setOnClickListener(clickListener);
	    cancelButton.setOnClickListener(clickListener);
	    
	    // Setup spinner
	    final Spinner spinner = (Spinner)findViewById(R.id.spLiveFeedType);
	    final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.livefeed_type_strings, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    // Default spinner to first
	    selectedType = 0;
    	typeValues = getResources().getStringArray(R.array.livefeed_type_values);	    
	    spinner.setOnItemSelectedListener(new LiveFeedTypeListener(this));			

	    setTitle("Add Live Feed");
	    
	    // Reattach a task retained across a configuration change
		Object retained = getLastNonConfigurationInstance();
        if (retained instanceof ActivityTask) {
            // The retained task is given the new activity, so its result reaches this instance
            // rather than the destroyed one.
            task = (LiveFeedAddTask)retained;
            task.setActivity(this);
        }        

	    // Always hide the soft keyboard
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 1) {
			// No message is set on this one; it stays up until showAddResult dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
		if (id == 1) {
			dialogShown = true;
		}
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
		Object retained = null;
		if (task != null) {
			task.setActivity((Activity)null);
			retained = task;
		}
        return retained;
    }	
	
}
