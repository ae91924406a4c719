/*
 * Wraps one Google Analytics Tracker, created for the tracking id given to the constructor. The
 * constructor gets the shared GoogleAnalytics instance and a tracker, and sets the service-wide
 * local dispatch period. The event, screen-view and e-commerce methods each build hit maps with
 * MapBuilder and send them through that tracker. trackInstallOrUpgrade keeps a version tag in
 * PreferenceUtil, so it sends one install or upgrade event each time the app version changes.
 */
package com.galvanor.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.galvanor.util.PreferenceUtil;
import com.galvanor.util.WPLog;

public class Analytics {

    private static final String TAG = "Analytics";

    private static final String APP_INSTALL_EVENT = "app.install";
    private static final String APP_UPGRADE_EVENT = "app.upgrade";

    /**
     * The local dispatch period in seconds, so queued hits go out every 20 s.
     */
    private static final int GA_DISPATCH_PERIOD = 20;

    private GoogleAnalytics mGa;
    private Tracker mTracker;

    public Analytics(String trackingID, Context context) {
        WPLog.d(TAG, "Setting up analytics with id: " + trackingID);

        mGa = GoogleAnalytics.getInstance(context);

        mTracker = mGa.getTracker(trackingID);

        // Set the period (in seconds) at which queued hits are dispatched.
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
    }

    /**
     * Dry run keeps hits from being sent. Passing false turns dry run off but leaves the logger
     * level wherever it was set before.
     */
    public void setDebugMode(boolean debug) {
        mGa.setDryRun(debug);
        if (debug) {
            mGa.getLogger().setLogLevel(Logger.LogLevel.INFO);
        }
    }

    /**
     * label and value may be null: the log line shows them as empty text, while null itself goes
     * into the event map.
     */
    public void trackEvent(String category, String action, String label, Long value) {
        WPLog.d(TAG, String.format("Tracking event. Category: %s, Action: %s, Label: %s, Value: %s", category, action, label == null ? "" : label, value == null ? "" : value));

        // Build and send an Event.
        mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
    }

    /**
     * The shorter overloads pass null for the fields they omit.
     */
    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    public void trackScreenView(String screenName) {
        // The screen name is set on the tracker only for this hit and reset to null after sending,
        // so later hits from this tracker don't carry it.
        mTracker.set(Fields.SCREEN_NAME, screenName);
        WPLog.d(TAG, "Tracking screen view..." + mTracker.get(Fields.SCREEN_NAME));

        // Send the tracking data to GA.
        mTracker.send(MapBuilder.createAppView().build());

        // Clear out the screen name.
        mTracker.set(Fields.SCREEN_NAME, null);
    }

    /**
     * Sends two hits that share transactionID and currencyCode: the transaction first, then its
     * single item.
     */
    public void trackEcommerce(String transactionID, String store, double total,
                               double tax, double shipping, String currencyCode, String productName,
                               String sku, String category, double price, long quantity) {

        // Build the transaction.
        MapBuilder transaction = MapBuilder.createTransaction(transactionID,
                store, total, tax, shipping, currencyCode);

        // Build the item.
        MapBuilder item = MapBuilder.createItem(transactionID, productName, sku,
                category, price, quantity, currencyCode);

        // build() is called separately for logging and for sending, so each hit map is built
        // twice.
        WPLog.d(TAG, "Tracking transaction: " + transaction.build().toString());
        mTracker.send(transaction.build());

        WPLog.d(TAG, "Tracking item: " + item.build().toString());
        mTracker.send(item.build());
    }

    /**
     * oldVersionID.length() is called directly, so the stored tag must be non-null, with an empty
     * string meaning nothing has been reported yet.
     */
    public void trackInstallOrUpgrade( Context context, String clientId, String appVersion ) {
        // we check if this app version is already tracked. If not, we track the app as installed (if old versionID is empty)
        // or as upgraded.
        String oldVersionID = PreferenceUtil.forContext(context).getReportInstallTag();

        // Example: stored "" gives an install event; stored "1.2" with appVersion "1.3" gives an
        // upgrade; stored "1.3" with "1.3" sends nothing.
        if( oldVersionID.length() != 0 && oldVersionID.equals(appVersion) ) {
            WPLog.d(TAG, "Tracking already done. No action taken.");
        }
        else {
            String event = APP_INSTALL_EVENT;
            if( oldVersionID.length() == 0 ) {
                WPLog.d(TAG, "Tracking install of application");
            }
            else {
                WPLog.d(TAG, "Tracking upgrade of application");
                event = APP_UPGRADE_EVENT;
            }

            // The event name is the category, clientId the action and appVersion the label.
            trackEvent(event, clientId, appVersion);
            // Saved after sending, so a later call with the same version takes the no-action
            // branch.
            PreferenceUtil.forContext(context).setInstallReportTag(appVersion);
        }

    }

}
