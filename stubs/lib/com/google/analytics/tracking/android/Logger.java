// Stand-in for the Google Analytics v3 SDK interface com.google.analytics.tracking.android.Logger:
// only the members the app calls.
package com.google.analytics.tracking.android;

public interface Logger {

    enum LogLevel {
        INFO
    }

    void setLogLevel(LogLevel level);
}
