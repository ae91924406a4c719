/*
 * Keeps app flags, account state and cached premium listings in the library preferences, and
 * resolves content-provider authorities. One lazily created instance wraps a PreferenceUtil built
 * from the first Context passed to getInstance; later contexts are ignored. The constructor scans
 * the app's own declared providers and replaces the default authorities with any it finds. Setters
 * commit at once, and premium listings are kept as JSON under "premium_" plus the number, written
 * by setPremiumResultForNumber, read by getPremiumResultForNumber and removed by
 * clearPremiumResult.
 */
package com.galvanor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.galvanor.service.data.Listing;

import org.json.JSONException;
import org.json.JSONObject;

public class LibPreferenceUtil {
	/**
	 * Provider class names are matched with startsWith, so any name that begins with these strings
	 * also counts.
	 */
	private static final String AUTOSUGGEST_PROVIDER_NAME = "com.galvanor.search.data.autosuggest.AutoSuggestContentProvider";
	private static final String USER_MESSAGE_PROVIDER_NAME = "com.galvanor.search.provider.UserMessagesProvider";
	
	/**
	 * Kept when no matching provider is declared or the package lookup fails.
	 */
	private static final String DEFAULT_AUTOSUGGEST_AUTHORITY = "com.galvanor.search.data.autosuggest";
	private static final String DEFAULT_USER_MESSAGE_AUTHORITY = "com.galvanor.search.provider.user_messages";
	
    /**
     * Message and notification type values are used directly as boolean keys, and both families of
     * methods read and write the same preferences, so one string reaches the same flag through
     * either.
     */
    public static final String MESSAGE_TYPE_APP_WELCOME = "welcome_message_shown";
    public static final String MESSAGE_TYPE_TRIAL_WELCOME = "trial_welcome_message_shown";
    public static final String MESSAGE_TYPE_TRIAL_EXPIRED = "trial_expired_message_shown";
    private static final String LIFETIME_UPSELL_COPY = "lifetime_upsell_copy";
    private static final String SINGLE_PLAN_COPY	= "singleplan_copy";

    public static final String NOTIFICATION_TYPE_WELCOME = "welcome_notification_sent";
	public static final String NOTIFICATION_TYPE_TRIAL_EXPIRED = "expired_notification_sent";
	public static final String NOTIFICATION_TYPE_TRIAL_EXPIRED_REMINDER = "expired_reminder_notification_sent";
    
    public static final String SUBSCRIPTION_UPSELL_TITLE = "subscription_upsell_title";
    public static final String SUBSCRIPTION_UPSELL_DESCRIPTION = "subscription_upsell_description";
    public static final String SUBSCRIPTION_UPSELL_YES = "subscription_upsell_yes";
    public static final String SUBSCRIPTION_UPSELL_NO = "subscription_upsell_no";
    
    public static final String UPSELL_ID = "upsell_id";
    public static final String UPSELL_BUTTON_TITLE = "upsell_button_title";
    public static final String UPSELL_DESCRIPTION = "upsell_description";
    public static final String UPSELL_WHY = "upsell_why";
    
    public static final String PREMIUM_RESULT_PREFIX = "premium_";
    
    private static final String LAST_RECENT_CALLS_VIEW = "last_recent_callls_view";
    private PreferenceUtil mPreferenceUtil;
	private static LibPreferenceUtil mInstance = null;
	
	private String mAuthority;
	private String mUserMessagesAuthority;
	
	private static final String ACCOUNT_USER_ID = "account_user_id";
	private static final String ACCOUNT_LOGGED_IN = "account_logged_in";
	
	public static LibPreferenceUtil getInstance(Context context){
		if(mInstance == null) {
			mInstance = new LibPreferenceUtil(context);
		}
		
		return mInstance;
	}
	
	private LibPreferenceUtil(Context context){
		mPreferenceUtil = PreferenceUtil.forContext(context);
		mAuthority = DEFAULT_AUTOSUGGEST_AUTHORITY;
		mUserMessagesAuthority = DEFAULT_USER_MESSAGE_AUTHORITY;
		
		try {
			final PackageManager pManager = context.getPackageManager();
			final PackageInfo info = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			// Any exception in the lookup or loop keeps the authorities found so far; when two
			// providers match, the later one wins.
			for(ProviderInfo p: info.providers) {
				if(p.name.startsWith(AUTOSUGGEST_PROVIDER_NAME)) {
					mAuthority = p.authority;
				}
				
				if(p.name.startsWith(USER_MESSAGE_PROVIDER_NAME)) {
					mUserMessagesAuthority = p.authority;
				}
			}
		}
		catch(Exception e) {
			// oh well swallow it, not a big deal.
		}
	}
	
	public String getAutosuggestAuthority(){
		return mAuthority;
	}
	
	public String getUserMessagesAuthority(){
		return mUserMessagesAuthority;
	}
	
	public boolean getMessageShownOfType(String messageType){
		// A missing key reads as false, so a message counts as not shown until true is stored.
		return mPreferenceUtil.getPrefs().getBoolean(messageType, false);
	}
	
	public void setMessageShownOfType(String messageType, boolean shown){
		mPreferenceUtil.getPrefsEditor().putBoolean(messageType, shown).commit();
	}
	
	public boolean getNotificationSentOfType(String notifType){
		return mPreferenceUtil.getPrefs().getBoolean(notifType, false);
	}
	
	public void setNotificationSentOfType(String notifType, boolean shown){
		mPreferenceUtil.getPrefsEditor().putBoolean(notifType, shown).commit();
	}
	
	public long getLastRecentCallsView(){
		// 0 when no view time has been stored.
		return mPreferenceUtil.getPrefs().getLong(LAST_RECENT_CALLS_VIEW, 0);
	}
	
	public void setLastRecentCallsView(long time){
		mPreferenceUtil.getPrefsEditor().putLong(LAST_RECENT_CALLS_VIEW, time).commit();
	}
	
	public String getLifetimeUpsellMessage(String defaultString){
		// The stored copy replaces the caller's default only once the key exists.
		return mPreferenceUtil.getPrefs().getString(LIFETIME_UPSELL_COPY, defaultString);
	}
	
	public String getSinglePlanUpsellMessage(String defaultString){
		return mPreferenceUtil.getPrefs().getString(SINGLE_PLAN_COPY, defaultString);
	}
	
	public String getUpsellString(String key, String defaultString){
		return mPreferenceUtil.getPrefs().getString(key, defaultString);
	}
	
	public void setPremiumResultForNumber(final String number, Listing listing) {
		WPLog.d(this,"Storing premium result for " + number);

		// A null listing or empty number is ignored; a JSON error is logged and nothing is
		// written, so an earlier value for that number stays.
		if(listing != null && !TextUtils.isEmpty(number)) {
			try {
				final String listingString = listing.toJSON().toString();
				mPreferenceUtil.getPrefsEditor().putString(PREMIUM_RESULT_PREFIX + number, listingString).commit();
			}
			catch (JSONException e){
				WPLog.d(this,"JSON Error");
			}
		}
	}
	
	public Listing getPremiumResultForNumber(final String number){
		WPLog.d(this,"Retrieving premium result for " + number);
		
		Listing l = null;
		// The key is the prefix plus the number exactly as given, so "5551234567" and
		// "+15551234567" are separate entries.
		final String listingString = mPreferenceUtil.getPrefs().getString(PREMIUM_RESULT_PREFIX + number, null);
		
		if(listingString != null) {
			try {
				// The Listing is created before parsing, so a JSON error returns that Listing
				// rather than null; only a missing key yields null.
				l = new Listing();
				final JSONObject json = new JSONObject(listingString);
				l.fromJSON(json);
			}
			catch(JSONException e) {
				WPLog.d(this,"JSON Error");
			}
		}
		
		return l;
	}
	
	public void clearPremiumResult(final String number) {
		WPLog.d(this,"Clearing premium result for " + number);
		mPreferenceUtil.getPrefsEditor().remove(PREMIUM_RESULT_PREFIX + number).commit();
	}
	
	public boolean isUserLoggedIn(){
		return mPreferenceUtil.getPrefs().getBoolean(ACCOUNT_LOGGED_IN, false);
	}

	public void setLoggedIn(boolean isLoggedIn) {
		mPreferenceUtil.getPrefsEditor().putBoolean(ACCOUNT_LOGGED_IN, isLoggedIn).commit();
	}
	
	public String getAccountUserId(){
		return mPreferenceUtil.getPrefs().getString(ACCOUNT_USER_ID, null);
	}
	
	public void setAccountUserId(String userId) {
		// Null removes the key, so getAccountUserId then gives its null default.
		if (userId == null) {
			mPreferenceUtil.getPrefsEditor().remove(ACCOUNT_USER_ID).commit();
		} else {
			mPreferenceUtil.getPrefsEditor().putString(ACCOUNT_USER_ID, userId).commit();
		}
	}
	
}
