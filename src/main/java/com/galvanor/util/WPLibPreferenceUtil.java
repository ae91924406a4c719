/*
 * Wraps one private SharedPreferences file for the library, storing a user-chosen location,
 * time-check stamps, ad logo and template state, an install tag and an authentication token.
 * forContext hands out one wrapper per Context and creates it under a lock when that Context has
 * none yet. Each wrapper keeps one editor that every setter reuses. Setters commit synchronously
 * and return commit's result, and getters fall back to fixed defaults when a key is missing.
 */
package com.galvanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvanor.service.data.GeoLocation;

import java.util.HashMap;

public class WPLibPreferenceUtil {
    public static final String WP_LIBRARY_PREF_NAME = "wp_library_preferences";

    private static final String AD_LOGO_AVILABLE = "CachedLogoAvailable";
    private static final String AD_LAST_TEMPLATE_DATE = "LastTemplateDate";
    private static final String ANALYTICS_INSTALL_TAG="InstallTag";
    private static final String AUTHENTICATION_TOKEN="auth_token";

    private SharedPreferences wpLibraryPreferences;
    private SharedPreferences.Editor wpLibraryPreferenceEditor;

    public static String USER_STORED_LOCATION_NAME_KEY = "user_stored_location_name_key";
    public static String USER_STORED_LOCATION_LONG_KEY = "user_stored_location_long_key";
    public static String USER_STORED_LOCATION_LAT_KEY = "user_stored_location_lat_key";

    /**
     * Wrappers are keyed by the Context object itself, so two different Context instances get
     * separate wrappers over the same preferences file.
     */
    private static HashMap<Context, WPLibPreferenceUtil> preferenceMap = new HashMap<Context, WPLibPreferenceUtil>();

    private static Object  sync = new Object();

    public static WPLibPreferenceUtil forContext(Context ctx) {
        WPLibPreferenceUtil val;
        if (preferenceMap.containsKey(ctx)) {
            val = preferenceMap.get(ctx);
        } else {
            synchronized (sync ){
                val = new WPLibPreferenceUtil(ctx);
                preferenceMap.put(ctx, val);
            }
        }
        return val;
    }

    private WPLibPreferenceUtil(Context context) {
        if (wpLibraryPreferences == null) {
            wpLibraryPreferences = context.getSharedPreferences(WP_LIBRARY_PREF_NAME, Context.MODE_PRIVATE);
            wpLibraryPreferenceEditor = wpLibraryPreferences.edit();
        }
    }

    /**
     * The name decides presence: a missing or empty name returns null. Otherwise latitude and
     * longitude are parsed from their stored strings, defaulting to 0.0 when absent.
     */
    public GeoLocation getUserLocationPreference() {
        GeoLocation  wpLocation = new GeoLocation();
        wpLocation.name = wpLibraryPreferences.getString(USER_STORED_LOCATION_NAME_KEY, null);
        if (!TextUtils.isEmpty(wpLocation.name)) {
            wpLocation.latitude = Double.parseDouble(wpLibraryPreferences.getString(USER_STORED_LOCATION_LAT_KEY, "0"));
            wpLocation.longitude = Double.parseDouble(wpLibraryPreferences.getString(USER_STORED_LOCATION_LONG_KEY, "0"));
        }
        else{
            wpLocation=null;
        }
        return  wpLocation;
    }

    /**
     * Coordinates are stored as strings via Double.toString, e.g. 12.5 becomes "12.5", matching
     * the parse in the getter; a null location writes nothing and returns false.
     */
    public boolean setUserLocationPreference(GeoLocation wpLocation){
        boolean result=false;

        if(wpLocation==null){
            return false;
        }

        result= wpLibraryPreferenceEditor.putString(USER_STORED_LOCATION_NAME_KEY, wpLocation.name).
                putString(USER_STORED_LOCATION_LAT_KEY, Double.toString(wpLocation.latitude)).
                putString(USER_STORED_LOCATION_LONG_KEY, Double.toString(wpLocation.longitude)).commit();

        return  result;

    }
    /**
     * One hour in milliseconds.
     */
    public static final int HR_IN_MILI = 3600000;
    /**
     * Uses a 24-hour threshold.
     */
    public boolean didTimeDurationCrossThrshold(String timeCheckKey) {
        return didTimeDurationCrossThrshold(timeCheckKey, 24);
    }

    /**
     * A key never stamped reads as 0, so the check passes at once. Hours are widened to long
     * before multiplying, because 1000 hours gives 3,600,000,000 ms, beyond the int range. With 24
     * hours and a stamp at T, the result turns true once the clock passes T plus 86,400,000.
     */
    public boolean didTimeDurationCrossThrshold(String timeCheckKey , int thresholdHrs) {
        long prevCheckTime = wpLibraryPreferences.getLong(timeCheckKey, 0);
        long thresholdInMilli = (long) thresholdHrs * HR_IN_MILI;
        return  ((prevCheckTime + thresholdInMilli) < System.currentTimeMillis());
    }

    /**
     * Stamps the key with the current wall-clock time, restarting the threshold that
     * didTimeDurationCrossThrshold checks.
     */
    public boolean updateTimeCheckToCurrent(String timeCheckKey) {
        return (wpLibraryPreferenceEditor.putLong(timeCheckKey, System.currentTimeMillis())).commit();
    }

    public boolean isAdLogoAvailable(){
        return wpLibraryPreferences.getBoolean(AD_LOGO_AVILABLE, false);
    }
    public boolean setAdLogoAvailable(boolean cached){
        return wpLibraryPreferenceEditor.putBoolean(AD_LOGO_AVILABLE, cached).commit();
    }

    public long getLastAdTemplateDate(){
        return wpLibraryPreferences.getLong(AD_LAST_TEMPLATE_DATE, 0);
    }
    public boolean setLastAdTemplateDate(long date){
        return wpLibraryPreferenceEditor.putLong(AD_LAST_TEMPLATE_DATE, date).commit();
    }

    // report install
    public String getReportInstallTag(){
        return wpLibraryPreferences.getString(ANALYTICS_INSTALL_TAG, "");
    }

    public boolean setInstallReportTag(String version){
        return wpLibraryPreferenceEditor.putString(ANALYTICS_INSTALL_TAG, version).commit();
    }

    /**
     * A stored empty string and a missing key both come back as null.
     */
    public String getAuthenticationToken(){
        String token = wpLibraryPreferences.getString(AUTHENTICATION_TOKEN, "");
        if ("".equals(token)) return null;
        return token;
    }
    /**
     * A null token is rejected without writing, so any stored token stays in place.
     */
    public boolean setAuthenticationToken(String token){
        if (token == null) {
            return false;
        }
        return wpLibraryPreferenceEditor.putString(AUTHENTICATION_TOKEN, token).commit();
    }

}
