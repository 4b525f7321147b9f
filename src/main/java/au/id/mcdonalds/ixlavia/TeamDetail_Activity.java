/*
 * Shows a read-only name/value list describing one team system, picked by the "systemId" extra.
 * onStart looks up the system and sets the title. onResume, which runs after onStart, builds the
 * rows from the system's fields and lifetime totals. It then hands those rows to the
 * Name_Value_List_Fragment in the layout. The close button uses ActivityClickListener, and handle
 * ignores every fragment request.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import app.energy.DBSystem;
import app.graph2.SiNumberFormat;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.NameValueItem;
import app.ui.FragmentCallbacks;

import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.Name_Value_List_Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

// Houses other fragments
@SuppressLint("SimpleDateFormat")
public class TeamDetail_Activity extends FragmentActivity_base
                                 implements FragmentCallbacks {

    /**
     * Set in onStart and read in onResume, so it is present only after a successful lookup.
     */
    DBSystem system;

    Button closeButton;
    private ArrayList<Object> intervals = new ArrayList<>();

    @Override 
    public void handle(Class fragment, Bundle args) {
    }

    private View.OnClickListener clickListener = new ActivityClickListener(this);
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_detail);

        // Stretches the window to the full width of its parent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);

        this.closeButton = (Button)findViewById(R.id.btClose);
        this.closeButton.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // generate the values

            // names + values
        ArrayList<NameValueItem> values = new ArrayList<>();
        values.add(new NameValueItem(getResources().getString(R.string.size_watts_), this.system.getSizeWatts()));
        values.add(new NameValueItem(getResources().getString(R.string.outputs_), this.system.getTeamOutputs()));
        values.add(new NameValueItem("Type:", this.system.getTeamType()));
        values.add(new NameValueItem("Description:", this.system.getTeamDescription()));
        try {
            // The pattern gives day, short month name and four-digit year. If formatting throws,
            // the row is still added with an empty value.
            SimpleDateFormat fmtDate = new SimpleDateFormat("dd-MMM-yyyy");
            values.add(new NameValueItem(getResources().getString(R.string.install_date_), this.system.formatInstallDate(fmtDate)));
        } catch ( Exception ex ) {
            values.add(new NameValueItem(getResources().getString(R.string.install_date_), ""));
        }

        try {
            // Any exception from here on, such as a missing key, is swallowed, and the rows
            // already added still show.
            ContentValues lifetimeTotals = this.system.getLifetimeTotals();

            // A header row with an empty value comes before the lifetime figures.
            values.add(new NameValueItem(getResources().getString(R.string.lifetime), ""));

            // With no totals only the header appears; the days, generation and average rows need
            // both DAYS and WATTS.
            if ( 0 < lifetimeTotals.size() ) {
                values.add(new NameValueItem(getResources().getString(R.string._days_), lifetimeTotals.getAsString("DAYS")));

                SiNumberFormat numberFormat2 = new SiNumberFormat();
                float amount = lifetimeTotals.getAsFloat("WATTS");
                // The total is formatted by SiNumberFormat and given a Wh suffix.
                String amountText = numberFormat2.format(Float.valueOf(amount)) + "Wh";

                values.add(new NameValueItem(getResources().getString(R.string._generation_), amountText));

                // The daily average is WATTS divided by DAYS; for example 3650000 over 365 gives
                // 10000 before formatting.
                amount = lifetimeTotals.getAsFloat("WATTS") / lifetimeTotals.getAsFloat("DAYS");
                amountText = numberFormat2.format(Float.valueOf(amount)) + "Wh";

                values.add(new NameValueItem(getResources().getString(R.string._average_), amountText));
            }
        } catch (Exception ex) {
        }

        // send it to the name value fragment to display
        Name_Value_List_Fragment fragment =
                (Name_Value_List_Fragment)getSupportFragmentManager().findFragmentById(R.id.name_value_list_fragment);
        // The fragment must be in the layout under name_value_list_fragment; the rows are rebuilt
        // and sent to it on every resume.
        fragment.showNameValues(values);
    }

    @Override
    protected void onStart() {
        super.onStart();
         
        Bundle extras = getIntent().getExtras();

        try {
	        this.system = this.appContext.getStatsCache().getOrCreateByName(extras.getString("systemId"));
	    	this.setTitle(this.system.getDisplayName());
        } catch ( Exception ex ) {
        	// On failure the error is logged, toasted and the activity finishes.
        	Log.e(this.logTag, "onStart", ex);
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
