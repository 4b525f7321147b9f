/*
 * Runs a SolarEdge site overview request off the main thread for a SolarEdgeConfigFragment and
 * shows the outcome there. Callers set the site id and API key before execute, and onPreExecute
 * captures the fragment's activity. doInBackground fetches the overview URL and returns either the
 * body or error text. onPostExecute stores that text in the fragment's sourceJson and shows
 * current power and update time, or a toast when the reply lacks those fields.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

import app.ixlavia.api.HttpClient;
import sources.SourceConfig;

public class ValidateTask2 extends AsyncTask<String, Void, String> {

	private Activity activity;
	final SolarEdgeConfigFragment fragment;
	private String siteId;
	private String apiKey;
	
	public ValidateTask2(SolarEdgeConfigFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void setSiteId(String val) {
		siteId = val;
	}
	
	public void setApiKey(String val) {
		apiKey = val;
	}
	 
	@Override
	protected String doInBackground(String... arg0) {

		String data = "";
		JSONObject responseObj = new JSONObject();
		
		Log.d(fragment.logTag, "ValidateTask: " + siteId);
		
		HttpClient httpClient = new HttpClient();
		try {
			data = httpClient.fetch(SourceConfig.getSolarEdgeBaseUrl() + "/site/" + siteId  + "/overview?api_key=" + apiKey);

		} catch (IOException e) {
			data = Html.fromHtml(e.getMessage()).toString();
		} catch (Exception e) {
			data = "Exception... " + e.getMessage();
			Log.e(fragment.logTag, data);
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(fragment.logTag, "ValidateTask Result: " + result);
         
		// The literal "timeout" is only toasted and is not stored in sourceJson.
		if (result.equals("timeout")) {
			Toast.makeText(fragment.getContext(), result, Toast.LENGTH_LONG).show();
			
		} else{
			try {
				// The raw reply is stored before it is parsed, so it is kept even when the power
				// fields are missing and the catch below runs.
				fragment.sourceJson.put("validateResponse", result);
				JSONObject obj = new JSONObject(result);
				int power = obj.getJSONObject("overview").getJSONObject("currentPower").getInt("power");
				String lastUpdateTime = obj.getJSONObject("overview").getString("lastUpdateTime");
				fragment.resultView.setText("Success - CurrentPower = " + power + " @ " + lastUpdateTime);
				
			} catch (Exception e) {
				Log.e(fragment.logTag, "Exception", e);
				Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
			} 
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the main thread before the background work, capturing the activity used later
		// for the failure toast.
		activity = fragment.getActivity();
	}
}
