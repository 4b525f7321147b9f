package au.id.mcdonalds.ixlavia;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * System detail with a map pin at the system's location. It uses its own layout and replaces the
 * close button with the action bar Up button.
 */
public class SystemDetail_Activity_withMap extends SystemDetail_Activity implements OnMapReadyCallback
{	

	// Google Map
	private GoogleMap map;
	// Map From SystemId TO Pin
	private final Map markers = new HashMap<String, Marker>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.system_detail_with_map;
	}
	
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //content view must be set before retrieving map
        
        //Get a Map fragment from the FragmentManager
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		f.getMapAsync(this);

        // Show the Up button in the action bar.
    	ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The Up button in the action bar closes the screen instead.
        closeButton.setVisibility(View.GONE);
    }

	@Override
	public void onMapReady(GoogleMap map){
		this.map = map;
		MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(system.getLatLng());
        markerOptions.title(system.getDisplayName());
        Marker marker = map.addMarker(markerOptions);
        markers.put(system.getSystemId(), marker);
        
        //translate camera to the target
        if(map != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(system.getLatLng(), 10));
	}
    
 	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
		        	
            case android.R.id.home:
                // This ID represents the Home or Up button. 
            	finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
	}
}
