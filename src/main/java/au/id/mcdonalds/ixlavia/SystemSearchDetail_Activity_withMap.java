package au.id.mcdonalds.ixlavia;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The same detail screen, with a map. The close button is hidden and the ActionBar home arrow
 * closes the screen instead.
 */
public class SystemSearchDetail_Activity_withMap extends SystemSearchDetail_Activity {

	private GoogleMap googleMap;
	private Map markers = new HashMap();
	
	@Override
	protected final int getLayoutId() {
		return R.layout.system_search_detail_with_map;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
	    super.onCreate(savedInstanceState);
	    
	    // Set up the map and the ActionBar
		final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// getMap() can return null, so onResume checks googleMap before every use.
		googleMap = mapFragment.getMap();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
	    closeButton.setVisibility(View.INVISIBLE);
					
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    boolean handled;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            handled = true;
	            break;
	    	default:
	    		handled = super.onOptionsItemSelected(item);
	    }	    
	    return handled;
	}
	
	@Override
	protected void onResume() {
		
		super.onResume(); 
		
        // onResume runs on every return to this screen, so a marker is added only when the map list,
        // keyed by system id, does not already hold one for this system.
        if (googleMap != null && !markers.containsKey(searchResult.getSystemId())) {
    		// Add map marker for system
    		Marker marker = googleMap.addMarker(new MarkerOptions().a(searchResult.getPosition()).a(searchResult.getName())); 
			// Add to the map list
    		markers.put(searchResult.getSystemId(), marker);
        }

		// Centre the map on the system
		if (googleMap != null) {
			googleMap.a(CameraUpdateFactory.b(searchResult.getPosition()));
		}
		
	}
	
}
