/*
 * Copies SystemEdit_Activity's form into the owner's DBSystem inside doInBackground and saves it,
 * leaving the outcome in message for showResult, which passes it to the activity's onSaveComplete.
 * createDialog borrows the activity's progress dialog, and both it and showResult do nothing while
 * no activity is attached.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import app.energy.DBSystem;
import app.view.OrientationLockTask;

/**
 * Saves SystemEdit_Activity's form into the system row. The key field is empty when "use master"
 * is checked, which stores an empty key (the master key is then used).
 */
public class SystemEditSaveTask extends OrientationLockTask
{
    final SystemEdit_Activity owner;

    public SystemEditSaveTask(SystemEdit_Activity owner, Activity activity)
    {
	super(activity);
	this.owner = owner;
    }

    @Override
    public ProgressDialog createDialog()
    {
	// Returns null while no activity is attached, so no dialog is shown then.
	return (activity != null) ? ((SystemEdit_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((SystemEdit_Activity) activity).onSaveComplete(message);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    DBSystem system = owner.system;
	    system.putValue("customName", owner.customNameText.getText().toString());
	    // Whitespace anywhere in the key is stripped, so "ab c" is stored as "abc".
	    system.putValue("key", owner.systemKeyText.getText().toString().replaceAll("\\s", ""));
	    system.putValue("FIELD_INTR_GEN_CEILING", owner.intraGenCeilingText.getText().toString());
	    system.putValue("FIELD_INTR_CON_CEILING", owner.intraConCeilingText.getText().toString());
	    // With no timezone selected the stored timezoneid is left as it was.
	    if (owner.timezoneSpinner.getSelectedItem() != null)
	        system.putValue("timezoneid", owner.timezoneSpinner.getSelectedItem().toString());
	    // An AdapterView reports -1 when nothing is selected, so the stored time set is kept in
	    // that case.
	    if (owner.timesetSpinner.getSelectedItemId() >= 0)
	        system.setTimeSetId(owner.timesetSpinner.getSelectedItemId());
	    system.setDefault(owner.isDefaultCheck.isChecked());
	    system.setNoLiveData(owner.noLiveDataCheck.isChecked());
	    system.setNoConsumptionData(owner.noConsumptionDataCheck.isChecked());
	    system.setUseInstantPower(owner.useInstantPowerCheck.isChecked());
	    system.setAutoUpdate(owner.autoUpdateCheck.isChecked());
	    system.setTeamMember(owner.teamMemberCheck.isChecked());
	    system.setAlertAll(owner.alertAllCheck.isChecked());
	    system.save();

	    // A null message reports success to onSaveComplete, which closes the screen.
	    message = null;
	} catch (Exception e) {
	    Log.e(owner.logTag, "doInBackground", e);
	    // An exception without a message falls back to its toString, so a failure never reaches
	    // onSaveComplete as null.
	    message = (e.getMessage() != null) ? e.getMessage() : e.toString();
	}
        return null;
    }
}
