// Stand-in for the Facebook SDK class com.facebook.AppEventsLogger: only the member the app calls.
// Activation is not reported anywhere; nothing leaves the device.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }
}
