// Stand-in for the Google Analytics v3 SDK class com.google.analytics.tracking.android.GAServiceManager:
// only the members the app calls. There is no queue to dispatch: hits never leave the device.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static GAServiceManager sInstance;

    private int mDispatchPeriodSeconds;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        mDispatchPeriodSeconds = dispatchPeriodInSeconds;
    }
}
