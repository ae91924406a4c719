/*
 * Wraps the private "wp_preferences" SharedPreferences file and one Editor created with it. Named
 * setters such as setAuthenticationToken commit at once, while the generic set...ForKey methods
 * and clear only stage changes in that Editor until commitChanges or any other committing call on
 * the same instance. forContext builds a new wrapper each time, and an edit staged in one wrapper
 * reaches the file only when that wrapper commits. The usage-reporting lock is a timestamp that
 * stops counting after five minutes.
 */
package com.galvanor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private SharedPreferences mLibraryPreferences;
	private SharedPreferences.Editor mLibraryPreferenceEditor;

	private static final String AUTHENTICATION_TOKEN = "auth_token";
	private static final String ANALYTICS_INSTALL_TAG = "InstallTag";

	private static final String WP_LIBRARY_PREF_NAME = "wp_preferences";
    private static final String USAGE_REPORTING_LOCK_TIME = "usage_report_locked";
    private static final long USAGE_LOCK_MAX_TIME = 300000; //5min unit = ms
	
    public static PreferenceUtil forContext(final Context context) {
		return new PreferenceUtil(context);
	}
	
	private PreferenceUtil(final Context context) {
		// The application context is used, so the wrapper does not hold on to the caller's
		// Activity or Service.
		mLibraryPreferences = context.getApplicationContext().getSharedPreferences(WP_LIBRARY_PREF_NAME, Context.MODE_PRIVATE);
		mLibraryPreferenceEditor = mLibraryPreferences.edit();
	}

	public SharedPreferences getPrefs() {
		return mLibraryPreferences;
	}

	public SharedPreferences.Editor getPrefsEditor() {
		return mLibraryPreferenceEditor;
	}
	
	public String getReportInstallTag() {
		return getPrefs().getString(ANALYTICS_INSTALL_TAG, "");
	}

	public boolean setInstallReportTag(final String tag) {
		return getPrefsEditor().putString(ANALYTICS_INSTALL_TAG, tag).commit();
	}
	
	public String getAuthenticationToken() {
		String ret = getPrefs().getString(AUTHENTICATION_TOKEN, "");
		// A missing or empty token reads as null.
		if("".equals(ret))
			ret = null;
    	return ret;
	}

	public boolean setAuthenticationToken(final String token) {
		// A null token is refused with false and leaves any stored token in place.
		if(token == null) return false;
		return getPrefsEditor().putString(AUTHENTICATION_TOKEN, token).commit();
	}
	
	public int getUsageForKey(final String key, final int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}

	public boolean setUsageForKey(final String key, final int value, final boolean commit) {
		boolean ret = true;

		getPrefsEditor().putInt(key, value);
		// With commit false the value is only staged, and true is returned regardless.
		if (commit) {
			ret = getPrefsEditor().commit();
		}

		return ret;
	}

	public void unlockUsageReporting() {
		getPrefsEditor().remove(USAGE_REPORTING_LOCK_TIME).commit();
	}
	
	public void lockUsageReporting() {
		getPrefsEditor().putLong(USAGE_REPORTING_LOCK_TIME, System.currentTimeMillis()).commit();
	}
	
	public boolean isUsageReportingLocked() {
		
		long lastLock = getPrefs().getLong(USAGE_REPORTING_LOCK_TIME, 0);
		long currentTime = System.currentTimeMillis();

		if (lastLock != 0) {
			// Locked means a stored time within 300000 ms of now in either direction: locked at t,
			// a check at t+200000 is true and at t+400000 false, though the key stays until
			// unlockUsageReporting. abs also counts a clock set back as recent.
			if (Math.abs(currentTime - lastLock) > USAGE_LOCK_MAX_TIME) {
				return false;
			}
			return true;
		}

		return false;
	}
	
	public void setStringForKey(final String key, final String value) {
		// Only stages the value; it persists with commitChanges or another commit on this
		// instance.
		getPrefsEditor().putString(key, value);
	}

	public String getStringForKey(final String key, final String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public void setIntForKey(final String key, final int value) {
		getPrefsEditor().putInt(key, value);
	}

	public int getIntForKey(final String key, final int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public void setLongForKey(final String key, final long value) {
		getPrefsEditor().putLong(key, value);
	}

	public long getLongForKey(final String key, final long defValue) {
		return getPrefs().getLong(key, defValue);
	}

	public void setBooleanForKey(final String key, final boolean value) {
		getPrefsEditor().putBoolean(key, value);
	}

	public boolean getBooleanForKey(final String key, final boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public boolean commitChanges() {
		return getPrefsEditor().commit();
	}
	
	public void clear() {
		// Staged like the setters; when committed, the Editor applies the clear before any puts
		// staged in it, whatever the call order.
		getPrefsEditor().clear();
	}
}
