// Stand-in for the Google Analytics v3 SDK class com.google.analytics.tracking.android.Tracker: only
// the members the app calls. It keeps the fields set on it; send() drops every hit, so nothing
// leaves the device.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    /**
     * A null value removes the field.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return mFields.get(key);
    }

    /**
     * The hit is dropped.
     */
    public void send(Map<String, String> params) {
    }
}
