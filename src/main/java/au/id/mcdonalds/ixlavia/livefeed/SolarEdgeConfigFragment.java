/*
 * Shows a dialog for configuring a SolarEdge source by API token and site id, with a text line for
 * the validation result. onCreate checks the arguments, onCreateView binds the views and gives the
 * three buttons one shared listener, and onStart parses the source JSON and pre-fills both fields.
 * The package-visible fields sourceJson, resultView and logTag are used by ValidateTask2, which
 * stores its reply in sourceJson and writes a summary to resultView.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.id.mcdonalds.ixlavia.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SolarEdgeConfigFragment extends SourceConfigFragment {

	/**
	 * ValidateTask2 logs under this same tag through its fragment reference.
	 */
	String logTag = "LF_Config_Frag_SolarEdge";

	JSONObject sourceJson;
	Button okButton;
	Button cancelButton;
	Button validateButton;
	
	EditText appTokenEdit;
	EditText siteIdEdit;
	TextView resultView;
	
	ValidateTask2 validateTask;

	private View.OnClickListener clickListener = new ClickDispatcher(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		if (!getArguments().containsKey("arg_source_json")) {
            throw new IllegalStateException("ARG_SOURCE_JSON is missing");
		}

		if (!getArguments().containsKey("arg_source_type")) {
            throw new IllegalStateException("ARG_SOURCE_TYPE is missing");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.livefeed_config_fragment_solaredge, container, false);
		getDialog().setTitle("SolarEdge Config");
		
	    okButton = (Button)view.findViewById(R.id.btOk);
	    cancelButton = (Button)view.findViewById(R.id.btCancel);
	    validateButton = (Button)view.findViewById(R.id.btValidate);
	    okButton.setOnClickListener(clickListener);
	    cancelButton.setOnClickListener(clickListener);
	    validateButton.setOnClickListener(clickListener);
		
	    appTokenEdit = (EditText)view.findViewById(R.id.etAppToken);
	    siteIdEdit = (EditText)view.findViewById(R.id.etSiteId);
	    resultView = (TextView)view.findViewById(R.id.tvValidationResult);

	    return view;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
  	
		try {
			// A new object replaces sourceJson on each start, so a validateResponse put in by
			// ValidateTask2 does not survive a restart of the fragment.
			sourceJson = new JSONObject(getArguments().getString("arg_source_json"));
			if (sourceJson.has("api_token")) {
				appTokenEdit.setText(sourceJson.getString("api_token"));
			}
			if (sourceJson.has("site_id")) {
				siteIdEdit.setText(sourceJson.getString("site_id"));
			}			
		} catch (JSONException e) {
			Log.e(logTag, "Error setting JSONObject from string", e);
		}
	}

}
