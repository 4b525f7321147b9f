/*
 * Shows a dialog for configuring a VeraLite source by local IP address and a mapping to one device
 * state variable. The host activity must implement StateRestorable and is kept in callbacks at
 * attach, and onCreate checks the required arguments. onCreateView binds the views and gives the
 * three buttons one shared listener. onStart parses the source JSON, fills the address, then calls
 * populateDevices to build the spinner from a stored validateResponse, and disables the spinner so
 * the saved mapping is shown but not picked here.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import au.id.mcdonalds.ixlavia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.livefeed.StateRestorable;

public class VeraLiteConfigFragment extends SourceConfigFragment {

	String logTag = "LF_Config_Frag_VeraLite";

	JSONObject sourceJson;
	Button okButton;
	Button cancelButton;
	Button validateButton;
	Spinner sourceMappingSpinner;
	EditText localIpEdit;

	ValidateTask validator;

	private View.OnClickListener clickListener = new ClickDispatcher(this);
	 	 
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    // The host is checked here so a missing StateRestorable implementation fails at attach
	    // rather than at first use.
	    if (!(activity instanceof StateRestorable)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
	    }

	    // callbacks is inherited from SourceConfigFragment and is set only after the host passes
	    // the type check.
	    callbacks = (StateRestorable) activity;
	}

	/**
	 * Flattens the stored validateResponse, a JSON object string holding a devices array, into one
	 * entry per device state in the form "id,name,variable,service". Device 12 named Meter with a
	 * state of variable Watts under service S gives "12,Meter,Watts,S", and a device with three
	 * states gives three entries. A missing key or bad JSON stops the walk there, keeping entries
	 * already added, and the adapter is installed anyway. sourceJson must already be set, which
	 * onStart does first.
	 */
	final void populateDevices() {
  		List<String> list = new ArrayList<String>();
  		
  		try{
  			if (sourceJson.has("validateResponse")) {
  				JSONObject responseObj = new JSONObject(sourceJson.getString("validateResponse"));
		  		JSONArray devicesArray = responseObj.getJSONArray("devices");
		  		for (int i=0; i < devicesArray.length(); i++) {
		  			JSONObject deviceObj = devicesArray.getJSONObject(i);
		  			// Each device is logged in full before its fields are read, so the log shows
		  			// the device whose parse failed.
		  			Log.d(logTag, "device = " + deviceObj.toString());
		  			int id = deviceObj.getInt("id");
		  			String name = deviceObj.getString("name");
		  			JSONArray statesArray = deviceObj.getJSONArray("states");
		  			for (int j=0; j < statesArray.length(); j++) {
		  				JSONObject stateObj = statesArray.getJSONObject(j);
		  				String srv = stateObj.getString("service");
		  				list.add(id + "," + name + "," + stateObj.getString("variable") + "," + srv);
		  			}
		  		}
  			}
  		} catch (JSONException e){
  			Log.e("setupSpinners", "Error parsing data "+e.toString());
        }
  		
  		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
  		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		sourceMappingSpinner.setAdapter(dataAdapter);
  		
  		// The saved sourceMapping must match an entry exactly, service part included;
  		// ArrayAdapter.getPosition gives -1 when it does not.
  		if (sourceJson.has("sourceMapping")) {
  			try {
  				int spinnerPosition = dataAdapter.getPosition(sourceJson.getString("sourceMapping"));
  				sourceMappingSpinner.setSelection(spinnerPosition);
  			} catch (Exception e) {
  				Log.e(logTag, "Exception", e);
  			}
  		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Both keys must exist before the view is built, although onStart reads only the source
		// JSON.
		if (!getArguments().containsKey("arg_source_json")) {
            throw new IllegalStateException("ARG_SOURCE_JSON is missing");
		}

		if (!getArguments().containsKey("arg_source_type")) {
            throw new IllegalStateException("ARG_SOURCE_TYPE is missing");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.livefeed_config_fragment_veralite, container, false);
		getDialog().setTitle("VeraLite Config");
		
	    okButton = (Button)view.findViewById(R.id.btOk);
	    cancelButton = (Button)view.findViewById(R.id.btCancel);
	    validateButton = (Button)view.findViewById(R.id.btValidate);
	    okButton.setOnClickListener(clickListener);
	    cancelButton.setOnClickListener(clickListener);
	    validateButton.setOnClickListener(clickListener);
		
	    sourceMappingSpinner = (Spinner)view.findViewById(R.id.spSourceMapping);
	    localIpEdit = (EditText)view.findViewById(R.id.etLocalIPAddress);
	    
	    return view;
	}
 
	@Override
	public void onStart() {
		super.onStart();
  	
		try {
			// sourceJson is rebuilt from the arguments on each start that parses, so anything put
			// into the previous object is dropped here.
			sourceJson = new JSONObject(getArguments().getString("arg_source_json"));
			if (sourceJson.has("local_ip_address")) {
				localIpEdit.setText(sourceJson.getString("local_ip_address"));
			}
			populateDevices();
			sourceMappingSpinner.setEnabled(false);

		} catch (JSONException e) {
			Log.e(logTag, "Error setting JSONObject from string", e);
		}
	}

}
