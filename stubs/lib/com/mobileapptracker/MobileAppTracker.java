// Stand-in for the MobileAppTracker (MAT) SDK class com.mobileapptracker.MobileAppTracker: only the
// members the app calls. It measures nothing and nothing leaves the device.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    private static MobileAppTracker sInstance;

    private MobileAppTracker() {
    }

    /**
     * getInstance returns null until this has run.
     */
    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker();
    }

    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }

    public void measureAction(String eventName) {
    }

    public void measureAction(String eventName, double revenue, String currencyCode) {
    }
}
