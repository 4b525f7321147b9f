// Stand-in for Google Maps (play-services-maps is not served) for local runs and tests.
package com.google.android.gms.maps;

/** Called back by MapFragment.getMapAsync once the map is ready. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
