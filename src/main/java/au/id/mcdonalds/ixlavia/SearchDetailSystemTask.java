/*
 * Adds a system found in a search. doInBackground creates and saves a DBSystem with auto-update,
 * first with the stored master key and, if that throws, again with an empty key. It then builds
 * the system's ByoScheme, resets its history and queues a one-off SystemUpdateWorker job. The
 * outcome goes to SearchDetailSystem_Activity.showResult: null on success, otherwise the exception
 * text.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;
import org.joda.time.DateTime;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

public class SearchDetailSystemTask extends OrientationLockTask
{
    final SearchDetailSystem_Activity owner;
    private String systemId;
    
    public SearchDetailSystemTask(SearchDetailSystem_Activity owner, Activity activity, String systemId)
    {
	super(activity);
	this.owner = owner;
	this.systemId = systemId;
    }

    @Override
    public ProgressDialog createDialog()
    {
	return (activity != null) ? ((SearchDetailSystem_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((SearchDetailSystem_Activity) activity).showResult(message);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    DBSystem system;
	    try {
	      // This is the same preference key that MasterSystemSaveTask writes. A missing entry
	      // yields "", and the first attempt still runs with it.
	      String masterKey = owner.app.preferences.getString("prefGlobal_MasterSystemKey", "");
	      system = new DBSystem(owner.database, systemId, masterKey == null ? "" : masterKey);
	      system.setAutoUpdate(true);
	      system.save();
	    } catch (Exception e) {
	      // Any exception from the first build or save leads to one retry with an empty key; if
	      // the retry throws, the outer catch reports it.
	      Log.i(owner.logTag, "doInBackground", e);
	      Log.i(owner.logTag, "Trying without Master Key...");
	      // Try again without master system.
	      system = new DBSystem(owner.database, systemId, "");
	      system.setAutoUpdate(true);
	      system.save();
	    }

	    new ByoScheme(owner.database, system);
	    system.resetHistory(this);
            
            // The worker input is the saved system's ID, delete and force both true, the current
            // time in milliseconds, and 20 days. The tag is "SystemUpdate_for_" plus the ID, e.g.
            // "SystemUpdate_for_1234", so the job can be looked up per system.
            androidx.work.Data.Builder data = new androidx.work.Data.Builder();
            data.putString("ARG_SYSTEM_ID_STRING", system.getSystemId());
            data.putBoolean("ARG_DELETE_BOOL", true);
            data.putBoolean("ARG_FORCE_BOOL", true);
            data.putLong("ARG_DATE_MILLIS_LONG", (new DateTime()).getMillis());
            data.putInt("ARG_DAYS_INT", 20);
            WorkRequest loadwork = new OneTimeWorkRequest.Builder(SystemUpdateWorker.class)
                .addTag("SystemUpdate_for_" + system.getSystemId())
                .setInputData(data.build())
                .build();
            // enqueue only schedules the job and doInBackground does not wait for it, so the
            // update may still be pending when this task reports.
            androidx.work.WorkManager.getInstance(owner.app)
                .enqueue(loadwork);

	    // Waits one second before reporting; an interrupt just ends the wait early.
	    try {
	      Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	    message = null;
	} catch (Exception e) {
	    // On failure the exception's own message is shown, or the exception itself if it has none.
	    message = (e.getMessage() != null) ? e.getMessage() : e.toString();
	}
        return null;
    }
}
