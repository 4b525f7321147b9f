// Stand-in for Google Maps (play-services-maps is not served) for local runs and tests.
package com.google.android.gms.maps.model;

/** A marker added to the map: its position and title. */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
