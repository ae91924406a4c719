/*
 * Wraps the app's shared preferences in typed getters and setters for feature switches, display
 * limits, the last search type, store-locator ids, subscription times and two cached locations.
 * The app location (name, id, address parts, coordinates) expires an hour after its timestamp. The
 * device location expires fifteen minutes after its fix time. Reads past those windows return
 * null. Location writes first clear the old fields through the private reset methods and then put
 * new values, and the public setters commit afterwards. Listeners can be registered to observe
 * changes.
 */
package com.galvanor.search.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvanor.service.data.GeoLocation;
import com.galvanor.service.data.Location;
import com.galvanor.util.PreferenceUtil;
import com.galvanor.util.WPLog;

import java.util.HashMap;

public class AppPreferenceUtil {

    private static final String PREF_RECENT_CALLS_LOOKUP_ENABLED = "recent_calls_lookup_enabled";
    private static final String PREF_CACHE_SEARCH_TERMS_ENABLED =  "cache_search_terms_enabled";
    public static final String APP_LOCATION_NAME = "app_location_name";
    private static final String APP_LOCATION_ID = "app_current_location_id";
    private static final String APP_LOCATION_LATITUDE = "app_current_location_latitude";
    private static final String APP_LOCATION_LONGITUDE = "app_current_location_longitude";
    private static final String APP_LOCATION_CITY = "app_location_city";
    private static final String APP_LOCATION_STATE = "app_location_state";
    private static final String APP_LOCATION_STREET = "app_location_street";
    private static final String APP_LOCATION_ZIP = "app_location_zip";
    private static final String DEVICE_LOCATION_NAME = "device_location_name";
    private static final String DEVICE_LOCATION_LATITUDE = "device_current_location_latitude";
    private static final String DEVICE_LOCATION_LONGITUDE = "device_current_location_longitude";
    private static final String DEVICE_LOCATION_CITY = "device_location_city";
    private static final String DEVICE_LOCATION_STATE = "device_location_state";
    private static final String DEVICE_LOCATION_STREET = "device_location_street";
    private static final String DEVICE_LOCATION_ZIP = "device_location_zip";
    private static final String LOCATION_METHOD = "location_method";
    /**
     * Millisecond time at which the app location was last written; getLastLocationEntry measures
     * the one-hour expiry from it.
     */
    private static final String LAST_ENTRY_TIMESTAMP = "last_entry_timestamp";
    private static final String LAST_DEVICE_ENTRY_TIMESTAMP = "last_device_entry_timestamp";
    private static final String BUSINESS_SEARCH_ENTRY_TYPE = "business_search_entry_type";
    private static AppPreferenceUtil mInstance = null;
    private static String STORE_LOCATOR_CAT_IDS = "store_locator_cat_ids";
    private static final String SUBSCRIPTION_END_TIME = "subscription_end_time";
    private static final String SUBSCRIPTION_CHECK_TIME = "subscription_check_time";
    private static final String PREF_RECENT_CALLS_MAX_ENTRIES = "recent_calls_max_entries";
    private static final String PREF_RECENT_RESULTS_MAX_ENTRIES = "recent_results_max_entries";

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), the lifetime of the saved app
     * location.
     */
    private static int LAST_ENTRY_EXPIRATION = 60 * 60 * 1000;
    /**
     * Fifteen minutes in milliseconds (900,000), used both as the lifetime of the saved device
     * location and as the age limit for accepting a new device fix.
     */
    private static int NEARBY_LAST_ENTRY_EXPIRATION = 15 * 60 * 1000;

    private static final int RECENT_CALLS_MAX_DEFAULT = 25;
    private static final int RECENT_RESULTS_MAX_DEFAULT = 25;

    private static String SUBSCRIPTION_PRODUCT = "subscription_product";

    /**
     * Each call builds a new instance over the application context, not over the passed Context
     * itself, and stores it in mInstance before returning it.
     */
    public static AppPreferenceUtil getInstance(Context ctx) {
        AppPreferenceUtil.mInstance = new AppPreferenceUtil(PreferenceUtil.forContext(ctx.getApplicationContext()));
        return mInstance;
    }

    private PreferenceUtil mPreferenceUtil;

    private AppPreferenceUtil(PreferenceUtil baseUtil) {
        mPreferenceUtil = baseUtil;
    }

    /**
     * Reads as true until a value has been stored.
     */
    public boolean getRecentCallsLookupEnabled() {
        return mPreferenceUtil.getPrefs().getBoolean(PREF_RECENT_CALLS_LOOKUP_ENABLED, true);
    }

    public boolean setRecentCallsLookupEnabled(boolean enabled) {
        return mPreferenceUtil.getPrefsEditor().putBoolean(PREF_RECENT_CALLS_LOOKUP_ENABLED, enabled).commit();
    }

    public boolean getCacheSearchTermsEnabled() {
        return mPreferenceUtil.getPrefs().getBoolean(PREF_CACHE_SEARCH_TERMS_ENABLED, true);
    }

    public boolean setCacheSearchTermsEnabled(boolean enabled) {
        return mPreferenceUtil.getPrefsEditor().putBoolean(PREF_CACHE_SEARCH_TERMS_ENABLED, enabled).commit();
    }

    /**
     * Falls back to 25 when no value is stored; the results limit below works the same way.
     */
    public int getMaxRecentCallsToDisplay() {
        return mPreferenceUtil.getPrefs().getInt(PREF_RECENT_CALLS_MAX_ENTRIES, RECENT_CALLS_MAX_DEFAULT);
    }

    public int getMaxRecentResultsToDisplay() {
        return mPreferenceUtil.getPrefs().getInt(PREF_RECENT_RESULTS_MAX_ENTRIES, RECENT_RESULTS_MAX_DEFAULT);
    }

    public int getLastLocationMethod(int defaultMethod) {
        return mPreferenceUtil.getPrefs().getInt(LOCATION_METHOD, defaultMethod);
    }

    public boolean setLastBusinessSearchType(int searchKeyType) {
        return mPreferenceUtil.getPrefsEditor().putInt(BUSINESS_SEARCH_ENTRY_TYPE, searchKeyType).commit();
    }

    public int getLastBusinessSearchType(int defaultSearchKeyType) {
        return mPreferenceUtil.getPrefs().getInt(BUSINESS_SEARCH_ENTRY_TYPE, defaultSearchKeyType);
    }

    /**
     * Returns null once an hour has passed since LAST_ENTRY_TIMESTAMP. With no stored timestamp
     * the default 0 makes the age equal to the current clock time, far past the limit. Coordinates
     * are set only when both strings are present. A stored string that is not a number makes
     * Double.valueOf throw NumberFormatException.
     */
    public Location getLastLocationEntry() {
        Location appLocation = null;
        long entryTimeStamp  = mPreferenceUtil.getPrefs().getLong(LAST_ENTRY_TIMESTAMP, 0);
        if (System.currentTimeMillis() - entryTimeStamp < LAST_ENTRY_EXPIRATION) {
            WPLog.d(this, "returning valid getLastLocationEntry");
            appLocation = new Location();
            appLocation.name = mPreferenceUtil.getPrefs().getString(APP_LOCATION_NAME, null);
            appLocation.id = mPreferenceUtil.getPrefs().getString(APP_LOCATION_ID, null);
            appLocation.street = mPreferenceUtil.getPrefs().getString(APP_LOCATION_STREET, null);
            appLocation.city = mPreferenceUtil.getPrefs().getString(APP_LOCATION_CITY, null);
            appLocation.state = mPreferenceUtil.getPrefs().getString(APP_LOCATION_STATE, null);
            appLocation.zip = mPreferenceUtil.getPrefs().getString(APP_LOCATION_ZIP, null);
            String latString = mPreferenceUtil.getPrefs().getString(APP_LOCATION_LATITUDE, null);
            String lonString = mPreferenceUtil.getPrefs().getString(APP_LOCATION_LONGITUDE, null);
            if (latString != null && lonString != null) {
                appLocation.geoLocation = new GeoLocation();
                appLocation.geoLocation.latitude = Double.valueOf(latString);
                appLocation.geoLocation.longitude = Double.valueOf(lonString);
            }
        }
        return appLocation;
    }

    /**
     * Raw fix time of the device location, or 0 when none was stored.
     */
    public long getDeviceLocationTimeStamp() {
        return mPreferenceUtil.getPrefs().getLong(LAST_DEVICE_ENTRY_TIMESTAMP, 0);
    }

    /**
     * Same scheme as getLastLocationEntry, with a fifteen-minute window measured from the fix time
     * that setLastDeviceLocationEntry saved. No id is read, so the returned id stays at Location's
     * default.
     */
    public Location getLastDeviceLocationEntry() {
        Location appLocation = null;
        long entryTimeStamp  = mPreferenceUtil.getPrefs().getLong(LAST_DEVICE_ENTRY_TIMESTAMP, 0);
        if (System.currentTimeMillis() - entryTimeStamp < NEARBY_LAST_ENTRY_EXPIRATION) {
            appLocation = new Location();
            appLocation.name = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_NAME, null);
            appLocation.street = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_STREET, null);
            appLocation.city = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_CITY, null);
            appLocation.state = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_STATE, null);
            appLocation.zip = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_ZIP, null);
            String latString = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_LATITUDE, null);
            String lonString = mPreferenceUtil.getPrefs().getString(DEVICE_LOCATION_LONGITUDE, null);
            if (latString != null && lonString != null) {
                appLocation.geoLocation = new GeoLocation();
                appLocation.geoLocation.latitude = Double.valueOf(latString);
                appLocation.geoLocation.longitude = Double.valueOf(lonString);
            }
        }
        return appLocation;
    }

    /**
     * Zeroing the timestamp makes getLastLocationEntry treat the entry as expired, while the
     * stored fields stay in place.
     */
    public void clearLastLocationEntry() {
        mPreferenceUtil.getPrefsEditor()
                .putLong(LAST_ENTRY_TIMESTAMP, 0).commit();
    }

    /**
     * Records the method and the current time, then puts null for every app-location field;
     * SharedPreferences.Editor treats a null string as removal of that key. Nothing here commits,
     * so callers commit after adding their new values.
     */
    private void resetLocationEntry(int locationMethod) {
        mPreferenceUtil.getPrefsEditor().putInt(LOCATION_METHOD, locationMethod);
        mPreferenceUtil.getPrefsEditor().putLong(LAST_ENTRY_TIMESTAMP, System.currentTimeMillis());
        mPreferenceUtil.getPrefsEditor().putString(APP_LOCATION_NAME, null)
                .putString(APP_LOCATION_ID, null)
                .putString(APP_LOCATION_STREET, null)
                .putString(APP_LOCATION_CITY, null)
                .putString(APP_LOCATION_STATE, null)
                .putString(APP_LOCATION_ZIP, null)
                .putString(APP_LOCATION_LATITUDE, null)
                .putString(APP_LOCATION_LONGITUDE, null);
    }

    /**
     * Device counterpart of resetLocationEntry. The timestamp is the fix time passed in rather
     * than the current time, and the callers commit.
     */
    private void resetDeviceLocationEntry(long locationTimeStamp) {
        mPreferenceUtil.getPrefsEditor().putLong(LAST_DEVICE_ENTRY_TIMESTAMP, locationTimeStamp);
        mPreferenceUtil.getPrefsEditor().putString(DEVICE_LOCATION_NAME, null)
                .putString(DEVICE_LOCATION_STREET, null)
                .putString(DEVICE_LOCATION_CITY, null)
                .putString(DEVICE_LOCATION_STATE, null)
                .putString(DEVICE_LOCATION_ZIP, null)
                .putString(DEVICE_LOCATION_LATITUDE, null)
                .putString(DEVICE_LOCATION_LONGITUDE, null);
    }

    /**
     * The fix must not be null and must be under fifteen minutes old. An older fix writes nothing,
     * yet commit is still called and its result is returned. Address fields come from entryMap
     * keys, and a missing key stores null, which removes that field.
     */
    public boolean setLastDeviceLocationEntry(android.location.Location location, HashMap<String, String> entryMap, boolean overideAppLocation) {
        // ignore very old locations
        if (System.currentTimeMillis() - location.getTime() < NEARBY_LAST_ENTRY_EXPIRATION) {
            resetDeviceLocationEntry(location.getTime());
            mPreferenceUtil.getPrefsEditor()
                    .putString(DEVICE_LOCATION_LATITUDE, String.valueOf(location.getLatitude()))
                    .putString(DEVICE_LOCATION_LONGITUDE, String.valueOf(location.getLongitude()));

            if (entryMap != null) {
                mPreferenceUtil.getPrefsEditor()
                        .putString(DEVICE_LOCATION_NAME, entryMap.get("city_state_or_zip"))
                        .putString(DEVICE_LOCATION_CITY, entryMap.get("city"))
                        .putString(DEVICE_LOCATION_STATE, entryMap.get("state"))
                        .putString(DEVICE_LOCATION_STREET, entryMap.get("street"))
                        .putString(DEVICE_LOCATION_ZIP, entryMap.get("zip"));
            }
            // Copies entryMap into the app location using its "latitude" and "longitude" strings,
            // not this fix's coordinates. A null entryMap leaves the app location unchanged.
            if (overideAppLocation) {
                setLastLocationEntry(entryMap);
            }
        }
        return mPreferenceUtil.getPrefsEditor().commit();
    }

    /**
     * A null map writes nothing. Otherwise the fields are cleared, location method 1 and the
     * current time are recorded, and each map key is copied; an absent key removes its field.
     */
    public void setLastLocationEntry(HashMap<String, String> entryMap) {
        if (entryMap != null) {
            resetLocationEntry(1);
            mPreferenceUtil.getPrefsEditor()
                    .putString(APP_LOCATION_LATITUDE, entryMap.get("latitude"))
                    .putString(APP_LOCATION_LONGITUDE, entryMap.get("longitude"))
                    .putString(APP_LOCATION_NAME, entryMap.get("city_state_or_zip"))
                    .putString(APP_LOCATION_CITY, entryMap.get("city"))
                    .putString(APP_LOCATION_STATE, entryMap.get("state"))
                    .putString(APP_LOCATION_STREET, entryMap.get("street"))
                    .putString(APP_LOCATION_ZIP, entryMap.get("zip")).commit();
        }
    }

    /**
     * A null location or an empty name returns false with nothing written. Street and zip are not
     * copied, so after the reset they read back as null. Coordinates are saved only when
     * geoLocation is set.
     */
    public boolean setLastLocationEntry(Location appLocation, int method) {
        boolean commit = false;
        WPLog.d(this,"setting LastLocationEntry");
        if (appLocation != null && TextUtils.isEmpty(appLocation.name) == false) {

            String locationIdToSet = appLocation.id;
            resetLocationEntry(method);

            mPreferenceUtil.getPrefsEditor().putString(APP_LOCATION_NAME, appLocation.name)
                    .putString(APP_LOCATION_ID, locationIdToSet);
            mPreferenceUtil.getPrefsEditor().putString(APP_LOCATION_CITY, appLocation.city);
            mPreferenceUtil.getPrefsEditor().putString(APP_LOCATION_STATE, appLocation.state);

            if (appLocation.geoLocation != null) {
                    mPreferenceUtil.getPrefsEditor()
                            .putString(APP_LOCATION_LATITUDE, String.valueOf(appLocation.geoLocation.latitude))
                            .putString(APP_LOCATION_LONGITUDE, String.valueOf(appLocation.geoLocation.longitude));
            }
            commit = mPreferenceUtil.getPrefsEditor().commit();
        }
        return commit;
    }

    public String getStoreLocatorCategoryIds() {
        return mPreferenceUtil.getPrefs().getString(STORE_LOCATOR_CAT_IDS, null);
    }

    public boolean setStoreLocatorCategoryIds(String ids) {
        return mPreferenceUtil.getPrefsEditor().putString(STORE_LOCATOR_CAT_IDS, ids).commit();
    }

    public long getSubscriptionEndTime() {
        return mPreferenceUtil.getPrefs().getLong(SUBSCRIPTION_END_TIME, 0);
    }

    public String getPreferredMonthlySubscriptionProduct(String defaultProduct) {
        return mPreferenceUtil.getPrefs().getString(SUBSCRIPTION_PRODUCT, defaultProduct);
    }

    /**
     * The argument is in seconds and is stored in milliseconds, so 1,000 becomes 1,000,000. The
     * check time is committed first, in its own commit, so it is updated even when the end-time
     * commit fails.
     */
    public boolean setSubscriptionEndTime(long timeStamp) {
        mPreferenceUtil.getPrefsEditor().putLong(SUBSCRIPTION_CHECK_TIME, System.currentTimeMillis()).commit();
        return mPreferenceUtil.getPrefsEditor().putLong(SUBSCRIPTION_END_TIME, timeStamp * 1000).commit();
    }

    public long getSubscriptionCheckedTime() {
        return mPreferenceUtil.getPrefs().getLong(SUBSCRIPTION_CHECK_TIME, 0);
    }

    /**
     * The listener is called for a change to any key in these preferences, not only the keys named
     * here. SharedPreferences holds listeners weakly, so the caller must keep its own reference.
     */
    public void registerPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
        mPreferenceUtil.getPrefs().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Pass the same listener object that was registered.
     */
    public void unregisterPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
        mPreferenceUtil.getPrefs().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
}
