/*
 * Runs the settings screen built from the preferences XML resource. Checkbox changes are only
 * recorded into fields by onPreferenceChange and are written to AppPreferenceUtil later, in
 * onPause. There, switching recent-calls lookup also starts or stops ListenerService, and
 * switching off search-term caching deletes stored user-input suggestions. The two subscription
 * entries open the market page or the payment window, and onActivityResult turns the payment
 * window's answer into an analytics event. The options menu shows navigation items and routes each
 * to another activity.
 */
package com.galvanor.search.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galvanor.NativeIntegration;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.ListenerService;
import com.galvanor.search.R;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.widget.SubscriptionRestorePreference;
import com.galvanor.search.widget.SubscriptionStatusPreference;
import com.galvanor.util.GalvanorUtil;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	/**
	 * Key of the nested screen that holds the recent-calls checkbox; onCreate removes the checkbox
	 * from it on devices without embedded code.
	 */
	private static final String MAIN_SCREEN_PREFERENCE = "main_screen_preference";	

	/** This int is the an unique ID for request type of purchase a monthly subscription **/
	private static final int REQUEST_TYPE_MONTHLY_SUBSCRIPTION = 101;
	
	/**
	 * These keys must match the preference XML, since onCreate looks preferences up by them and
	 * onPreferenceChange dispatches on them.
	 */
	private static final String RECENT_CALLS_BUTTON_PREFERENCE = "recent_calls_lookup_checkbox_preference";
	private static final String CACHE_SEARCH_TERMS_BUTTON_PREFERENCE = "cache_search_terms_checkbox_preference";
	private static final String GALVANOR_ACTION_BAR_PREFERENCE = "galvanor_action_bar_preference";

	private SubscriptionStatusPreference mSubscriptionStatusPreference;
	private SubscriptionRestorePreference mSubscriptionRestorePreference;
	
	private PreferenceScreen mMainScreen;
	
	private CheckBoxPreference mRecentsCallLookupCheckBox;
	/**
	 * Pending value that may differ from storage until onPause; it starts as the stored value so
	 * an untouched checkbox causes no change.
	 */
	private Boolean mRecentCallsEnable;
	private CheckBoxPreference mCacheSearchTermsCheckBox;
	private Boolean mCacheSearchTermsEnable;
	
	@Override
	public void onResume() {
		super.onResume();
		// Recorded on every resume, so returning from the payment window counts as another view.
		GalvanorUtil.getAnalytics().trackScreenView( "settings");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		mMainScreen = (PreferenceScreen)getPreferenceScreen().findPreference(MAIN_SCREEN_PREFERENCE);
		
		// Snapshot of the stored value; onPause compares the pending field against storage to
		// detect a real change.
		mRecentCallsEnable = AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled();
		mRecentsCallLookupCheckBox = (CheckBoxPreference)getPreferenceScreen()
        		.findPreference(RECENT_CALLS_BUTTON_PREFERENCE);
		mRecentsCallLookupCheckBox.setChecked(mRecentCallsEnable);
		// The listener only updates mRecentCallsEnable; nothing is saved until onPause.
		mRecentsCallLookupCheckBox.setOnPreferenceChangeListener(this);
		
		// Without embedded code the checkbox is taken off the screen, so the user cannot change
		// it; the pending value then stays equal to storage and onPause does nothing for it.
		if (!NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext())) {
			mMainScreen.removePreference(mRecentsCallLookupCheckBox);
		}
		
		mCacheSearchTermsEnable = AppPreferenceUtil.getInstance(getApplicationContext()).getCacheSearchTermsEnabled();
		mCacheSearchTermsCheckBox = (CheckBoxPreference)getPreferenceScreen()
        		.findPreference(CACHE_SEARCH_TERMS_BUTTON_PREFERENCE);
		mCacheSearchTermsCheckBox.setChecked(mCacheSearchTermsEnable);
		mCacheSearchTermsCheckBox.setOnPreferenceChangeListener(this);

		final Preference actionBarPref = getPreferenceScreen()
				.findPreference(GALVANOR_ACTION_BAR_PREFERENCE);
		// Any change to this preference finishes the activity (see onPreferenceChange), which in
		// turn runs onPause and saves pending checkbox values.
		actionBarPref.setOnPreferenceChangeListener(this);

		//set up galvanor subscription status
    	mSubscriptionStatusPreference = (SubscriptionStatusPreference)getPreferenceScreen()
        		.findPreference("galvanor_subscription_status_preference");
    	mSubscriptionStatusPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Intent Payment window to go purchase item
				// or just open the market managed view page if already purchased
				GalvanorUtil.getAnalytics().trackEvent( "settings", "monthly_subscription");
				
				// A user who already has a subscription is sent to the market page instead of
				// being offered a second purchase.
				if (AppUtil.isSubscriptionEnabled(getApplicationContext())) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getResources().getString(R.string.wp_market_url)));
					startActivity(intent);
				} else {
					Intent intent = PaymentWindow.getPaymentWindowIntent(getApplicationContext(), null, PaymentWindow.PurchaseType.MonthlySubscription);
					// Both subscription entries use the same request code, so onActivityResult
					// tells them apart only by the purchase_type extra.
					startActivityForResult(intent, REQUEST_TYPE_MONTHLY_SUBSCRIPTION);
				}
				// Returning false reports the click as unhandled, so the preference's default
				// click handling still runs after the intent is started.
				return false;
			}
		});
    	
    	// set up galvanor subscription restore
    	mSubscriptionRestorePreference = (SubscriptionRestorePreference)getPreferenceScreen()
        		.findPreference("galvanor_subscription_restore_preference");
    	mSubscriptionRestorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Intent payment windows for the restore function
				GalvanorUtil.getAnalytics().trackEvent( "settings", "restore_subscription");
				// Restore always goes through the payment window, whether or not a subscription is
				// already enabled.
				Intent intent = PaymentWindow.getPaymentWindowIntent(getApplicationContext(), null, PaymentWindow.PurchaseType.RestoreMonthlySubscription);
				startActivityForResult(intent, REQUEST_TYPE_MONTHLY_SUBSCRIPTION);
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a pending value that differs from storage is acted on; an unchanged setting starts
		// or stops nothing.
		if (this.mRecentsCallLookupCheckBox.isEnabled() &&
				mRecentCallsEnable.booleanValue() != AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled() ) {
			// Example: stored false, user ticks the box so the pending value is true; true differs
			// from false, so the service starts and then true is stored.
			if (mRecentCallsEnable) {
				startService(new Intent(this, ListenerService.class));
			} else {
				// Switching off is recorded as usage "ic_off" before the service is stopped.
				UsageMonitor.registerUsage(getApplicationContext(), "ic_off");
				stopService(new Intent(this, ListenerService.class));
			}
			AppPreferenceUtil.getInstance(getApplicationContext()).setRecentCallsLookupEnabled(mRecentCallsEnable);
		}
		
		if (mCacheSearchTermsEnable.booleanValue() != AppPreferenceUtil.getInstance(getApplicationContext()).getCacheSearchTermsEnabled()) {
			// Only switching caching off has a side effect, deleting saved user-input suggestions;
			// switching on just stores the flag.
			if (!mCacheSearchTermsEnable) {
				BusinessSuggestion.removeUserInputBusinessSuggestion(this);
			}
			
			AppPreferenceUtil.getInstance(getApplicationContext()).setCacheSearchTermsEnabled(mCacheSearchTermsEnable);
		}
	}
	
	/**
	 * Gets action name depending on the purchase type
	 * @param purchaseType
	 * @return string action name
	 */
	private String getActionFromPurchaseType(PaymentWindow.PurchaseType purchaseType){
		// Maps the two subscription types to analytics names; any other type, including null,
		// gives "unknown".
		if(purchaseType == PaymentWindow.PurchaseType.MonthlySubscription){
			return "monthly_subscription";
		}else if(purchaseType == PaymentWindow.PurchaseType.RestoreMonthlySubscription ){
			return "restore_subscription";
		}
		return "unknown";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if(requestCode == REQUEST_TYPE_MONTHLY_SUBSCRIPTION){
		  // A missing extra, or no data at all (Back pressed), reads as 0. Any type other than the
		  // two subscription types gives "unknown", so the event is e.g. "unknown_failed".
		  PaymentWindow.PurchaseType purchaseType = PaymentWindow.PurchaseType.valueOf( data == null ? 0 : data.getIntExtra("purchase_type", 0));
		  StringBuilder action = new StringBuilder(getActionFromPurchaseType(purchaseType)) ;
		  
		   // Only result code 0 counts as success; any other code, e.g. 1 for a monthly purchase,
		   // gives the event "monthly_subscription_failed".
		   switch (resultCode){
		  	  case 0: //SUCCESS
		  		 action.append("_success");
		  		 // Refreshes the status row so a new subscription shows without reopening the
		  		 // screen.
		  		 mSubscriptionStatusPreference.updateView();
		  		 break;
		  	  default:
		  		  {action.append("_failed"); break; }
		   }
		  GalvanorUtil.getAnalytics().trackEvent("settings", action.toString() );
	  }
	}

	/*
	 * Handles preference changes; checkbox changes are applied in onPause
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		if ( preference.getKey().equals(RECENT_CALLS_BUTTON_PREFERENCE) ) {
			// Records the pending value; ListenerService is started or stopped in onPause.
			mRecentCallsEnable = (Boolean) newValue;
		} else if ( preference.getKey().equals(CACHE_SEARCH_TERMS_BUTTON_PREFERENCE) ) {
			// The analytics event is sent right away, although the setting itself is only saved in
			// onPause.
			String action = "search_suggestions_disabled";
			if ( (Boolean) newValue ) {
				action = "search_suggestions_enabled";
			}
			GalvanorUtil.getAnalytics().trackEvent( "settings", action );
			mCacheSearchTermsEnable = (Boolean) newValue;
		} else if (preference.getKey().equals(GALVANOR_ACTION_BAR_PREFERENCE)) {
			// Closing here sends the user back, and onPause saves any pending checkbox values.
			this.finish();
		}
		
		// Every change is accepted, so the preference widget always takes on the new value.
		return true;
	}
	
	/**
	 * Creates this activities option menu
	 * @param Menu object used to build menu
	 * @return true if the menu is displayed
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every item this screen uses is made visible explicitly below.
		MenuInflater inflater = getMenuInflater(); 	
		inflater.inflate(R.menu.whitepagessearch_menu, menu);
		
		if (menu != null) {
			MenuItem homeItem = menu.findItem(R.id.menu_home_item);
			homeItem.setVisible(true);
			
			MenuItem recentResultsItem = menu.findItem(R.id.menu_recent_results_item);
			recentResultsItem.setVisible(true);
			
			MenuItem helpItem = menu.findItem(R.id.menu_help_item);
			helpItem.setVisible(true);
			
			MenuItem aboutItem = menu.findItem(R.id.menu_about_item);
			aboutItem.setVisible(true);
			
			// The account item is shown only when the account_login_support boolean resource is
			// true.
			boolean supportWPAccountLogin = getApplicationContext().getResources().getBoolean(R.bool.account_login_support);
			if (supportWPAccountLogin) {
				MenuItem accountItem = menu.findItem(R.id.menu_my_account_item);
				accountItem.setVisible(true);
			}

			// Reads the stored lookup flag, so a checkbox change still pending until onPause is
			// not yet reflected here.
			if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()) && 
					AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled() ) {
				MenuItem recentCallsItem = menu.findItem(R.id.menu_recent_calls_item);
				recentCallsItem.setVisible(true);
			}
		}
		
		return true;
	}
	
	/**
	 * Called automatically when an option menu item is selected 
	 * @param MenuItem item that was selected
	 * @return true if the event is handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false; 

		switch (item.getItemId()) {
		case R.id.menu_my_account_item: {
			Intent intent = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
			this.startActivity(intent);
			result = true;
			break;
		}
			
		case R.id.menu_home_item: {
			startHomeActivity();
			result = true;
				break;
		}

		case R.id.menu_recent_results_item: {
			Intent intent = RecentResults.CreateRecentResultsIntent(getApplicationContext());
			this.startActivity(intent);
			result = true;
				break;
		}

		case R.id.menu_recent_calls_item: {
			Intent intent = RecentCalls.CreateRecentCallsIntent(getApplicationContext());
			this.startActivity(intent);
			result = true;
				break;
		}
		
		case R.id.menu_help_item: {
			Intent	tempIntent = HelpView.CreateHelpIntent(this, this.getString(R.string.help_url), null);
			this.startActivity(tempIntent);
			result = true;
				break;
		}
		
		case R.id.menu_about_item:{
			// Display the About page
			Intent intent = new Intent(this, About.class);
			startActivity(intent);

			result = true;
			break;
		}
		
		default: {
			// Unknown ids fall through to the superclass, whose result is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		}		
		
		return result;
	}


	/**
	 * Opens the home screen without finishing this activity, so Back returns here.
	 */
	private void startHomeActivity() {
		Intent intent = new Intent(this, GalvanorSearchActivity.class);
		this.startActivity(intent);
	}
}
