package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ixlavia.api.HttpClient;
import sources.SourceConfig;

/**
 * Checks a source's connection details off the UI thread and reports to the owning dialog. The
 * constructor fixes kind as 0 Efergy, 1 Fronius, 2 VeraLite; this numbering differs from
 * ClickDispatcher's.
 */
public class ValidateTask extends AsyncTask{

    public final int kind;
    final Object owner;
    private Activity activity;
    private String input;

    public ValidateTask(EfergyConfigFragment owner){
        super();
        kind = 0;
        this.owner = owner;
    }

    /**
     * Do The ping from an Asynchronous Task.
     *
     * @return the response, or an error message
     */
    protected String checkConnection() {

        // Runs on the background thread and never throws. Any failure becomes a message string, so
        // handleResult gets either the response body or text meant for a Toast.
        String success = "OK";

        switch(kind){
        case 0: {
            Log.d("LF_Config_Frag_Efergy", "ValidateTask");
            try {
                // Bootstrap the http client
                HttpClient httpClient = new HttpClient();
                // The token is appended unchanged, so callers strip whitespace first.
                success = httpClient.fetch(SourceConfig.getEfergyBaseUrl() + "/mobile_proxy/getCurrentValuesSummary?token=" + input);
            } catch (Exception e) {
                success = "Exception... " + e.getMessage();
                Log.e("LF_Config_Frag_Efergy", success);
            }
            return success;
        }
        case 1: {
            Log.d("LF_Config_Frag_Fronius", "ValidateTask: " + input);
            try {
                // Bootstrap the http client
                HttpClient httpClient = new HttpClient();
                success = httpClient.fetch("http://"+input+"/solar_api/v1/GetPowerFlowRealtimeData.fcgi");
            } catch (UnknownHostException e) {
                // This specific catch must come before the general one. It gives a clearer message
                // for a mistyped local address.
                success = "Unknown Host Exception - Check the Local IP Address";
                Log.e("LF_Config_Frag_Fronius", success);
            } catch (Exception e) {
                success = "Exception... " + e.getMessage();
                Log.e("LF_Config_Frag_Fronius", success);
            }
            return success;
        }
            default:{
                Log.d(((VeraLiteConfigFragment) owner).logTag, "ValidateTask: " + input);
                try {
                    // Bootstrap the http client
                    HttpClient httpClient = new HttpClient();
                    // Requests go to port 3480 on the entered host.
                    success = httpClient.fetch("http://"+input+":3480//data_request?id=user_data");
                } catch (UnknownHostException e) {
                    success = "Unknown Host Exception - Check the Local IP Address";
                    Log.e(((VeraLiteConfigFragment) owner).logTag, success);
                } catch (Exception e) {
                    success = "Exception... " + e.getMessage();
                    Log.e(((VeraLiteConfigFragment) owner).logTag, success);
                }
                return success;
            }
        }
    }

    /**
     * Runs on the UI thread via onPostExecute. The result, including any error text, is stored as
     * validateResponse before it is parsed.
     */
    protected void handleResult(String result) {

        switch (kind) {
            case 0: {
                // Handle the result of the Ping Operation
                Log.d("LF_Config_Frag_Efergy", "ValidateTask Result: " + result);

                try {
                    // Stash the Details of the last Validated Response
                    ((EfergyConfigFragment) owner).sourceJson.put("validateResponse", result);

                    // An error object from the service carries a status and a description;
                    // anything that isn't JSON is shown as a Toast

                    JSONObject response;
                    response = new JSONObject(result);

                    // An object with a non-empty status is shown as a Toast, and returns early,
                    // leaving the spinner disabled.
                    String status = response.optString("status", "");
                    String description = response.optString("description", "");
                    if (!status.equals("")) {
                        Toast.makeText(this.activity, status + "... " + description, Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (Exception e1) {
                    // Can't Parse the response ... let's see if it's a result
                   try {
                        // A JSON array counts as a valid result. Only text that is neither an
                        // object nor an array returns early, leaving the spinner disabled.
                        JSONArray array = new JSONArray(result);
                    } catch (Exception e2) {
                       // Totally can't parse the response - simply provide the response as a Toast
                       Log.e("LF_Config_Frag_Efergy", "Non JSON result", e2);
                       Toast.makeText(this.activity, result, Toast.LENGTH_LONG).show();
                       return;
                    }

                }

                // So this is now successful ....

                ((EfergyConfigFragment) owner).populateSpinner();
                ((EfergyConfigFragment) owner).sourceMappingSpinner.setEnabled(true);

            break;

            }
            case 1: {

                // Handle the result of the Ping Operation
                Log.d("LF_Config_Frag_Fronius", "ValidateTask Result: " + result);

                try {
                    // Stash the Details of the last Validated Response
                    ((FroniusConfigFragment) owner).sourceJson.put("validateResponse", result);

                    // A response that isn't JSON is shown as a Toast
                    JSONObject response = null;
                    // Parsing as a JSON object is the whole check here, and no spinner is filled.
                    response = new JSONObject(result);
                    // So this is now successful ....

                } catch (Exception e) {
                    Toast.makeText(this.activity, result, Toast.LENGTH_LONG).show();
                    Log.e("LF_Config_Frag_Fronius", "Exception", e);
                }

            break;

                }
            default: {

                    // Handle the result of the Ping Operation
                    Log.d(((VeraLiteConfigFragment) owner).logTag, "ValidateTask Result: " + result);

                    try {
                        // Stash the Details of the last Validated Response
                        ((VeraLiteConfigFragment) owner).sourceJson.put("validateResponse", result);

                        // A response that isn't JSON is shown as a Toast
                        JSONObject response;
                        // Devices are loaded and the spinner enabled only when the response parses
                        // as a JSON object.
                        response = new JSONObject(result);

                        ((VeraLiteConfigFragment) owner).populateDevices();

                        ((VeraLiteConfigFragment) owner).sourceMappingSpinner.setEnabled(true);
                    } catch (Exception e) {
                        Toast.makeText(this.activity, result, Toast.LENGTH_LONG).show();
                        Log.e(((VeraLiteConfigFragment) owner).logTag, "Exception", e);
                    }

                    break;

            }
        }

    }

    /**
     * Used by the Fronius and VeraLite dialogs, while Efergy uses setInputText. Both simply store
     * the input.
     */
    public void setInput(String input){
        switch(this.kind) {
            case 1: {
                this.input = input;
                break;
            }
            default: {
                this.input = input;
            }
        }
    }


    public void setInputText(String input){
        this.input = input;
    }

    @Override
    protected Object doInBackground(Object[] p1) {
        // The parameters are not read. The input comes from setInput or setInputText.
        switch(this.kind) {
            case 0: {
                // This cast needs a String[] argument array, which is why callers pass execute(new
                // String[0]).
                String[] p = (String[]) p1;
                return checkConnection();
            }
            case 1: {
                String[] p = (String[]) p1;
                return checkConnection();
            }
            default: {
                String[] p = (String[]) p1;
                return checkConnection();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        switch (this.kind) {
            case 0: {
                handleResult((String) result);
                break;
            }
            case 1: {
                handleResult((String) result);
                break;
            }
            default: {
                handleResult((String) result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        switch (kind) {
            case 0:
                super.onPreExecute();
                // The activity is captured on the UI thread before the background work starts, and
                // handleResult uses it for its Toasts.
                this.activity = ((EfergyConfigFragment) owner).getActivity();
                break;
            case 1:
                super.onPreExecute();
                this.activity = ((FroniusConfigFragment) owner).getActivity();
                break;
            default:
                super.onPreExecute();
                this.activity = ((VeraLiteConfigFragment) owner).getActivity();
        }
    }

    public ValidateTask(FroniusConfigFragment owner){
        super();
        kind = 1;
        this.owner = owner;
    }

    public ValidateTask(VeraLiteConfigFragment owner){
        super();
        kind = 2;
        this.owner = owner;
    }
}
