package com.galvanor.geoservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's position from the platform LocationManager. getDeviceLocation hands back a
 * recent known fix at once (or null) and asks the providers for a fresh one, which goes to the
 * listeners through locationResult, or locationRequestFailed when none comes.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";

    /** No location provider is enabled. */
    private static final int ERROR_NO_PROVIDERS = 0;
    /** The fresh fix did not arrive in time. */
    private static final int ERROR_TIMEOUT = 1;

    /** Milliseconds a fresh fix may take before the request fails. */
    private static final long REQUEST_TIMEOUT = 30000;

    public interface LocationHelperListener {
        void locationResult(Location location);

        void locationRequestFailed(int errorCode);
    }

    private final LocationManager mLocationManager;
    private final List<LocationHelperListener> mListeners = new ArrayList<LocationHelperListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRequestActive;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopRequest();
            notifyResult(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mRequestActive) {
                stopRequest();
                notifyFailure(ERROR_TIMEOUT);
            }
        }
    };

    public LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addLocationHelperListener(LocationHelperListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeLocationHelperListener(LocationHelperListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns the newest known fix no older than maxAgeMinutes, or null, and starts a single fresh
     * request whose outcome goes to the listeners. With no enabled provider the listeners get
     * locationRequestFailed(ERROR_NO_PROVIDERS).
     */
    public Location getDeviceLocation(int maxAgeMinutes) {
        Location known = getLastKnownLocation(maxAgeMinutes);
        requestFreshLocation();
        return known;
    }

    /**
     * The newest fix any provider holds that is no older than maxAgeMinutes, or null. Starts no
     * request.
     */
    public Location getLastKnownLocation(int maxAgeMinutes) {
        if (mLocationManager == null) {
            return null;
        }
        long oldestTime = System.currentTimeMillis() - maxAgeMinutes * 60L * 1000L;
        Location best = null;
        for (String provider : mLocationManager.getAllProviders()) {
            Location location;
            try {
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                WPLog.w(TAG, "no permission for provider " + provider);
                continue;
            }
            if (location != null && location.getTime() >= oldestTime
                    && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Stops a running request and drops all listeners.
     */
    public void close() {
        stopRequest();
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    private void requestFreshLocation() {
        if (mRequestActive) {
            return;
        }
        String provider = null;
        if (mLocationManager != null) {
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            postFailure(ERROR_NO_PROVIDERS);
            return;
        }
        try {
            mLocationManager.requestSingleUpdate(provider, mUpdateListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            WPLog.w(TAG, "no permission for provider " + provider);
            postFailure(ERROR_NO_PROVIDERS);
            return;
        }
        mRequestActive = true;
        mHandler.postDelayed(mTimeout, REQUEST_TIMEOUT);
    }

    private void stopRequest() {
        mHandler.removeCallbacks(mTimeout);
        if (mRequestActive) {
            mRequestActive = false;
            mLocationManager.removeUpdates(mUpdateListener);
        }
    }

    private List<LocationHelperListener> copyListeners() {
        synchronized (mListeners) {
            return new ArrayList<LocationHelperListener>(mListeners);
        }
    }

    private void notifyResult(Location location) {
        for (LocationHelperListener listener : copyListeners()) {
            listener.locationResult(location);
        }
    }

    /**
     * Posted, so a caller of getDeviceLocation has stored the returned fallback before the
     * failure reaches it.
     */
    private void postFailure(final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyFailure(errorCode);
            }
        });
    }

    private void notifyFailure(int errorCode) {
        for (LocationHelperListener listener : copyListeners()) {
            listener.locationRequestFailed(errorCode);
        }
    }
}
