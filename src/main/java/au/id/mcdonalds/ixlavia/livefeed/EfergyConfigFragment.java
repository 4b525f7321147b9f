/*
 * Shows a dialog for configuring an Efergy source from a JSON string passed in the fragment
 * arguments. onCreate requires the source JSON and source type arguments, and onCreateView
 * inflates the layout and gives all three buttons one shared click listener. onStart then parses
 * the JSON, fills the token field and builds the mapping spinner. populateSpinner reads
 * sourceJson, so it can only run after onStart has set that field; the spinner is then disabled,
 * so the stored mapping is shown but not chosen here.
 */
package au.id.mcdonalds.ixlavia.livefeed;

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

public class EfergyConfigFragment extends SourceConfigFragment {

	JSONObject sourceJson;
	Button okButton;
	Button cancelButton;
	Button validateButton;
	Spinner sourceMappingSpinner;
	EditText appTokenEdit;
	
	/**
	 * One dispatcher built around this fragment serves the OK, Cancel and Validate buttons alike.
	 */
	private final View.OnClickListener clickListener = new ClickDispatcher(this);
	 
	/**
	 * Builds the spinner entries from the stored validateResponse, which is itself a JSON array
	 * held as a string, one "cid:sid" label per element; an element with cid 3 and sid 7 gives
	 * "3:7". A parse error stops the loop, keeps any labels already added, and the adapter is
	 * still installed.
	 */
	final void populateSpinner() {
  		List<String> list = new ArrayList<String>();
  		
  		try{
  			if (sourceJson.has("validateResponse")) {
		  		JSONArray inArray = new JSONArray(sourceJson.getString("validateResponse"));
		  		for (int i=0; i < inArray.length(); i++) {
		  			JSONObject jsonObj = inArray.getJSONObject(i);
		  			list.add(jsonObj.getString("cid") + ":" + jsonObj.getString("sid"));
		  		}
  			}
  		} catch (JSONException e){
  			Log.e("setupSpinners", "Error parsing data "+e.toString());
        }
  		
  		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
  		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		sourceMappingSpinner.setAdapter(dataAdapter);

  		// The saved mapping must equal a label exactly; ArrayAdapter.getPosition returns -1 when
  		// no label matches.
  		if (sourceJson.has("sourceMapping")) {
  			try {
  				int spinnerPosition = dataAdapter.getPosition(sourceJson.getString("sourceMapping"));
  				sourceMappingSpinner.setSelection(spinnerPosition);
  			} catch (Exception e) {
  				Log.e("LF_Config_Frag_Efergy", "Exception", e);
  			}
  		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Both keys are checked at creation, so a caller that omits them fails before any view is
		// built.
		if (!getArguments().containsKey("arg_source_json")) {
            throw new IllegalStateException("ARG_SOURCE_JSON is missing");
		}

		if (!getArguments().containsKey("arg_source_type")) {
            throw new IllegalStateException("ARG_SOURCE_TYPE is missing");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.livefeed_config_fragment_efergy, container, false);
		getDialog().setTitle("Efergy Config");
		
	    okButton = (Button)view.findViewById(R.id.btOk);
	    cancelButton = (Button)view.findViewById(R.id.btCancel);
	    validateButton = (Button)view.findViewById(R.id.btValidate);
	    okButton.setOnClickListener(clickListener);
	    cancelButton.setOnClickListener(clickListener);
	    validateButton.setOnClickListener(clickListener);
		
	    sourceMappingSpinner = (Spinner)view.findViewById(R.id.spSourceMapping);
	    appTokenEdit = (EditText)view.findViewById(R.id.etAppToken);
	    
		return view;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
  	
		try {
			// sourceJson is rebuilt from the arguments on each start that parses, replacing
			// whatever the previous object held.
			sourceJson = new JSONObject(getArguments().getString("arg_source_json", ""));
			if (sourceJson.has("api_token")) {
				appTokenEdit.setText(sourceJson.getString("api_token"));
			}
			populateSpinner();
			sourceMappingSpinner.setEnabled(false);
						
		} catch (JSONException e) {
			Log.e("LF_Config_Frag_Efergy", "Error setting JSONObject from string", e);
		}
	}

}
