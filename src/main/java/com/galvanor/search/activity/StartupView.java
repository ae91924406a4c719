/*
 * Runs the startup screen, which either passes a search-bar query straight to a search screen or
 * waits before opening the home screen. In the waiting case it needs both a device location and
 * the outcome of a user-message fetch. Each callback clears its own waiting flag and opens home
 * only if the other flag is already clear. A five-second timer, started only when not launched by
 * a search, opens home regardless. goToHomeView is synchronized and flag-guarded, so home opens at
 * most once per instance.
 */
package com.galvanor.search.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvanor.analytics.AppTracker;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.search.R;
import com.galvanor.search.GalvanorSearchApplication;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.UserMessagingService;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.UserMessage;
import com.galvanor.ui.intent.BusinessSearchIntent;
import com.galvanor.ui.intent.ReversePhoneIntent;
import com.galvanor.util.FormattingUtil;
import com.galvanor.util.SDKConfig;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StartupView extends Activity implements
		LocationHelper.LocationHelperListener, SearchListener<UserMessage> {
	/**
	 * Milliseconds passed to Timer.schedule, i.e. 5 seconds.
	 */
	private static final int STARTUP_TIMEOUT = 5000;
	private static final String TAG = "StartupView";

	/**
	 * When true, no timer is started and goToHomeView does nothing, because the search path has
	 * already finished the activity.
	 */
	private boolean mLaunchedFromQSB;
	private boolean mGoneToHomePage;

	private LocationHelper mWPLocationManager;
	private Location mCurrentLocation;
	private static final int INITIAL_LOCATION_THRESHOLD = 0;
	
	/**
	 * Both begin true and are cleared only by their callbacks; home opens early only once both are
	 * false.
	 */
	private boolean mIsWaitingForLocation = true;
	private boolean mIsWaitingForMessages = true;
	private Timer mStartupTimeout;
	
	private UserMessagingService mUserMessagingService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WPLog.d(TAG, "onCreate");
		mGoneToHomePage = false;
		setContentView( R.layout.startup_view);
		mWPLocationManager = new LocationHelper(getApplicationContext());
		mWPLocationManager.addLocationHelperListener(this);
		
		// Measure the location of phone at app startup
		// so that it is ready for any immediate search
		// afterwards.
		mCurrentLocation = mWPLocationManager.getDeviceLocation(INITIAL_LOCATION_THRESHOLD);
		
		// A location already known at start is saved at once, so a search made right away has it.
		if (mCurrentLocation != null ){
			AppPreferenceUtil.getInstance(getApplicationContext())
				.setLastDeviceLocationEntry(mCurrentLocation, null, false);
		}
		
		setupMobileAppTracking();
		SearchConfig cfg = AppConfigUtil.getSearchConfig(getApplicationContext());
		GalvanorUtil.getAnalytics().trackInstallOrUpgrade( this,  cfg.clientID, cfg.appVersion );
		// The search-bar check runs before the timer, so a handled query never schedules a trip
		// home.
		mLaunchedFromQSB = processSearchBarIntegration();
		if (!mLaunchedFromQSB) {
			mStartupTimeout = new Timer();
			mStartupTimeout.schedule(new StartupTimerTask(), STARTUP_TIMEOUT);
		}
		AppPreferenceUtil.getInstance(getApplicationContext()).clearLastLocationEntry();
		//Messages
		mUserMessagingService = ((GalvanorSearchApplication)getApplication()).getUserMessagingService();
		mUserMessagingService.incrementLaunchActionCount("launch");
		// The listener is registered before fetchMessages so the outcome reaches this activity;
		// onDestroy unregisters it.
		mUserMessagingService.addSearchListener(this);
		mUserMessagingService.fetchMessages();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling here stops the timer from opening home after this activity is destroyed.
		cancelStartupTimer();
		if (mWPLocationManager != null){
			mWPLocationManager.close();
		}
		if (mUserMessagingService != null) {
		    mUserMessagingService.removeSearchListener(this);
		}

}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppTracker.getInstance(getApplicationContext()).measureSession();
	}
	/**
	 * Runtime config mobile app tracking
	 */
	private void setupMobileAppTracking(){
		AppTracker appTracker = AppTracker.getInstance(this);
		// Debug tracking is turned on only for the target "debug", in any letter case; a null
		// target skips it.
		String target = SDKConfig.getInstance(getApplicationContext()).getCurrentReleaseTarget();
		if ( target != null ) {
			if ( target.equalsIgnoreCase("debug") ) {
		  		appTracker.enableDebug();
			}
		}
		appTracker.setReferral( this);
	}
	
	/**
	 * Returns true only for a SEARCH or VIEW intent with a non-empty term, taken from the QUERY
	 * extra or else the data string. A valid phone number opens a reverse-phone search. Other
	 * terms open a business search when a last location name is saved, or else the search input
	 * screen with the location left blank. Every handled case finishes this activity.
	 */
	private boolean processSearchBarIntegration() {
		boolean result = false;
		String searchTerm = null;
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction()) ||
				Intent.ACTION_VIEW.equals(intent.getAction()) ) {
			searchTerm = intent.getStringExtra(SearchManager.QUERY);
			if (searchTerm == null) {
			    searchTerm = intent.getDataString();
			}
			if (searchTerm != null && searchTerm.length() > 0) {
				result = true;
				WPLog.w(TAG, "SearchBarIntegration, Search term: " + searchTerm);
				if (FormattingUtil.isValidNumber(searchTerm))
				{
					Intent i = new ReversePhoneIntent(searchTerm);
					startActivity(i);
				} else {
					// Checked before any search starts, so the term is added to suggestions only
					// if it is not already there.
					boolean searchTermIsInAutosuggest = BusinessSuggestion.isSuggestionExisted(this, searchTerm);
					
					com.galvanor.service.data.Location loc = AppPreferenceUtil.getInstance(
							getApplicationContext()).getLastDeviceLocationEntry();
					
					if (loc != null && !TextUtils.isEmpty(loc.name)) {
						WPLog.w(TAG, "SearchBarIntegration, LastLocation name: " + loc.name );
						Intent i = new BusinessSearchIntent(searchTerm, loc.name);
						if ( i != null ) {
							startActivity(i);
							
							// Save the search term to the cache if the user does not turn off this function
							if (AppPreferenceUtil.getInstance(getApplicationContext()).getCacheSearchTermsEnabled()
									&& !searchTermIsInAutosuggest) {
								// Cached only when the user has caching enabled, which avoids
								// duplicate suggestions.
								BusinessSuggestion.addBusinessSuggestion(this, searchTerm);
							}

						}
					} else {
						Intent i;
						// A known suggestion is passed with 1 and false, a new term with 0 and
						// true.
						if (searchTermIsInAutosuggest) {
							i = GalvanorSearchActivity.getSearchInputIntent(this,
									1, 
									searchTerm, 
									null /* search location will need to be filled in by the user */, false);
						} else {
							i = GalvanorSearchActivity.getSearchInputIntent(this,
									0, 
									searchTerm, 
									null /* search location will need to be filled in by the user */, true);
						}
						
						startActivity(i);
					}
				}
				finish();
			}
		}
		return result;
	}
	
	private void goToHomeView() {
		// The timer runs goToHomeView on its own thread, so it can race the location and message
		// callbacks; the lock makes the flag check and set atomic.
		synchronized (this) {
			// Example: the timer fires first and sets mGoneToHomePage; a later location result
			// only logs the warning.
			if (!mGoneToHomePage && !mLaunchedFromQSB) {
				mGoneToHomePage = true;
				WPLog.d(TAG, "GoToHomeView");
				// Launch the home page
				Intent intent = new Intent(this, GalvanorSearchActivity.class);
				this.startActivity(intent);
				this.finish();
			} else {
				WPLog.d(TAG, "Warning: second request to go to home page");
			}
		}
	}

	private void cancelStartupTimer() {
		if (mStartupTimeout != null) {
			mStartupTimeout.cancel();
			// Setting the field to null makes a repeated cancel a no-op.
			mStartupTimeout = null;
		}
	}
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// LocationHelperListener interface

	@Override
	public void locationRequestFailed(int errorCode) {

		// A failure only logs and leaves mIsWaitingForLocation true, so in this case home is
		// reached only through the timer.
		WPLog.w(TAG,
				"failure to retrieve location, error code: " + errorCode);
	}

	@Override
	public void locationResult(Location location) {

		mIsWaitingForLocation = false;

		// The fresh location replaces the one saved in onCreate.
		AppPreferenceUtil.getInstance(getApplicationContext()).setLastDeviceLocationEntry(location, null, false);
		if (!mIsWaitingForMessages) {
			cancelStartupTimer();
			goToHomeView();
		}
	}
	
	//SearchListener methods
    @Override
    public void searchSucceeded(ArrayList<UserMessage> results) {
        // Success, failure and refinement each count as the message fetch being finished.
        mIsWaitingForMessages = false;
        if (!mIsWaitingForLocation) {
            cancelStartupTimer();
            goToHomeView();
        }
    }

    @Override
    public void searchFailed(int errorCode, Exception exception) {
        mIsWaitingForMessages = false;
        if (!mIsWaitingForLocation) {
            cancelStartupTimer();
            goToHomeView();
        }
    }

    @Override
    public void searchRequiresRefinement(ArrayList<Result> results, int type) {
        mIsWaitingForMessages = false;
        if (!mIsWaitingForLocation) {
            cancelStartupTimer();
            goToHomeView();
        }
    }

	/**
	 * Runs on the Timer thread once STARTUP_TIMEOUT passes without cancellation; goToHomeView is
	 * reached from that thread.
	 */
	private class StartupTimerTask extends TimerTask {

		@Override
		public void run() {
			goToHomeView();
		}
	}
}
