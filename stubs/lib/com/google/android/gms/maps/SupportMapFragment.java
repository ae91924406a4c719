// Stand-in for the Google Maps Android API class com.google.android.gms.maps.SupportMapFragment in
// the versions that still had getMap(): a support-library Fragment whose view is an empty frame
// and whose GoogleMap stand-in keeps everything in memory and draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * Null while the fragment has no view.
     */
    public final GoogleMap getMap() {
        return mMap;
    }
}
