/*
 * Adds a team as a DBSystem from the team detail screen. The key is passed through
 * ExceptionMessages.prefixed with "t" at construction. doInBackground saves the system with
 * auto-update on and live and consumption data off, builds its ByoScheme, resets history, and
 * queues a SystemUpdateWorker job with the same inputs as the system tasks.
 * SearchDetailTeam_Activity.showResult gets null on success or the exception text.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;
import org.joda.time.DateTime;
import util.ExceptionMessages;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

public class SearchDetailTeamTask extends OrientationLockTask
{
    final SearchDetailTeam_Activity owner;
    private String teamKey;
    
    public SearchDetailTeamTask(SearchDetailTeam_Activity owner, Activity activity, String teamKey)
    {
	super(activity);
	this.owner = owner;
	// Converted once here, so doInBackground only ever sees the converted key.
	this.teamKey = ExceptionMessages.prefixed("t", teamKey);
    }

    @Override
    public ProgressDialog createDialog()
    {
	return (activity != null) ? ((SearchDetailTeam_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((SearchDetailTeam_Activity) activity).showResult(message);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    // No master key is used and there is no retry, so any failure goes straight to the outer
	    // catch.
	    DBSystem system = new DBSystem(owner.database, teamKey, "", true, false, true);
	    system.setAutoUpdate(true);
	    system.setNoLiveData(true);
	    system.setNoConsumptionData(true);
	    system.save();
	    
	    new ByoScheme(owner.database, system);
	    system.resetHistory(this);
            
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
            androidx.work.WorkManager.getInstance(owner.app)
                .enqueue(loadwork);
	    
	    try {
	      Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	    message = null;
	} catch (Exception e) {
	    // Falls back to toString when the exception has no message, so the activity never receives
	    // null for a failure.
	    message = (e.getMessage() != null) ? e.getMessage() : e.toString();
	}
        return null;
    }
}
