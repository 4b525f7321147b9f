/*
 * Map variant of the system detail screen. It reuses the parent's setup with a layout that also
 * holds a map. Once the map is ready, it drops a marker at the system's coordinates and centres
 * the camera there. The close button is hidden, and the action-bar home button closes the screen
 * instead.
 */
package au.id.mcdonalds.ixlavia;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchDetailSystem_Activity_withMap extends SearchDetailSystem_Activity implements OnMapReadyCallback {

    private GoogleMap googleMap;
    /**
     * Holds markers keyed by the system's record key; this screen only ever adds one.
     */
    private Map markers = new HashMap();
    
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        MarkerOptions mo = new MarkerOptions();
        mo.position(systemDetail.getLatLng());
        mo.title(systemDetail.getName());
        Marker marker = map.addMarker(mo);
        markers.put(systemDetail.getRecordKey(), marker);
        
        if (googleMap!= null) {
        	// Zoom level 10 frames roughly city scale around the point.
        	googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(systemDetail.getLatLng(), 10.0F));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle icicle) {
    	// super.onCreate inflates the layout from getLayoutId, so the map fragment and closeButton
    	// exist only after this call.
    	super.onCreate(icicle);

    	MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        
    	// Request the map; onMapReady is called back once it is available.
        mapFragment.getMapAsync(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        closeButton.setVisibility(View.INVISIBLE);
        
    }

	@Override
    protected int getLayoutId() {
  		return R.layout.system_search_detail_with_map;
  	}
  	
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
