package au.id.mcdonalds.ixlavia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.energy.AppDatabase;

import au.id.mcdonalds.ixlavia.base.Activity_base;

/**
 * Screen for the master account: the user's own system id and API key. OK runs
 * MasterSystemSaveTask, which checks them against the service and saves them as
 * prefGlobal_MasterSystemId / prefGlobal_MasterSystemKey. Cancel closes the screen.
 */
public class MasterAPIDetail_Activity extends Activity_base {

	MasterSystemSaveTask task;

	TextView systemIdText;
	TextView systemKeyText;
	private TextView errorText;
	Button okButton;
	Button cancelButton;

	ApplicationContext app;
	AppDatabase repository;

	private final View.OnClickListener clickListener = new ActivityClickListener(this);

	/**
	 * Set once dialog 1 has been prepared, because dismissDialog throws for an id never shown.
	 */
	private boolean dialogShown;
	private ProgressDialog progressDialog;

	ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}

	/**
	 * A null message means the id and key were accepted and saved, and the screen closes.
	 * Otherwise the message stays on the form.
	 */
	void onTaskFinished(String message)
	{
		if (dialogShown) dismissDialog(1);

		if (message != null)
		{
			errorText.setText(message);
		}
		else
		{
			Toast.makeText(this, "Master account saved", Toast.LENGTH_LONG).show();
			finish();
		}

		task = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_api_detail);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		this.app = this.appContext;
		this.repository = this.appContext.getRepository();

		setTitle("Master Account");

		errorText = (TextView) findViewById(R.id.txtErrorText);
		systemIdText = (TextView) findViewById(R.id.txtSystemId);
		systemKeyText = (TextView) findViewById(R.id.txtSystemKey);
		systemIdText.setText(app.preferences.getString("prefGlobal_MasterSystemId", ""));
		systemKeyText.setText(app.preferences.getString("prefGlobal_MasterSystemKey", ""));

		okButton = (Button) findViewById(R.id.btnOk);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// A task handed over by the previous instance is pointed at this one.
		Object retainedObject = getLastNonConfigurationInstance();
		if (retainedObject instanceof MasterSystemSaveTask)
		{
			task = (MasterSystemSaveTask) retainedObject;
			task.attach(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == 1)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.validating) + "...");
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 1) dialogShown = true;
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Detached before handover so the old instance gets no callbacks.
		if (task == null) return null;
		task.attach(null);
		return task;
	}
}
