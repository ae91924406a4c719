// Stand-in for the Quantcast measurement SDK class
// com.quantcast.measurement.service.QuantcastClient: only the members the app calls. It measures
// nothing and nothing leaves the device.
package com.quantcast.measurement.service;

import android.app.Activity;

public class QuantcastClient {

    public static void activityStart(Activity activity, String apiKey, String userIdentifier, String[] labels) {
    }

    public static void activityStop() {
    }
}
