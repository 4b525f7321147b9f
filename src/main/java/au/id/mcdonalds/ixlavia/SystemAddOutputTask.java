package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.EditText;

import app.energy.DBSystem;
import app.ixlavia.api.HttpClient;
import app.ixlavia.api.IxlaViaApi;
import app.view.OrientationLockTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

/**
 * Uploads SystemAddOutput_Activity's day to the service (addoutput.jsp, with the system's key and
 * sid as every request): d date yyyyMMdd, g generated Wh, e exported Wh, pp peak power W, pt peak
 * time HH:mm, cd condition, tm/tx minimum/maximum temperature, cm comments, c consumption Wh.
 * Empty fields are not sent. The service's reply ("OK 200: Added Output", or its error text)
 * is the message shown.
 */
public class SystemAddOutputTask extends OrientationLockTask
{
    final SystemAddOutput_Activity owner;

    public SystemAddOutputTask(SystemAddOutput_Activity owner, Activity activity)
    {
	super(activity);
	this.owner = owner;
    }

    @Override
    public ProgressDialog createDialog()
    {
	return (activity != null) ? ((SystemAddOutput_Activity) activity).getProgressDialog() : null;
    }

    @Override
    protected void showResult(String message)
    {
	if (activity != null)
	    ((SystemAddOutput_Activity) activity).onTaskFinished(message);
    }

    private static String param(String name, String value) throws java.io.IOException
    {
	value = value.trim();
	return value.length() == 0 ? "" : "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
    }

    private static String param(String name, EditText field) throws java.io.IOException
    {
	return param(name, field.getText().toString());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected Object doInBackground(Object[] params)
    {
	try
	{
	    DBSystem system = owner.system;
	    String url = IxlaViaApi.getBaseUrl() + "/service/r2/addoutput.jsp"
		    + "?key=" + URLEncoder.encode(IxlaViaApi.getSystemKey(system), "UTF-8")
		    + "&sid=" + URLEncoder.encode(IxlaViaApi.getSystemId(system), "UTF-8")
		    + param("sid1", IxlaViaApi.getAlternateSystemId(system))
		    + param("d", new SimpleDateFormat("yyyyMMdd").format(owner.selectedDate))
		    + param("g", owner.energyGenerationInput)
		    + param("e", owner.energyExportedInput)
		    + param("pp", owner.peakPowerInput)
		    + param("pt", String.valueOf(owner.peakTimeSpinner.getSelectedItem()))
		    + param("cd", String.valueOf(owner.conditionSpinner.getSelectedItem()))
		    + param("tm", owner.temperatureFromInput)
		    + param("tx", owner.temperatureToInput)
		    + param("cm", owner.remarksInput)
		    + param("c", owner.energyUsedInput);
	    message = new HttpClient().fetch(url).trim();
	} catch (Exception e) {
	    Log.e(owner.logTag, "doInBackground", e);
	    message = "Exception... " + e.getMessage();
	}
        return null;
    }
}
