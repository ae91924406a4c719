// Stand-in for the Google Analytics v3 SDK class com.google.analytics.tracking.android.Fields: only
// the constant the app uses (a hit parameter name).
package com.google.analytics.tracking.android;

public class Fields {

    public static final String SCREEN_NAME = "&cd";
}
