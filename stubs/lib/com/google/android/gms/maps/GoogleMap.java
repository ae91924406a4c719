// Stand-in for the Google Maps Android API class com.google.android.gms.maps.GoogleMap: only the
// members the app calls. It keeps its markers, camera position, padding and settings in memory and
// draws nothing. Camera moves take effect at once (animations included) and are then reported to
// the camera change listener. Fitting bounds uses the Web Mercator projection with 256 dp tiles,
// measured against the map view's size less the map padding.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE_DP = 256;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mNextMarkerId;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private boolean mIndoorEnabled = true;
    private boolean mBuildingsEnabled = true;
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /**
     * view is the map's view, whose size the camera fits bounds into.
     */
    GoogleMap(View view) {
        mView = view;
    }

    public void setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * Always 21 in this stub, whereas the real map's maximum zoom level depends on the map type
     * and on the location being shown.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            mCameraPosition = fitBounds(update.bounds, update.padding);
        } else {
            mCameraPosition = new CameraPosition(update.target, clampZoom(update.zoom));
        }
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Nothing is drawn, so the animation ends as soon as it starts.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        if (mView.getWidth() == 0 || mView.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        int width = mView.getWidth() - mPaddingLeft - mPaddingRight - 2 * padding;
        int height = mView.getHeight() - mPaddingTop - mPaddingBottom - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        float density = mView.getResources().getDisplayMetrics().density;

        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        // world fractions covered by the bounds
        double xSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double ySpan = (north - south) / (2 * Math.PI);

        double zoom = MAX_ZOOM;
        if (xSpan > 0) {
            zoom = Math.min(zoom, log2(width / density / (TILE_SIZE_DP * xSpan)));
        }
        if (ySpan > 0) {
            zoom = Math.min(zoom, log2(height / density / (TILE_SIZE_DP * ySpan)));
        }

        double centerLatitude = Math.toDegrees(2 * Math.atan(Math.exp((south + north) / 2)) - Math.PI / 2);
        double centerLongitude = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
        return new CameraPosition(new LatLng(centerLatitude, centerLongitude), clampZoom((float) zoom));
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
