/*
 * Edits the name and app token of one stored live feed, loaded as a LiveFeedRow by the
 * "arg_livefeed_id" intent extra (0 when absent). OK and Cancel share one listener. An
 * EfergyConfigTask reports through showValidationResult, which shows an error or closes the
 * screen. While it runs, dialog 1 shows a spinner. The task survives a configuration change
 * because it is detached here and reattached in onCreate.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.R;
import au.id.mcdonalds.ixlavia.base.Activity_base;
import au.id.mcdonalds.ixlavia.database.LiveFeedRow;

public class LiveFeed_Config_Efergy_Activity extends Activity_base {

	LiveFeedRow feed;
	private TextView errorText;
	private ProgressDialog progressDialog;
	/**
	 * Set when dialog 1 is prepared, so showValidationResult dismisses only a dialog that was
	 * shown.
	 */
	private boolean dialogShown;
	TextView nameText;
	TextView tokenText;	
	Button okButton;
	Button cancelButton;
	private View.OnClickListener clickListener = new EfergyClickListener(this);
	EfergyConfigTask task;	
	String savedName;
	String savedToken;	
	
	final ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	final void showValidationResult(String message) {
		if (dialogShown) {
			dismissDialog(1);
		}
		if (null != message) {			
			errorText.setText(message);
		} else {
            finish();
		}
		// With the task cleared, a later configuration change retains nothing.
		task = null;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livefeed_config_efergy);	          
        
        final Intent intent = getIntent();
        final long liveFeedId = intent.getLongExtra("arg_livefeed_id", 0);        
        feed = new LiveFeedRow(database, liveFeedId);        

        errorText = (TextView)findViewById(R.id.tvErrorText);
        nameText = (TextView)findViewById(R.id.etFeedName);
        tokenText = (TextView)findViewById(R.id.etAppToken);
        okButton = (Button)findViewById(R.id.btnOk);
        cancelButton = (Button)findViewById(R.id.btnCancel);        
        
        // Set listeners
	    okButton.setOnClickListener(clickListener);
	    cancelButton.setOnClickListener(clickListener);
	    
	    setTitle("Efergy Configuration");
	    
		// The fields start with the values stored for this feed.
		nameText.setText(feed.getName());
	    tokenText.setText(feed.getAppToken());
	    
	    // Take back a validation task kept across a configuration change.
	    task = (EfergyConfigTask)getLastNonConfigurationInstance();
	    if (task != null) {
	    	task.setActivity(this);
	    }
	       
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 1) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.validating) + "...");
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
		// Detaching first stops the task from reporting to the activity being destroyed until
		// onCreate reattaches it.
		if (task != null) {
			task.setActivity((Activity)null);
			retained = task;
		}
        return retained;
    }
    
}
