/*
 * Detail screen for one team from search results. It parses a TeamEntry from the row string in the
 * intent, shows four of its fields as name-value pairs, and enables the add button only if the
 * team is not yet stored. Clicks go to an ActivityClickListener. Dialog 1 is a progress dialog
 * that cannot be cancelled, and showResult dismisses it before reporting the result. A task
 * retained across a configuration change is reattached to the new instance.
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

import app.ixlavia.api.TeamEntry;
import app.ui.FragmentCallbacks;
import app.view.OrientationLockTask;
import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.NameValueItem;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.Name_Value_List_Fragment;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class SearchDetailTeam_Activity extends FragmentActivity_base implements FragmentCallbacks {

    OrientationLockTask retainedAttachment;

	private ProgressDialog progressDialog;
	ProgressDialog getProgressDialog() { return progressDialog; }
	
	Button closeButton;
	Button addButton;
	  
	private TextView errorText;
  
  	TeamEntry teamDetail;
  	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike the system screen, the layout is fixed here; it must contain the error text, both
		// buttons and the name-value fragment.
		setContentView(R.layout.system_search_detail);

		final Window window = getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes();
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(lp);
	    
		errorText = findViewById(R.id.txtErrorText);
 				
	    closeButton = findViewById(R.id.btClose);
	    addButton = findViewById(R.id.btAdd);
	    
		closeButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		
		Bundle bundle = this.getIntent().getExtras();
    	String SearchDetailRow = bundle.getString("arg_search_datarow");

    	teamDetail = new TeamEntry(pvApplication, SearchDetailRow);
		
		this.setTitle(teamDetail.getName());
    
		ArrayList<NameValueItem> listPairs = new ArrayList<>();
		
        listPairs.add(new NameValueItem(getResources().getString(R.string.size_watts_), teamDetail.getSizeLabel()));
        listPairs.add(new NameValueItem(getResources().getString(R.string.outputs_), teamDetail.getInverters()));
        // These two labels are literal strings, not resources, so they are not translated.
        listPairs.add(new NameValueItem("Type:", teamDetail.getExtra()));
        listPairs.add(new NameValueItem("Description:", teamDetail.getStatus()));

        final Name_Value_List_Fragment frag =
             (Name_Value_List_Fragment) getSupportFragmentManager().findFragmentById(R.id.name_value_list_fragment);

        // The fragment lookup is null-checked, so a layout without the fragment simply shows no
        // list.
        if (frag != null) {
        	frag.showNameValues(listPairs);
        }

        // A team that is already stored is not offered for adding again.
        final boolean exists = teamDetail.existsInDatabase();

        addButton.setEnabled(!exists);

        // The instanceof check rejects null and unrelated objects before the cast.
        Object retainedObject = this.getLastNonConfigurationInstance();
		if (retainedObject instanceof OrientationLockTask) {
			// restore dialogs and state from discarded instance
			retainedAttachment = (SearchDetailTeamTask) retainedObject;
			retainedAttachment.attach(this);
		}
	}

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                progressDialog.setMessage(getString(R.string.fetching_daily_data) + "...");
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
        this.currentDialogId = id;
    }

	/**
	 * Created with the instance, so onCreate can attach it to both buttons.
	 */
	private View.OnClickListener clickListener = new ActivityClickListener(this);

	void showResult(String errorString) {
  		// Dismisses dialog 1 only if it was the last one prepared, since dismissing an id that was
  		// never shown throws.
  		if (1 == currentDialogId) {
  			dismissDialog(1);
  		}

  		// Failure text goes into errorText and the screen stays open. On success (null), the text
  		// is cleared, a toast confirms and the activity finishes.
  		if (errorString != null) {
  			errorText.setText(errorString);
  		} else {
  			errorText.setText("");
  			Toast.makeText(this, "Team Added", Toast.LENGTH_LONG).show();
  			finish();
  		}
	}

	@Override
	public void handle(Class entity, final Bundle bundle) {
	}
}
