/*
 * Builds a SystemEntry from a row string passed in the intent and shows nine of its fields as
 * name-value pairs. The add button is enabled only if the system is not yet stored. Dialog 1 is a
 * progress dialog that cannot be cancelled; showResult dismisses it when it was the last one
 * prepared, then reports the outcome. A task kept across a configuration change is reattached in
 * onCreate so it reports to the new instance.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ixlavia.api.SystemEntry;
import app.ui.FragmentCallbacks;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.NameValueItem;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.Name_Value_List_Fragment;

import java.util.ArrayList;

/**
 * Detail screen for one system picked from search results, with close and add buttons. Button
 * clicks go through ActivityClickListener.
 */
@SuppressLint("SimpleDateFormat")
public class SearchDetailSystem_Activity extends FragmentActivity_base implements FragmentCallbacks {

    /**
     * Set only when a retained task is handed back after a configuration change.
     */
    OrientationLockTask retainedAttachment;

	private ProgressDialog progressDialog;
	/**
	 * Package-private so other code in this package can reach the progress dialog.
	 */
	ProgressDialog getProgressDialog() { return progressDialog; }
	
	Button closeButton;
	Button addButton;
	  
	private TextView errorText;
  
  	SystemEntry systemDetail;

  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getLayoutId can be overridden, so a subclass can use another layout. That layout must
		// still hold txtErrorText, btClose, btAdd and name_value_list_fragment, since all of them
		// are looked up next.
		setContentView(getLayoutId());
	    
	    final Window window = getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes();
	    // Stretches the window to the full width of the screen.
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(lp);

	    errorText = findViewById(R.id.txtErrorText);

	    closeButton = findViewById(R.id.btClose);
	    addButton = findViewById(R.id.btAdd);
	    
		// clickListener is set by a field initializer, so it already exists here even though it is
		// declared further down.
		closeButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		
		Bundle bundle = getIntent().getExtras();
    	// The intent must carry extras; getExtras returns null otherwise and the getString call
    	// would throw.
    	String SearchDetailRow = bundle.getString("arg_search_datarow");

    	systemDetail = new SystemEntry(pvApplication, SearchDetailRow);
		
		this.setTitle(systemDetail.getName());
    
		ArrayList<NameValueItem> listNameValues = new ArrayList<>();

        listNameValues.add(new NameValueItem(getResources().getString(R.string.orientation_), systemDetail.getOrientation()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.size_watts_), systemDetail.getSize()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.location_), systemDetail.getLocation()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.panel_brand_), systemDetail.getPanelBrand()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.inverter_brand_), systemDetail.getInverterBrand()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.latitude_), systemDetail.getLatitude()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.longitude_), systemDetail.getLongitude()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.outputs_), systemDetail.getOutputs()));
        listNameValues.add(new NameValueItem(getResources().getString(R.string.last_output_), systemDetail.getLastOutput()));

        final Name_Value_List_Fragment frag = (Name_Value_List_Fragment) getSupportFragmentManager()
              .findFragmentById(R.id.name_value_list_fragment);
        frag.showNameValues(listNameValues);

        // A system that is already stored cannot be added twice, so the button is disabled for it.
        final boolean exists = systemDetail.existsInDatabase();
        addButton.setEnabled(!exists);

		// Returns what the previous instance retained across a configuration change; the
		// instanceof check skips null and any unrelated object.
		Object retainedObject = getLastNonConfigurationInstance();
		if (retainedObject instanceof OrientationLockTask) {
			// restore dialogs and state from discarded instance
			retainedAttachment = (SearchDetailSystemTask) retainedObject;
			retainedAttachment.attach(this);
		}

	}

  	int getLayoutId() {
  		return R.layout.system_search_detail;
  	}
  	
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only id 1 is built here; any other id falls back to the framework.
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                progressDialog.setMessage(getString(R.string.fetching_daily_data) + "...");
                // The Back key cannot close it; only a dismissDialog call removes it.
                progressDialog.setCancelable(false);

                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    private int currentDialogId;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Remembers the last dialog prepared, so showResult knows whether dialog 1 was shown.
        this.currentDialogId = id;
    }

	private final View.OnClickListener clickListener = new ActivityClickListener(this);

	void showResult(String errorString) {
		// Dialog 1 is dismissed only if it was the last dialog prepared, because dismissing an id
		// that was never shown throws.
		if (1 == currentDialogId) {
  			dismissDialog(1);
  		}

  		// A non-null string is a failure message: it is toasted and the screen stays open. Null
  		// means success: the error text is cleared, a confirmation is toasted and the activity
  		// closes.
  		if (errorString != null) {
  			Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
  		} else {
  			errorText.setText("");
  			Toast.makeText(this, getString(R.string.system_added), Toast.LENGTH_LONG).show();
			finish();
  		}
	}

	@Override
	public void handle(Class entity, final Bundle bundle) {
	}
}
