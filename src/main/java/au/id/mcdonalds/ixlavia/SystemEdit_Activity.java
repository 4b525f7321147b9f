/*
 * Shows an editable form for one stored system, named by the "systemId" intent extra, and keeps a
 * save task alive across configuration changes. onCreate binds the views and listeners, reattaches
 * any retained task and starts loader 0. onStart then fills the fields from the system and builds
 * the time zone and time set adapters. When the loader delivers its data, the time set spinner is
 * filled and the system's time set is selected. onSaveComplete closes progress dialog 1 and
 * finishes the screen only when its message is null.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.energy.AppDatabase;
import app.energy.DBSystem;
import app.view.OrientationLockTask;

import au.id.mcdonalds.ixlavia.base.Activity_base;

import java.util.TimeZone;

public class SystemEdit_Activity extends Activity_base implements LoaderManager.LoaderCallbacks {

    /**
     * The system being edited, set in onStart; the use-master listener and onLoadFinished both
     * read it.
     */
    DBSystem system;

    CheckBox isDefaultCheck;
    CheckBox noLiveDataCheck;
    CheckBox noConsumptionDataCheck;

    CheckBox useInstantPowerCheck;

    CheckBox autoUpdateCheck;
    CheckBox teamMemberCheck;
    private CheckBox useMasterCheck;
    CheckBox alertAllCheck;

    Spinner timesetSpinner;
    SimpleCursorAdapter cursorAdapter;
    Spinner timezoneSpinner;

    private TextView systemNameText;
    TextView customNameText;
    private TextView systemIdText;
    TextView systemKeyText;
    private TextView systemKeyLabel;
    TextView intraGenCeilingText;
    TextView intraConCeilingText;
    TextView timesetDetailText;

    Button okButton;
    Button cancelButton;

    /**
     * Id of the dialog last prepared in onPrepareDialog; onSaveComplete dismisses dialog 1 only
     * when this is 1.
     */
    private int dialogId;
    /**
     * Built in onCreateDialog for id 1 and handed out through getProgressDialog.
     */
    private ProgressDialog progressDialog;

    ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * A null messageText means success: nothing is toasted and, if the progress dialog was shown,
     * the activity finishes. A non-null message is toasted and the form stays open.
     */
    void onSaveComplete(String messageText) {
        if ( messageText != null )
            Toast.makeText(getApplicationContext(), messageText, Toast.LENGTH_LONG).show();
        if ( 1 == dialogId ) {
            dismissDialog(1);
            // finish only on success
            if (null == messageText)
                finish();
        }
    }

    /**
     * Task kept across a configuration change; onCreate takes it back from
     * getLastNonConfigurationInstance and reattaches it.
     */
    OrientationLockTask retainedTask;
    @Override public Object onRetainNonConfigurationInstance() {
        if (null == retainedTask)
            return null;

        // Detaches the task from this instance before it is handed on; the next instance calls
        // attach(this) in onCreate.
        retainedTask.attach(null);
        return retainedTask;
    }

    private final View.OnClickListener clickListener = new ActivityClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_edit);

        // Stretches the window to the full width of its parent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);

        systemNameText = (TextView)findViewById(R.id.txtSystemName);
        customNameText = (TextView)findViewById(R.id.txtCustomName);

        systemIdText = (TextView)findViewById(R.id.txtSystemId);

        systemKeyText = (TextView)findViewById(R.id.txtSystemKey);
        systemKeyLabel = (TextView)findViewById(R.id.lblSystemKey);

        isDefaultCheck = (CheckBox)findViewById(R.id.chkIsDefault);
        noLiveDataCheck = (CheckBox)findViewById(R.id.chkNoLiveData);
        noConsumptionDataCheck = (CheckBox)findViewById(R.id.chkNoConsumptionData);

        useInstantPowerCheck = (CheckBox)findViewById(R.id.chkUseInstantPower);

        autoUpdateCheck = (CheckBox)findViewById(R.id.chkAutoUpdate);
        teamMemberCheck = (CheckBox)findViewById(R.id.chkTeamMember);
        useMasterCheck = (CheckBox)findViewById(R.id.chkUseMaster);
        alertAllCheck = (CheckBox)findViewById(R.id.chkAlertAll);

        timesetSpinner = (Spinner)findViewById(R.id.spTimeset);
        timezoneSpinner = (Spinner)findViewById(R.id.spTimezone);
        timesetDetailText = (TextView)findViewById(R.id.txtTimesetDetail);

        intraGenCeilingText = (TextView)findViewById(R.id.txtIntraGenCeiling);
        intraConCeilingText = (TextView)findViewById(R.id.txtIntraConCeiling);

        okButton = (Button)findViewById(R.id.btnOk);
        cancelButton = (Button)findViewById(R.id.btnCancel);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        final SystemEdit_Activity activity = this;
        // Checking use-master blanks and disables the key field. Unchecking re-enables it and
        // restores the stored key from system, so any key typed earlier is lost. The label follows
        // the field's enabled state in both cases.
        useMasterCheck.setOnCheckedChangeListener( (CompoundButton buttonView, boolean arg1) -> {
            if ( true == arg1 ) {
                activity.systemKeyText.setEnabled(false);
                activity.systemKeyText.setText("");
            } else {
                activity.systemKeyText.setEnabled(true);
                activity.systemKeyText.setText(activity.system.getKey());
            }
            activity.systemKeyLabel.setEnabled(activity.systemKeyText.isEnabled());
        });

        // Only a SystemEditSaveTask is reattached; any other retained object is ignored.
        Object data = getLastNonConfigurationInstance();
        if (data instanceof SystemEditSaveTask) {
            retainedTask = (SystemEditSaveTask) data;
            retainedTask.attach(this);
        }

        // Loader 0 supplies the time set cursor; onCreateLoader builds it and onLoadFinished
        // consumes it.
        getLoaderManager().initLoader(0, null, this);

        // Keeps the soft keyboard hidden when the form first opens.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1, a non-cancelable spinner labelled with the saving text, is built here. It is
        // also kept in a field so that getProgressDialog can return it.
        if ( 1 == id ) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage(this.getString(R.string.saving_changes) + "...");
            this.progressDialog.setCancelable(false);
            return this.progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Id 0 is the only loader this activity starts; any other id yields null.
        if ( 0 == id ) {
            // loader for the time sets
            AppDatabase db = appManager;
            return new SystemTimesetLoader(this, null, null, null, null, null, db);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cursor holds the time set rows from SystemTimesetLoader. cursorAdapter must already
        // exist here, and onStart is what creates it.
        final Cursor cursor = (Cursor)data;
        // swap the loaded cursor into the cursor adapter
        this.cursorAdapter.swapCursor(cursor);

        // select the system's time set in the spinner
        if ( null != this.system.getTimeSet() ) {
            try {
                Spinner activitySpinner = this.timesetSpinner;

                String guid = this.system.getTimeSet().getGuid();
                // Falls back to the first row when no guid matches; if several rows match, the
                // last match wins.
                int selectionIndex = 0;

                //	Find the selection
                for ( int i = 0; i < activitySpinner.getCount(); i++ ) {
                    // A cursor adapter's getItem returns the shared cursor moved to row i, so
                    // reading the guid here reads that row.
                    Cursor item = (Cursor)activitySpinner.getAdapter().getItem(i);
                    //	Select on guid.
                    String itemGuid = item.getString(item.getColumnIndexOrThrow("guid"));
                    if ( itemGuid.equals(guid) )
                        selectionIndex = i;
                }
                activitySpinner.setSelection(selectionIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor once the loader's data is no longer valid.
        this.cursorAdapter.swapCursor(null);
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Records which dialog is showing, so that onSaveComplete knows whether to dismiss the
        // progress dialog.
        dialogId = id;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Bundle extras = getIntent().getExtras();

        try {
            // A missing extras bundle or a failed lookup goes to the catch below, which logs the
            // error and finishes.
            this.system = this.appContext.getStatsCache().getOrCreateByName(extras.getString("systemId"));
            if (this.system.isTeam())
                this.setTitle("Edit Team");
            else
                this.setTitle(R.string.edit_system);

            // show the details for the system
            this.systemIdText.setText(this.system.getSystemId());
            this.systemKeyText.setText(this.system.getKey());

            this.systemNameText.setText(this.system.getName());
            this.customNameText.setText(this.system.getCustomName());

            this.intraGenCeilingText.setText(String.valueOf(
                    this.system.getIntradayGenCeiling()));

            this.intraConCeilingText.setText(String.valueOf(
                    this.system.getIntradayConsumeCeiling()));

            this.isDefaultCheck.setChecked(this.system.isDefault());
            this.noLiveDataCheck.setChecked(this.system.isNoLiveData());
            this.noConsumptionDataCheck.setChecked(this.system.isNoConsumptionData());
            this.useInstantPowerCheck.setChecked(this.system.usesInstantPower());
            this.autoUpdateCheck.setChecked(this.system.isAutoUpdate());
            this.teamMemberCheck.setChecked(this.system.isTeamMember());
            this.alertAllCheck.setChecked(this.system.isAlertAll());
            // An empty stored key means the system uses the master key, so the box is checked and
            // the key field is disabled and blank. When setChecked changes the box's state it also
            // fires the use-master listener, which does the same work.
            if (this.system.getKey().length() > 0) {
                this.useMasterCheck.setChecked(false);
                this.systemKeyText.setEnabled(true);
                this.systemKeyText.setText(this.system.getKey());
            } else {
                this.useMasterCheck.setChecked(true);
                this.systemKeyText.setEnabled(false);
                this.systemKeyText.setText("");
            }
            this.systemKeyLabel.setEnabled(this.systemKeyText.isEnabled());

            // Teams lock the key, membership, alert and data-source controls. The custom name,
            // ceilings, default, auto-update and both spinners stay editable.
            if ( this.system.isTeam() ) {
                this.useMasterCheck.setEnabled(false);
                this.teamMemberCheck.setEnabled(false);
                this.systemKeyText.setEnabled(false);
                this.alertAllCheck.setEnabled(false);
                this.noLiveDataCheck.setEnabled(false);
                this.noConsumptionDataCheck.setEnabled(false);
                this.useInstantPowerCheck.setEnabled(false);
            }

            // Sample systems lock the key, membership and alert controls, but their data-source
            // checks stay editable.
            if ( this.system.isSampleSystem() ) {
                this.teamMemberCheck.setEnabled(false);
                this.useMasterCheck.setEnabled(false);
                this.systemKeyText.setEnabled(false);
                this.alertAllCheck.setEnabled(false);
            }

            // Every id the JVM reports, kept in the order returned, so a spinner position is an
            // index into this array.
            String[] tzids = TimeZone.getAvailableIDs();
            // adapter over all available time zone ids
            ArrayAdapter<CharSequence> tzidAdapter = new ArrayAdapter<>(this.appContext, R.layout.my_simple_spinner_item, tzids);
            tzidAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
            this.timezoneSpinner.setAdapter(tzidAdapter);

            // select the system's time zone in the spinner
            if ( null != this.system.getTimeZone() ) {
                //	Find the selection
                for ( int i = 0; i < tzidAdapter.getCount(); i++ ) {
                    //	Select on time zone id.
                    CharSequence itemTzid = tzidAdapter.getItem(i);
                    // If no id matches, or the system has no zone, the spinner stays at position
                    // 0.
                    if ( itemTzid.equals(this.system.getTimeZone().getID()) )
                        this.timezoneSpinner.setSelection(i);
                }
            }

            // Maps the cursor's name column onto the row layout's text1 view.
            String[] from = new String[] {"name"};
            int[] to = new int[] { android.R.id.text1 };

            // Created with no cursor; onLoadFinished swaps in the time set cursor once loader 0
            // delivers it.
            this.cursorAdapter = new SimpleCursorAdapter(this.appContext,
                    R.layout.my_simple_spinner_item, null, from,
                    to, 0);
            // Specify the layout to use when the list of choices appears
            this.cursorAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            this.timesetSpinner.setAdapter(this.cursorAdapter);
            this.timesetSpinner.setOnItemSelectedListener( new SelectionListener(this) );
        } catch (Exception ex) {
            // Any failure while filling the form closes the screen instead of leaving it partly
            // filled.
            Log.e(this.logTag, "onStart Exception", ex);
            finish();
        }
    }

}
