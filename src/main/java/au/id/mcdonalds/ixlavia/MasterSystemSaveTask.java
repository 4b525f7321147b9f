/*
 * Saves the master system ID and key typed into MasterAPIDetail_Activity. doInBackground strips
 * whitespace from both and builds a DBSystem from them. Only if that does not throw does it store
 * both values in the app's shared preferences. The result message then goes to the activity's
 * onTaskFinished.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import app.energy.DBSystem;
import app.view.OrientationLockTask;

public class MasterSystemSaveTask extends OrientationLockTask
{
    final MasterAPIDetail_Activity owner;

    public MasterSystemSaveTask(MasterAPIDetail_Activity owner, Activity activity)
    {
	super(activity);
	this.owner = owner;
    }

    @Override
    public ProgressDialog createDialog()
    {
	return (activity != null) ? ((MasterAPIDetail_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((MasterAPIDetail_Activity) activity).onTaskFinished(message);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    String systemId = owner.systemIdText.getText().toString();
	    // Every whitespace character is removed, not just those at the ends: " 12 34 " becomes
	    // "1234"; the key is treated the same way.
	    systemId = systemId.replaceAll("\\s", "");
	    String systemKey = owner.systemKeyText.getText().toString();
	    systemKey = systemKey.replaceAll("\\s", "");
		// The object is not kept. If construction throws, the preferences below are left
		// unchanged.
		new DBSystem(owner.repository, systemId, systemKey, false);
		
	    // Also write to global config...
                SharedPreferences.Editor editor = owner.app.preferences.edit();
		editor.putString("prefGlobal_MasterSystemId", systemId);
		editor.putString("prefGlobal_MasterSystemKey", systemKey);
		editor.apply();
		
	    try {
	      Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	    // null tells showResult the save worked; a failure instead leaves "Exception... " followed
	    // by the exception message.
	    message = null;
	} catch (Exception e) {
	    message = "Exception... " + e.getMessage();
	    e.printStackTrace();
	}
        return null;
    }
}
