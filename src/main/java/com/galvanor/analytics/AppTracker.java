/*
 * Sets up the MobileAppTracker SDK once per process from two manifest meta-data entries, the
 * advertiser id and the conversion key. Purchase, session, referral and custom-action measurements
 * are then forwarded to it. The constructor also starts a background thread that looks up the
 * Google Play advertising id and the limit-ad-tracking flag, and passes them to the tracker when
 * they arrive. mMobileAppTracker is assigned only when the package has a meta-data bundle, and the
 * other methods call it directly.
 */
package com.galvanor.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;
import com.galvanor.util.WPLog;

import java.io.IOException;

public class AppTracker {
	/**
	 * Created lazily by getInstance; only the first caller's context is used.
	 */
	private static AppTracker mInstance;
	
	private MobileAppTracker mMobileAppTracker;
	
	/**
	 * Keys of the application meta-data entries read in the constructor.
	 */
	public static String TRACKER_ADVERTISER_ID = "com.galvanor.analytics.TrackerID";
	public static String TRACKER_CONVERSION_KEY = "com.galvanor.analytics.ConversionKey";
	
	public static AppTracker getInstance(Context context) {
		if( mInstance == null ) {
			mInstance = new AppTracker(context);
		}
		
		return mInstance;
	}
	
	private AppTracker(final Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without a meta-data bundle no tracker is initialized and mMobileAppTracker stays
            // null.
            if (info.metaData != null) {
                String advertiserId = info.metaData.getString(TRACKER_ADVERTISER_ID);
                String conversionKey = info.metaData.getString(TRACKER_CONVERSION_KEY);

                WPLog.d(this, "Initializing app tracker with avertiserId=" + advertiserId + " conversionKey=" + conversionKey);
                // init must run before MobileAppTracker.getInstance so the next line returns a
                // configured tracker.
                MobileAppTracker.init(context, advertiserId, conversionKey);

                mMobileAppTracker = MobileAppTracker.getInstance();
                // Obtain the Google Play Advertising ID off the calling thread.
                Thread travisAdsIDThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            String googleAID = adInfo.getId();
                            boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                            mMobileAppTracker.setGoogleAdvertisingId(googleAID, limitAdTracking);
                        } catch (IOException ignored) {
                        } catch (GooglePlayServicesNotAvailableException ignored) {
                        } catch (GooglePlayServicesRepairableException ignored) {
                        }
                    }
                });
                travisAdsIDThread.start();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
	}
	
	public void enableDebug(){
        WPLog.d(this, "AppTracker debug enabled.");
		
		// In debug mode, repeated measurements are allowed rather than deduplicated.
		mMobileAppTracker.setAllowDuplicates(true);
		mMobileAppTracker.setDebugMode(true);
	}
	
    public void trackPurchase(double price) {
        WPLog.d(this, "Purchase tracked for price: " + price);

        // Always reported as a "purchase" action with the price in USD.
        mMobileAppTracker.measureAction("purchase", price, "USD");
	}
	
	public void setReferral(Activity trackignActivity) {
		mMobileAppTracker.setReferralSources(trackignActivity);
	}
	
	public void measureSession(){
        mMobileAppTracker.measureSession();
	}
	
	public void trackCustomAction(String customAction) {
        WPLog.d(this, "Custom action tracked : " + customAction);
		// Measured by name only, with no revenue or currency.
		mMobileAppTracker.measureAction(customAction);
	}
}
