/*
 * Shows a dialog for configuring a Fronius source, whose only field is a local IP address read
 * from the source JSON in the fragment arguments. The host activity must implement StateRestorable
 * and is stored in callbacks at attach. The required arguments are checked at creation, and the
 * view wiring gives the OK, Cancel and Validate buttons one shared listener. onStart then parses
 * the JSON and fills the address field, and a parse failure is only logged, leaving the field as
 * inflated.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.id.mcdonalds.ixlavia.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.livefeed.StateRestorable;

public class FroniusConfigFragment extends SourceConfigFragment {

	JSONObject sourceJson;
	Button okButton;
	Button cancelButton;
	Button validateButton;
	EditText localIpEdit;
	
	private final View.OnClickListener clickListener = new ClickDispatcher(this);
	 
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    // The host is checked here so a missing StateRestorable implementation fails at attach
	    // rather than at first use.
	    if (!(activity instanceof StateRestorable)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
	    }

	    // callbacks is not declared here, so it is inherited from SourceConfigFragment and set
	    // only once the type check above passes.
	    callbacks = (StateRestorable) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Both keys must be present even though only the source JSON is read in this class.
		if (!getArguments().containsKey("arg_source_json")) {
            throw new IllegalStateException("ARG_SOURCE_JSON is missing");
		}

		if (!getArguments().containsKey("arg_source_type")) {
            throw new IllegalStateException("ARG_SOURCE_TYPE is missing");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.livefeed_config_fragment_fronius, container, false);
		getDialog().setTitle("Fronius Config");
		
	    okButton = (Button)view.findViewById(R.id.btOk);
	    cancelButton = (Button)view.findViewById(R.id.btCancel);
	    validateButton = (Button)view.findViewById(R.id.btValidate);
	    okButton.setOnClickListener(clickListener);
	    cancelButton.setOnClickListener(clickListener);
	    validateButton.setOnClickListener(clickListener);
		
	    localIpEdit = (EditText)view.findViewById(R.id.etLocalIPAddress);
	    
		return view;
	}
	 
	@Override
	public void onStart() {
		super.onStart();
  	
		try {
			// A new object replaces sourceJson on each start; the field is overwritten only when
			// local_ip_address is present, otherwise it keeps its current text.
			sourceJson = new JSONObject(getArguments().getString("arg_source_json", ""));
			if (sourceJson.has("local_ip_address"))
				localIpEdit.setText(sourceJson.getString("local_ip_address"));
			
		} catch (JSONException e) {
			Log.e("LF_Config_Frag_Fronius", "Error setting JSONObject from string", e);
		}
	}

}
