// Stand-in for the comScore analytics SDK class com.comscore.analytics.comScore: only the members
// the app calls. It measures nothing and nothing leaves the device.
package com.comscore.analytics;

import android.content.Context;

public class comScore {

    public static void setAppContext(Context context) {
    }

    public static void setCustomerC2(String customerC2) {
    }

    public static void setPublisherSecret(String publisherSecret) {
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
