// Stand-in for the Google Maps Android API class com.google.android.gms.maps.model.Marker: a marker
// kept in memory by the stand-in GoogleMap, drawn nowhere.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String mId;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final String mTitle;
    private final String mSnippet;
    private boolean mInfoWindowShown;

    /**
     * Made by GoogleMap.addMarker only.
     */
    public Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.position;
        mIcon = options.icon;
        mTitle = options.title;
        mSnippet = options.snippet;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }
}
