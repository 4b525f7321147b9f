/*
 * Adds a team from the search screen as a DBSystem. The key is converted with
 * ExceptionMessages.prefixed("t", ...) at construction. doInBackground saves the system with
 * auto-update on and live data off, builds its ByoScheme, resets history and queues a
 * SystemUpdateWorker job tagged by system ID. onPreExecute locks rotation and shows dialog 2
 * before the work starts, and Search_Activity.onSearchFinished receives null on success or the
 * exception text.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;
import org.joda.time.DateTime;
import util.ExceptionMessages;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

public class SearchTeamTask extends OrientationLockTask
{
    final Search_Activity owner;
    private final String teamKey;
    
    public SearchTeamTask(Search_Activity owner, Activity activity, String teamKey)
    {
	super(activity);
	this.owner = owner;
	// The key is converted once here, and the final field keeps every later step on that same
	// value.
	this.teamKey = ExceptionMessages.prefixed("t", teamKey);
    }

    @Override
    public ProgressDialog createDialog()
    {
	return (activity != null) ? ((Search_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((Search_Activity) activity).onSearchFinished(message);
    }

    @Override
    protected void onPreExecute()
    {
	// Dialog 2, as for SearchSystemLoadTask, so onSearchFinished opens the added team's detail.
	this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	this.activity.showDialog(2);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    // Teams use no master key and there is no retry, so any failure goes to the outer catch.
	    DBSystem system = new DBSystem(owner.appManager, this.teamKey, "", true, false, true);
	    system.setAutoUpdate(true);
	    system.setNoLiveData(true);
	    system.save();
	    
	    new ByoScheme(owner.appManager, system);
	    system.resetHistory(this);

            androidx.work.Data.Builder data = new androidx.work.Data.Builder();
            data.putString("ARG_SYSTEM_ID_STRING", system.getSystemId());
            data.putBoolean("ARG_DELETE_BOOL", true);
            data.putBoolean("ARG_FORCE_BOOL", true);
            data.putLong("ARG_DATE_MILLIS_LONG", (new DateTime()).getMillis());
            // Requests 20 days from now with delete and force set, the same inputs as the system
            // load task.
            data.putInt("ARG_DAYS_INT", 20);
            WorkRequest loadwork = new OneTimeWorkRequest.Builder(SystemUpdateWorker.class)
                .addTag("SystemUpdate_for_" + system.getSystemId())
                .setInputData(data.build())
                .build();
            androidx.work.WorkManager.getInstance(owner.appContext)
                .enqueue(loadwork);
	    
	    try {
	      Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	    message = null;
	} catch (Exception e) {
	    message = (e.getMessage() != null) ? e.getMessage() : e.toString();
	}
        return null;
    }

}
