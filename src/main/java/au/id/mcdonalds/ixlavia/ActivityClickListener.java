/*
 * Routes button clicks from nine screens through one listener. Each constructor overload records
 * in kind which screen type owns it. onClick casts owner back to that type and compares the
 * clicked view by identity against the owner's button fields. Most OK, add and go buttons build a
 * background task, store it in a field of the owner and execute it, while close and cancel buttons
 * finish the activity. For the tariff dialog, OK builds and saves a Tariff from the form fields,
 * and the date button opens a date picker seeded from the button's own text.
 */
package au.id.mcdonalds.ixlavia;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.joda.time.DateTime;
import app.energy.Tariff;

/**
 * kind is fixed by whichever constructor ran, so a listener built for one screen only ever acts on
 * that screen's views. It acts only when the clicked view is the very object held in one of the
 * owner's button fields.
 */
class ActivityClickListener implements View.OnClickListener
{

    public ActivityClickListener(MasterAPIDetail_Activity owner)    {  kind = 0;  this.owner = owner; }
    public ActivityClickListener(SearchDetailSystem_Activity owner) {  kind = 1;  this.owner = owner; }
    public ActivityClickListener(SearchDetailTeam_Activity owner)   {  kind = 2;  this.owner = owner; }
    public ActivityClickListener(Search_Activity owner)             {  kind = 3;  this.owner = owner; }
    public ActivityClickListener(SystemAddInitial_Activity owner)   {  kind = 4;  this.owner = owner; }
    public ActivityClickListener(SystemDetail_Activity owner)       {  kind = 5;  this.owner = owner; }
    public ActivityClickListener(SystemEdit_Activity owner)         {  kind = 6;  this.owner = owner; }
    public ActivityClickListener(TariffEditDialog owner)            {  kind = 7;  this.owner = owner; }
    public ActivityClickListener(TeamDetail_Activity owner)         {  kind = 8;  this.owner = owner; }

    /**
     * Values run 0 to 8 in constructor order; each value selects one case in onClick and fixes the
     * type owner is cast to.
     */
    public  final int kind;
    /**
     * Held as Object so one field serves all nine screen types; every use casts it according to
     * kind.
     */
    final Object owner;

    @Override
    public void onClick(View view) {
	// A view that matches none of the buttons compared in its case passes through with no effect.
	switch (kind) {
	case 0:
	    // The task is stored on the owner before execute, so the activity keeps a reference to it.
	    // view.getContext() is cast to the same activity type and must be that activity or the
	    // cast throws; the same holds in the other task-starting cases.
	    if (view == ((MasterAPIDetail_Activity) owner).okButton) {
                ((MasterAPIDetail_Activity) owner).task = new MasterSystemSaveTask(((MasterAPIDetail_Activity) owner), ((MasterAPIDetail_Activity) view.getContext()));
                ((MasterAPIDetail_Activity) owner).task.execute(new Uri[0]);
	    }
	    if (view == ((MasterAPIDetail_Activity) owner).cancelButton) {
                ((MasterAPIDetail_Activity) owner).finish();
	    }
	    break;
	case 1:
	    if (view == ((SearchDetailSystem_Activity) owner).closeButton) {
                ((SearchDetailSystem_Activity) owner).finish();
	    }
	    // The system ID is read from systemDetail at click time and handed to the task, which does
	    // the adding in doInBackground.
	    if (view == ((SearchDetailSystem_Activity) owner).addButton) {
                ((SearchDetailSystem_Activity) owner).retainedAttachment = new SearchDetailSystemTask(((SearchDetailSystem_Activity) owner), ((SearchDetailSystem_Activity) view.getContext()), ((SearchDetailSystem_Activity) owner).systemDetail.getSystemId());
                ((SearchDetailSystem_Activity) owner).retainedAttachment.execute(new Uri[0]);
	    }
	    break;
	case 2:
	    if (view == ((SearchDetailTeam_Activity) owner).closeButton) {
                ((SearchDetailTeam_Activity) owner).finish();
	    }
	    // Same pattern as the system case, but keyed by the team key from teamDetail.
	    if (view == ((SearchDetailTeam_Activity) owner).addButton) {
                ((SearchDetailTeam_Activity) owner).retainedAttachment = new SearchDetailTeamTask(((SearchDetailTeam_Activity) owner), ((SearchDetailTeam_Activity) view.getContext()), ((SearchDetailTeam_Activity) owner).teamDetail.getTeamKey());
                ((SearchDetailTeam_Activity) owner).retainedAttachment.execute(new Uri[0]);
	    }
	    break;
	case 3:
	    if (view == ((Search_Activity) owner).goButton) {
                ((Search_Activity) owner).searchStringView.hasFocus();
		// Toggles the soft keyboard before the search starts; 0 means no hide flags.
		InputMethodManager imm = (InputMethodManager) ((Search_Activity) owner).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                // The spinner position is turned into a search type here. The typed text is read
                // at click time and handed with the type to SystemSearchTask, which may append to
                // or replace it.
                int indexAtSelection = ((Search_Activity) owner).searchTypeSpinner.getSelectedItemPosition();
                // Default used when the position has no mapping, such as -1 when nothing is
                // selected, or a position at or past the array length: position 5 with a 5-entry
                // array keeps 1.
                int searchTypeSelected = 1;
		// Entry i of the returned array is used as the search type for spinner item i.
		int[] mapSearchTypeSelected = androidx.room.d_2.au$id$mcdonalds$ixlavia$Globals$SystemSearchType$s$values();
		if ((indexAtSelection >= 0)
				&&(indexAtSelection < mapSearchTypeSelected.length)) {
		  searchTypeSelected = mapSearchTypeSelected[indexAtSelection];
		}
                ((Search_Activity) owner).backgroundTask = new SystemSearchTask(((Search_Activity) owner), ((Search_Activity) view.getContext()), searchTypeSelected, ((Search_Activity) owner).searchStringView.getText().toString());
                ((Search_Activity) owner).backgroundTask.execute(new Uri[0]);
	    }
	    break;
	case 4:
	    // The task is given only the owner and the activity, so it takes any inputs from them.
	    if (view == ((SystemAddInitial_Activity) owner).okButton) {
                ((SystemAddInitial_Activity) owner).backgroundTask = new SystemAddInitialTask(((SystemAddInitial_Activity) owner), ((SystemAddInitial_Activity) view.getContext()));
                ((SystemAddInitial_Activity) owner).backgroundTask.execute(new Uri[0]);
	    }
	    if (view == ((SystemAddInitial_Activity) owner).cancelButton) {
                ((SystemAddInitial_Activity) owner).finish();
	    }
	    break;
	case 5:
	    if (view == ((SystemDetail_Activity) owner).closeButton) {
	        ((SystemDetail_Activity) owner).finish();
	    }
	    break;
	case 6:
	    // The save task likewise gets only the owner and the activity; cancel finishes the screen
	    // without starting any task.
	    if (view == ((SystemEdit_Activity) owner).okButton) {
                ((SystemEdit_Activity) owner).retainedTask = new SystemEditSaveTask(((SystemEdit_Activity) owner), ((SystemEdit_Activity) view.getContext()));
                ((SystemEdit_Activity) owner).retainedTask.execute(new Uri[0]);
	    }
	    if (view == ((SystemEdit_Activity) owner).cancelButton) {
                ((SystemEdit_Activity) owner).finish();
	    }
	    break;
	case 7:
	    if (view == ((TariffEditDialog) owner).okButton) {
	        // Any failure while building or saving is logged and leaves the dialog open; the
	        // callback and dismiss below run only after a successful save.
	        try {
	            Tariff tariff;
	            // The mode argument picks the constructor: EDIT builds the Tariff with
	            // arg_system_tariff_id, and any other mode builds one with only the database and
	            // system.
	            if (((TariffEditDialog) owner).getArguments().getString("arg_system_tariff_mode").equals("EDIT")) {
	                tariff = new Tariff(((TariffEditDialog) owner).database, ((TariffEditDialog) owner).system, ((TariffEditDialog) owner).getArguments().getLong("arg_system_tariff_id"));
	            } else {
	                tariff = new Tariff(((TariffEditDialog) owner).database, ((TariffEditDialog) owner).system);
	            }
	            // The effective date is taken from the button's label rather than a separate
	            // field, so the label must stay in TariffEditDialog.formatter's format; a parse
	            // failure here is caught below and aborts the save.
	            String sdate = ((TariffEditDialog) owner).effectiveDateButton.getText().toString();
	            DateTime date = TariffEditDialog.formatter.parseDateTime(sdate);
	            tariff.putDate("date_from", date);
	            // The charge and rates are passed as the raw field text; no parsing or range check
	            // is done in this method.
	            tariff.putString("daily_service", ((TariffEditDialog) owner).dailyChargeField.getText().toString());
	            tariff.putString("export_rate", ((TariffEditDialog) owner).exportRateField.getText().toString());
	            tariff.putString("import_rate_peak", ((TariffEditDialog) owner).importPeakField.getText().toString());
	            tariff.putString("import_rate_shoulder", ((TariffEditDialog) owner).importShoulderField.getText().toString());
	            tariff.putString("import_rate_highshoulder", ((TariffEditDialog) owner).importHighShoulderField.getText().toString());
	            tariff.putString("import_rate_offpeak", ((TariffEditDialog) owner).importOffpeakField.getText().toString());
	            tariff.putString("description", ((TariffEditDialog) owner).descriptionField.getText().toString());
	            tariff.setCompare(((TariffEditDialog) owner).compareCheckBox.isChecked());
	            // The mode is read again so the save matches the constructor chosen above: update
	            // for EDIT, insert otherwise.
	            if (((TariffEditDialog) owner).getArguments().getString("arg_system_tariff_mode").equals("EDIT")) {
	                tariff.update();
	            } else {
	                tariff.insert();
	            }
	        } catch (Exception e) {
	            Log.e(((TariffEditDialog) owner).logTag, "Exception", e);
	            return;
	        }
	        ((TariffEditDialog) owner).callbacks.onResult(((TariffEditDialog) owner).getArguments());
	        ((TariffEditDialog) owner).dismiss();
	    }
	    // Cancel reports the same arguments bundle as a successful save, so the callback alone
	    // does not show which button was pressed.
	    if (view == ((TariffEditDialog) owner).cancelButton) {
                ((TariffEditDialog) owner).callbacks.onResult(((TariffEditDialog) owner).getArguments());
                ((TariffEditDialog) owner).dismiss();
	    }
	    // Here the label must parse with formatter, as this branch catches no exception.
	    if (view == ((TariffEditDialog) owner).effectiveDateButton) {
	        String sdate = ((TariffEditDialog) owner).effectiveDateButton.getText().toString();
	        DateTime date = TariffEditDialog.formatter.parseDateTime(sdate);
	        int initialYear = date.getYear();
	        // DatePickerDialog takes a zero-based month, while getMonthOfYear() is one-based:
	        // March, getMonthOfYear() 3, is passed as 2.
	        int initialMonth = date.getMonthOfYear() - 1;
	        int initialDay = date.getDayOfMonth();
                // The picked date goes to the dialog's dateSetListener; in this method nothing is
                // saved except on OK.
                new DatePickerDialog(((TariffEditDialog) owner).getActivity(), ((TariffEditDialog) owner).dateSetListener, initialYear, initialMonth, initialDay).show();
	    }
	    break;
	case 8:
	    if (view == ((TeamDetail_Activity) owner).closeButton) {
                ((TeamDetail_Activity) owner).finish();
	    }
	    break;
	}
    }
}
