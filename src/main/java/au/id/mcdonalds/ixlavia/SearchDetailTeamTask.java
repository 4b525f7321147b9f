package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;

import app.byo.ByoScheme;
import app.energy.DBSystem;
import app.view.OrientationLockTask;
import util.ExceptionMessages;

/**
 * Adds a team as a system record with live and consumption data switched off, resets its history
 * and queues a data load for it.
 */
public class SearchDetailTeamTask extends OrientationLockTask
{
    final SearchDetailTeam_Activity owner;
    private String teamKey;
    
    public SearchDetailTeamTask(SearchDetailTeam_Activity owner, Activity activity, String teamKey)
    {
	super(activity);
	this.owner = owner;
	// The team key is passed through ExceptionMessages.prefixed with "t" before it is used as the
	// system id.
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
	    // There is no master-key retry here: the key is always empty, and any failure goes
	    // straight to the outer catch.
	    DBSystem system = new DBSystem(owner.database, teamKey, "", true, false, true);
	    system.setAutoUpdate(true);
	    system.setNoLiveData(true);
	    system.setNoConsumptionData(true);
	    system.save();
	    
	    new ByoScheme(owner.database, system);
	    system.resetHistory(this);
            
            SearchDetailSystemTask.queueLoad(system, owner.app);
	    
	    try {
	      Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    }
	    // A null message reports success; the catch below replaces it with the exception text.
	    message = null;
	} catch (Exception e) {
	    message = e.getMessage();
	}
        return null;
    }
}
