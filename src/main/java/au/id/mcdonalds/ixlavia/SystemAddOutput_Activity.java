/*
 * Form for recording one day's output for a system: energy figures, temperatures, peak time,
 * condition, remarks and a date picked from a date dialog. onStart loads the system named by the
 * systemId extra, then onResume redraws the date and disables OK for sample systems, so that order
 * matters. A SystemAddOutputTask runs behind progress dialog 1 and reports through onTaskFinished,
 * which dismisses the dialog and toasts the message. A running task survives rotation by being
 * detached and handed to the next instance.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.room.d_2;
import app.energy.DBSystem;

import au.id.mcdonalds.ixlavia.base.Activity_base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemAddOutput_Activity extends Activity_base {

	SystemAddOutputTask backgroundTask;

	EditText energyGenerationInput;
	EditText energyExportedInput;
	EditText peakPowerInput;
	EditText temperatureFromInput;
	EditText temperatureToInput;
	EditText remarksInput;
	EditText energyUsedInput;
	private Button outputDateButton;
	Spinner peakTimeSpinner;
	Spinner conditionSpinner;
	Button okButton;
	Button cancelButton;
	private Bundle extras;
	DBSystem system;
	private DatePickerDialog.OnDateSetListener dateSetListener = new SystemAddOutputDateListener(this);
	private android.view.View.OnClickListener buttonClickListener = new SystemAddOutputClickListener(this, 1);
	/**
	 * Filled from selectedDate when the date dialog is built; month is zero-based as in Calendar,
	 * so March is 2.
	 */
	int dayOfMonth;
	int month;
	int year;
	/**
	 * Starts as the current time and is the value refreshDateDisplay formats.
	 */
	Date selectedDate;

	/**
	 * Updates the date GUI with the current values.
	 */
	@SuppressLint("SimpleDateFormat")
	final void refreshDateDisplay()
	{
		// The pattern comes from the prefGlobal_LongDateFormat int preference, passed through d_2
		// before SimpleDateFormat receives it.
		SimpleDateFormat sdf = new SimpleDateFormat(
				d_2.B(d_2.y(appContext.getIntPref("prefGlobal_LongDateFormat",
						d_2.C(d_2.z())))));
		outputDateButton.setText(sdf.format(selectedDate));
		// adding output is disabled for sample systems
		if (system != null && system.isSampleSystem())
		{
			okButton.setEnabled(false);
		}
	}

	private ProgressDialog progressDialog;
	private boolean dialogShown;

	ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	void onTaskFinished(String message)
	{

		// hide progress dialog
		if (dialogShown)
		{
			dismissDialog(1);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}

		backgroundTask = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_add_output);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		energyGenerationInput = (EditText) findViewById(R.id.etEnergyGeneration);
		energyExportedInput = (EditText) findViewById(R.id.etEnergyExported);
		peakPowerInput = (EditText) findViewById(R.id.etPeakPower);
		temperatureFromInput = (EditText) findViewById(R.id.etTemperatureFrom);
		temperatureToInput = (EditText) findViewById(R.id.etTemperatureTo);
		remarksInput = (EditText) findViewById(R.id.etRemarks);
		energyUsedInput = (EditText) findViewById(R.id.etEnergyUsed);

		outputDateButton = (Button) findViewById(R.id.bOutputDate);
		// The date button gets its own listener instance, built with a different second argument
		// from the one OK and Cancel share.
		outputDateButton.setOnClickListener(new SystemAddOutputClickListener(this, 0));
		// get the current date
		selectedDate = Calendar.getInstance().getTime();

		peakTimeSpinner = (Spinner) findViewById(R.id.spPeakTime);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.peak_time_values,
				android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		peakTimeSpinner.setAdapter(adapter1);

		conditionSpinner = (Spinner) findViewById(R.id.spCondition);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.condition_values,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		conditionSpinner.setAdapter(adapter2);

		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);

		// Here's how you can get the custom Object you passed to retain below
		// from onRetainNonConfigurationInstance()
		Object retainedObject = getLastNonConfigurationInstance();
		// onRetainNonConfigurationInstance only ever returns a SystemAddOutputTask, so anything
		// else is ignored.
		if (retainedObject instanceof SystemAddOutputTask)
		{
			Log.i(logTag, "Reclaiming previous background task.");
			SystemAddOutputTask sotask = (SystemAddOutputTask) retainedObject;
			backgroundTask = sotask;
			sotask.attach(this);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case 0: // Date selection dialog
		{
			// start the picker at the selected date
			Calendar c = Calendar.getInstance();
			c.setTime(selectedDate);
			// These fields are kept on the activity as well as passed to the picker.
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth);
			break;
		}
		case 1:
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.adding_output) + "...");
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
	protected void onResume()
	{
		super.onResume();
		// Runs after onStart, so system is already set when refreshDateDisplay checks for a sample
		// system.
		refreshDateDisplay();
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (backgroundTask == null) return null;
		backgroundTask.attach(null);
		return (backgroundTask);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Intent intent = getIntent();
		// Re-read on every start; with no extras, the getString call below throws
		// NullPointerException, which the catch turns into a toast.
		extras = intent.getExtras();

		try
		{
			system = appContext.getStatsCache().getOrCreateByName(extras.getString("systemId"));

			setTitle("Add Output");
		}
		catch (Exception e)
		{

			// A failed lookup leaves system unchanged, which is null on first start, so OK is not
			// disabled.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
