/*
 * Shows one stored system's attributes and lifetime totals as name/value rows in a
 * Name_Value_List_Fragment. onResume rebuilds the whole list on every resume from the StatsCache
 * entry named by the systemId extra, then hands it to the fragment. The layout comes from
 * getLayoutId, which a subclass can override before setContentView runs. If loading the attributes
 * fails, the rows built so far are still shown. Failures in the lifetime section are skipped
 * silently.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import app.energy.DBSystem;
import app.graph2.SiNumberFormat;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.NameValueItem;
import app.ixlavia.api.IxlaViaApi;
import app.ui.FragmentCallbacks;

import au.id.mcdonalds.ixlavia.base.FragmentActivity_base;
import au.id.mcdonalds.ixlavia.name_value_list_fragment.Name_Value_List_Fragment;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SystemDetail_Activity extends FragmentActivity_base implements FragmentCallbacks {

	/**
	 * Set in onResume; null until the first resume succeeds.
	 */
	DBSystem system;
	 Button closeButton;
	private final View.OnClickListener clickListener = new ActivityClickListener(this);

	 /**
	  * Called from onCreate before setContentView, so overriding it swaps the layout; any
	  * replacement must still contain btClose, because onCreate looks it up.
	  */
	 int getLayoutId() {
    	return R.layout.system_detail;
    }

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

    	int layoutId = getLayoutId();
    	setContentView(layoutId);



           WindowManager.LayoutParams params = getWindow().getAttributes();
           // Widens the window to full width.
           params.width = WindowManager.LayoutParams.FILL_PARENT;
           getWindow().setAttributes(params);


           closeButton = (Button) findViewById(R.id.btClose);
           closeButton.setOnClickListener(clickListener);
	}

	@Override
	public void handle(Class fragmentClass, Bundle fragmentArguments){}

	@Override
	protected void onStart()
	{		
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// Looked up before the try so the error path can still show partial rows.
		Name_Value_List_Fragment nvlf = (Name_Value_List_Fragment) this.getSupportFragmentManager().findFragmentById(R.id.name_value_list_fragment);


		List<NameValueItem> nvi = new ArrayList<NameValueItem> ();

		try {

			
			// A null extras bundle throws here and takes the error path with an empty list.
			system = appContext.getStatsCache().getOrCreateByName(b.getString("systemId"));
			setTitle(system.getDisplayName());
			
			nvi.add(new NameValueItem(getResources().getString(R.string.orientation_), system.getOrientationText()));
			nvi.add(new NameValueItem(getResources().getString(R.string.size_watts_), system.getSize()));
			nvi.add(new NameValueItem(getResources().getString(R.string.location_), system.getLocation()));						
			nvi.add(new NameValueItem("Timezone:", system.getTimeZone().getDisplayName()));
			nvi.add(new NameValueItem(getResources().getString(R.string.number_of_panels_), system.getPanelNumberText()));
			nvi.add(new NameValueItem(getResources().getString(R.string.panel_power_), system.getPanelPowerText()));									
			nvi.add(new NameValueItem(getResources().getString(R.string.panel_brand_), system.getPanelBrand()));					
			nvi.add(new NameValueItem(getResources().getString(R.string.number_of_inverters_), system.getInverterNumber()));				
			nvi.add(new NameValueItem(getResources().getString(R.string.inverter_power_), system.getInverterPower()));
			nvi.add(new NameValueItem(getResources().getString(R.string.inverter_brand_), system.getInverterBrand()));
			nvi.add(new NameValueItem(getResources().getString(R.string.array_tilt_), system.getArrayTiltText()));				
			nvi.add(new NameValueItem(getResources().getString(R.string.shade_), system.getShade()));							

			// The install date is optional: any exception from formatInstallDate just leaves out
			// its row.
			try {
				SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
				nvi.add(new NameValueItem(getResources().getString(R.string.install_date_),system.formatInstallDate(inputDateFormat)));
			} catch (Exception e) {}			
			
			nvi.add(new NameValueItem(getResources().getString(R.string.export_tariff_), system.getExportTariff()));	
			nvi.add(new NameValueItem(getResources().getString(R.string.latitude_), system.getLatitude()));
			nvi.add(new NameValueItem(getResources().getString(R.string.longitude_), system.getLongitude()));
			nvi.add(new NameValueItem(getResources().getString(R.string.status_interval_), system.getStatusInterval()));					
			
			// Supporter status is yes when the flag is set, unknown when it is not set but an
			// alternate system id exists, and no otherwise.
			if(system.isIxlaviaSupporter()){
				nvi.add(new NameValueItem(getResources().getString(R.string.pv_output_supporter_), getResources().getString(R.string.yes)));
			} else if(IxlaViaApi.getAlternateSystemId(system).length() > 0){
				nvi.add(new NameValueItem(getResources().getString(R.string.pv_output_supporter_), getResources().getString(R.string.unknown)));	
			} else {
				nvi.add(new NameValueItem(getResources().getString(R.string.pv_output_supporter_), getResources().getString(R.string.no)));	
			}
				

			if(system.isTeamMember()){
				nvi.add(new NameValueItem(getResources().getString(R.string.app_team_member_), getResources().getString(R.string.yes)));
			} else {
				nvi.add(new NameValueItem(getResources().getString(R.string.app_team_member_), getResources().getString(R.string.no)));	
			}
			
		} catch (Exception e) {
			Log.e(logTag, "onResume", e);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
			// Rows added before the failure are still shown, and the lifetime section is skipped.
			nvlf.showNameValues(nvi);
			return;
		}	
			
		try {
										
	
			ContentValues lifetimeTotals = system.getLifetimeTotals();										
			// Header row with an empty value; when there are no totals it is the only lifetime
			// row.
			nvi.add(new NameValueItem(getResources().getString(R.string.lifetime), ""));	
			if(lifetimeTotals.size() > 0){
				nvi.add(new NameValueItem(getResources().getString(R.string._days_), lifetimeTotals.getAsString("DAYS")));
					
				Format lifetimeNumberFormat = new SiNumberFormat ();
	            // A missing WATTS or DAYS key makes getAsFloat return null, and unboxing it throws
	            // NullPointerException, which is caught below and leaves only the rows already
	            // added.
	            float lifetimeGeneration = lifetimeTotals.getAsFloat("WATTS");
	            nvi.add(new NameValueItem(getResources().getString(R.string._generation_), lifetimeNumberFormat.format(lifetimeGeneration)+"Wh"));
	
	            // Float division: 3000 Wh over 4 days gives 750, shown through the SI formatter
	            // plus "Wh"; zero days gives Infinity or NaN rather than an exception.
	            float averageGeneration = lifetimeTotals.getAsFloat("WATTS")/lifetimeTotals.getAsFloat("DAYS");
	            nvi.add(new NameValueItem(getResources().getString(R.string._average_), lifetimeNumberFormat.format(averageGeneration)+"Wh"));
			}
        } catch (Exception e) {
        	// do nothing
        }

		// Hands the full list to the fragment, even when the lifetime section stopped part way.
		nvlf.showNameValues(nvi);
	}
}
