/*
 * Collects a master system id and key, prefilled from preferences, plus a sample system choice,
 * and runs a SystemAddInitialTask to add the first system. The task reports through onAddFinished:
 * an error stays on screen in errorTextView, while success starts SplashActivity and closes this
 * screen. Progress dialog 1 sets dialogShown when prepared, so it is only dismissed if it actually
 * appeared. A running task is detached and handed to the next instance on rotation.
 */
package au.id.mcdonalds.ixlavia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.view.OrientationLockTask;

import au.id.mcdonalds.ixlavia.base.Activity_base;
import au.id.mcdonalds.ixlavia.byo.activities.SplashActivity;

public class SystemAddInitial_Activity extends Activity_base {

	SystemAddInitialTask backgroundTask;

	TextView systemIdView;
	TextView systemKeyView;

	private TextView errorTextView;
	Button okButton;
	Button cancelButton;
	private Spinner sampleSpinner;
	private android.view.View.OnClickListener clickListener = new ActivityClickListener(this);
	String[] sampleSystemIds;
	String sampleSystemId;

	/**
	 * Set in onPrepareDialog; guards dismissDialog so a task that finishes before the dialog
	 * appeared does not try to dismiss a dialog that was never shown.
	 */
	private boolean dialogShown;
	private ProgressDialog progressDialog;

	ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	void onAddFinished(String errorMessage)
	{

		// hide progress dialog
		if (dialogShown) dismissDialog(1);

		if (errorMessage != null)
		{
			errorTextView.setText(errorMessage);
		}
		else
		{
			// success: SplashActivity now finds a system and opens the home screen
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}

		// Cleared after either outcome, so nothing is retained once the task is done.
		backgroundTask = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_add);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		errorTextView = (TextView) findViewById(R.id.txtErrorText);
		systemIdView = (TextView) findViewById(R.id.txtSystemId);
		systemKeyView = (TextView) findViewById(R.id.txtSystemKey);
        String rememberedMasterSystemId = appContext.preferences.getString("prefGlobal_MasterSystemId", "");
        // Null preference values are treated as empty so the field receives a string; the key
        // below gets the same handling.
        if(rememberedMasterSystemId == null) rememberedMasterSystemId = "";
        systemIdView.setText(rememberedMasterSystemId);
        String rememberedMasterSystemKey = appContext.preferences.getString("prefGlobal_MasterSystemKey", "");
        if(rememberedMasterSystemKey == null) rememberedMasterSystemKey = "";
        systemKeyView.setText(rememberedMasterSystemKey);

		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		sampleSpinner = (Spinner) findViewById(R.id.spSampleSystem);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sampleSystemNames, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sampleSpinner.setAdapter(adapter);
		// Starts as "0"; the id list is loaded from the sampleSystemIds resource alongside the
		// sampleSystemNames shown in the spinner.
		sampleSystemId = "0";
		sampleSystemIds = getResources().getStringArray(R.array.sampleSystemIds);
		sampleSpinner.setOnItemSelectedListener(new SelectionListener(this));

		// Title
		setTitle("Add Initial System");

		// Here's how you can get the custom Object you passed to retain below
		// from onRetainNonConfigurationInstance()
		Object retainedObject = getLastNonConfigurationInstance();
		// This activity only ever retains its SystemAddInitialTask, so the cast matches what
		// onRetainNonConfigurationInstance returned.
		if (retainedObject instanceof OrientationLockTask)
		{
			SystemAddInitialTask sctask = (SystemAddInitialTask) retainedObject;
			backgroundTask = sctask;
			sctask.attach(this);
		}

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case 1:
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.fetching_daily_data) + "...");
			// Progress starts at zero in the horizontal style, so a caller of getProgressDialog
			// can advance it.
			progressDialog.setProgress(0);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		}
		default:
		{
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case 1:
		{
			dialogShown = true;
			break;
		}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (backgroundTask == null) return null;
		backgroundTask.attach(null);
		return (backgroundTask);
	}
}
