// Stand-in for Google Maps (play-services-maps is not served) for local runs and tests.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory: the target and the zoom level. */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Stand-in only: the position the camera moves to. */
    public LatLng getTarget() {
        return target;
    }

    /** Stand-in only: the zoom level the camera moves to. */
    public float getZoom() {
        return zoom;
    }
}
