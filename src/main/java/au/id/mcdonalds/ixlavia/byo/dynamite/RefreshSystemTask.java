/*
 * Resets a system's history in the background while the activity's orientation is locked, showing
 * the activity's own progress dialog. The dialog is dismissed when the result is shown, and a
 * failure calls showResult directly with the exception's message.
 */
package au.id.mcdonalds.ixlavia.byo.dynamite;

import app.energy.DBSystem;
import app.view.OrientationLockTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;

public class RefreshSystemTask extends OrientationLockTask {
	
	/**
	 * Used only for its log tag when a reset fails.
	 */
	final Dynamite_Activity_base activityBase;
	private final DBSystem system;
	
	public RefreshSystemTask(Dynamite_Activity_base byoActivityBase, Activity activity, DBSystem system) {
		super(activity);
		this.activityBase = byoActivityBase;
		this.system = system;
	}
	
	@Override
    public ProgressDialog createDialog() {
    	// The activity must be a Dynamite_Activity_base; its dialog is null until that activity
    	// has created dialog id 1.
    	if (activity != null) {
    		Dynamite_Activity_base da = (Dynamite_Activity_base)activity;
			return da.progressDialog;
    	} else
    		return null;
    }

	@Override
    protected void showResult(String error) {
		if (activity != null) {
			Dynamite_Activity_base da = (Dynamite_Activity_base)activity;
			da.dismissProgressDialog();
		}
    }
	
 
	@Override
	protected String doInBackground(Uri... urls) {
	    	try {
	    		// resetHistory is handed this task.
	    		system.resetHistory(this);
	    		// On success message is null. On failure the message is kept and the dialog is
	    		// dismissed from here.
	    		message = null;
	    	} catch (Exception e) {
	    		message = e.getMessage();
	    		Log.e(activityBase.logTag, "doInBackground", e);
	    		showResult(message);
	    	}
		return null;
	} 

}
