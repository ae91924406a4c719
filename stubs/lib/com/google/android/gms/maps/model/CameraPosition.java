// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.CameraPosition:
// the camera's centre and zoom (the stand-in map has no tilt or bearing).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
