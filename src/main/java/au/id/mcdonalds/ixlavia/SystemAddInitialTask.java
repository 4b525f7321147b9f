package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.workmanager.SystemUpdateWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import org.joda.time.DateTime;

/**
 * Adds the first system from SystemAddInitial_Activity: the sample system picked in the spinner,
 * or else the system id and key typed in. Like the search tasks it saves the system with auto
 * update on, builds its scheme, resets its history and queues a 20-day load.
 */
public class SystemAddInitialTask extends OrientationLockTask
{
    final SystemAddInitial_Activity owner;

    public SystemAddInitialTask(SystemAddInitial_Activity owner, Activity activity)
    {
	super(activity);
	this.owner = owner;
    }

    @Override
    public ProgressDialog createDialog()
    {
	return (activity != null) ? ((SystemAddInitial_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((SystemAddInitial_Activity) activity).onAddFinished(message);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    DBSystem system;
	    // "0" is the spinner's "None" entry.
	    if (!"0".equals(owner.sampleSystemId)) {
	      system = new DBSystem(owner.appManager, owner.sampleSystemId, "", true, true, false);
	    } else {
	      // Whitespace is removed, as for the master id and key.
	      String systemId = owner.systemIdView.getText().toString().replaceAll("\\s", "");
	      String systemKey = owner.systemKeyView.getText().toString().replaceAll("\\s", "");
	      system = new DBSystem(owner.appManager, systemId, systemKey);
	    }
	    system.setAutoUpdate(true);
	    system.save();

	    new ByoScheme(owner.appManager, system);
	    system.resetHistory(this);

            androidx.work.Data.Builder data = new androidx.work.Data.Builder();
            // Worker input: system id, current time in milliseconds, 20 days, delete and force set.
            data.putString("ARG_SYSTEM_ID_STRING", system.getSystemId());
            data.putBoolean("ARG_DELETE_BOOL", true);
            data.putBoolean("ARG_FORCE_BOOL", true);
            data.putLong("ARG_DATE_MILLIS_LONG", (new DateTime()).getMillis());
            data.putInt("ARG_DAYS_INT", 20);
            WorkRequest loadwork = new OneTimeWorkRequest.Builder(SystemUpdateWorker.class)
                .addTag("SystemUpdate_for_" + system.getSystemId())
                .setInputData(data.build())
                .build();
            androidx.work.WorkManager.getInstance(owner.appContext)
                .enqueue(loadwork);

	    // A null message reports success to onAddFinished.
	    message = null;
	} catch (Exception e) {
	    // The service's refusal (e.g. a wrong key) comes as the exception's message.
	    message = (e.getMessage() != null) ? e.getMessage() : e.toString();
	}
        return null;
    }
}
