/*
 * Hosts the user's account pages in a JavaScript-enabled WebView and keeps the app's account state
 * in step with the web session. onCreate picks the first page from the launching intent: claim a
 * listing, claim a phone number, or the profile. decorateUrlWithPath builds each of these page
 * URLs from the secure host, a client id and the last saved location. The WebViewClient shows a
 * wait spinner while account resources load; when a page finishes it hides the spinner and lets
 * handlePageFinished log the account manager out, or in from the web cookies.
 */
package com.galvanor.search.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvanor.NativeIntegration;
import com.galvanor.account.AccountManager;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.Location;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.SDKConfig;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class AccountActivity extends Activity {

	private static final String TAG = "AccountActivity";
	
	/**
	 * Pending auto-dismiss timer for the wait dialog; showWaitDialog replaces it and
	 * cancelDialogTimer clears it, so at most one is scheduled.
	 */
	private Timer mDialogTimer;

	/**
	 * Path fragments matched with contains() in onLoadResource and backPressed, and appended to
	 * the secure host by decorateUrlWithPath.
	 */
	private final static String ACCOUNT_PROFILE_PAGE = "/profile/listing/show";
	private final static String ACCOUNT_EDIT_ABOUT_ME = "/profile/demographic/edit";
	private final static String ACCOUNT_EDIT_EMAILS = "/profile/verified/email";
	private final static String ACCOUNT_EDIT_PHONES = "/profile/numbers";
	private final static String ACCOUNT_EDIT_ADDRESSES = "/profile/addresses/edit";
	private final static String ACCOUNT_EDIT_PRIVACY = "/profile/verified/edit";
	private final static String ACCOUNT_LOGIN_PAGE = "/profile/login";
	private final static String ACCOUNT_LOGOUT_PAGE = "/profile/logout";
	private final static String ACCOUNT_EXTRA_PERSON_ID = "person_id";
	private final static String ACCOUNT_EXTRA_PHONE_NUMBER = "phone_number";
	private final static String ACCOUNT_CLAIM_LISTINGS = "/profile/people";
	private final static String ACCOUNT_CLAIM_PHONE = "/profile/contact/claim_phone";
	private final static String ACCOUNT_EDIT_CONTACTS = "/profile/contact/edit";
	
	private WebView mWebView;
	private ProgressDialog mWaitDialog;  
	/**
	 * Read once in onCreate; only resource URLs starting with it can raise the spinner.
	 */
	private String mSecureWebhost;
	/**
	 * URL last loaded by this activity itself, not the page the user may have navigated to since;
	 * handlePageFinished reads cookies for this address.
	 */
	private String mUrlAddress;
	private IcsActionBar mIcsActionBar;
	
	/**
	 * A null personId adds no extra, so onCreate falls through to the phone number check and then
	 * to the profile page.
	 */
	public static Intent getAccountActivityIntent(Context context, String personId) {
		Intent it = new Intent(context, AccountActivity.class);
		if(personId != null)
			it.putExtra(ACCOUNT_EXTRA_PERSON_ID, personId);
		
		return it;
	}
	
	public static Intent getClaimNumberAccountActivityIntent(Context context, String phoneNumber) throws IllegalArgumentException {
		// Rejects null and empty numbers; an empty one would otherwise reach onCreate and build a
		// claim URL ending in a bare slash.
		if(phoneNumber == null ||  TextUtils.isEmpty(phoneNumber))
			throw new IllegalArgumentException("Phone number required to create claim number Intent");
		
		Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra(ACCOUNT_EXTRA_PHONE_NUMBER, phoneNumber);
		return intent;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GalvanorUtil.getAnalytics().trackScreenView("user.account");
        
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_view);
		
		// Turns on cookies
		CookieManager.getInstance().setAcceptCookie(true);
		// Accepting cookies first lets handlePageFinished later read the session cookie; the host
		// read here gates the spinner in onLoadResource.
		mSecureWebhost = SDKConfig.getInstance(getApplicationContext()).getSecureWebhost();
		
		mWebView = (WebView) findViewById(R.id.account_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
						
			public void onLoadResource(WebView view, String url) {
		        // Called for every resource, scripts and images included, so the spinner appears
		        // only for URLs that start with the secure host and contain one of the nine
		        // account paths anywhere, query string included; a stylesheet from another host
		        // never shows it.
		        if (url.startsWith(mSecureWebhost) && (url.contains(ACCOUNT_PROFILE_PAGE) 
		        		|| url.contains(ACCOUNT_CLAIM_LISTINGS)
		        		|| url.contains(ACCOUNT_EDIT_ABOUT_ME)
		        		|| url.contains(ACCOUNT_EDIT_PHONES)
		        		|| url.contains(ACCOUNT_EDIT_EMAILS)
		        		|| url.contains(ACCOUNT_EDIT_ADDRESSES)
		        		|| url.contains(ACCOUNT_EDIT_PRIVACY)
		        		|| url.contains(ACCOUNT_EDIT_CONTACTS)
		        		|| url.contains(ACCOUNT_CLAIM_PHONE))) {		        	
		        	// show wait spinner; it cancels itself automatically when editing phones
		        	WPLog.d(TAG, "onLoadResource(): " + url);
		        	// Phone pages get the 2.5 second auto-cancel; on the others the spinner stays
		        	// until onPageFinished dismisses it.
		        	showWaitDialog(url.contains(ACCOUNT_EDIT_PHONES));
		        }
		    }	 
			
		      public void onPageFinished(WebView view, String url) { 
		          WPLog.d(TAG, "onPageFinished(): " + url);
		          // Runs for every finished page, including ones reached by links inside the web
		          // view, so account state is rechecked after each navigation.
		          cancelWaitDialog();
		          handlePageFinished(url);
		      } 
		      
		      @Override
		      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		          WPLog.d(TAG, "onReceivedSslError(): " + error);
		          // The base WebViewClient cancels the load, so a page with a certificate error is
		          // not shown; this override only adds logging.
		          super.onReceivedSslError(view, handler, error);
		      }
		     
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
		      // Replaces the page's confirm() with a native dialog; returning true tells the
		      // WebView the app will settle result, and OK or Cancel makes confirm() return true
		      // or false.
		      public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)  {
				  new AlertDialog.Builder(AccountActivity.this)
							      .setMessage(message)
							      .setPositiveButton(android.R.string.ok,
							          new DialogInterface.OnClickListener() {
							          public void onClick(DialogInterface dialog, int which) {	 
							        	  result.confirm();
							          }
							      })
							      .setNegativeButton(android.R.string.cancel,
							          new DialogInterface.OnClickListener() {
							          public void onClick(DialogInterface dialog, int which) {
							        	  result.cancel();
							          }
							      })
							      .create()
							      .show();
		        return true;
		      }
		    });
	
		// Setup the ics action bar
		mIcsActionBar = (IcsActionBar) findViewById(R.id.account_ics_action_bar);
		AppUtil.setupActionBar(mIcsActionBar);
		mIcsActionBar.appIcon.setPadding(20, 0, 7, 0);
		mIcsActionBar.actionBarTitle.setText(R.string.account);		
		mIcsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener() {
			
			public void onIcsActionBarClick(View v, IcsActionBar.ActionElement actionElement)
			{
				// Both elements go through backPressed, the same path the hardware back key takes
				// via AccountActivityLayout.
				if(actionElement == IcsActionBar.ActionElement.BackArrow || actionElement == IcsActionBar.ActionElement.AppIcon)
				{
					backPressed();
				}
			}
		});
		
        // This populates the IcsActionBar with its dropdown menu
		mIcsActionBar.populateDropDownMenu(this);
		
		String personId = getIntent().getStringExtra(ACCOUNT_EXTRA_PERSON_ID);
		String phoneNumber = getIntent().getStringExtra(ACCOUNT_EXTRA_PHONE_NUMBER);
		// A person id wins when an intent carries both extras; with neither, the profile page
		// loads.
		if (personId != null) {
			claimListing(personId);
		} else if (phoneNumber != null) {
			claimPhoneNumber(phoneNumber);
		} else {
			showProfilePage();
		}
	}
	
	public void showProfilePage() {
        mUrlAddress = decorateUrlWithPath(ACCOUNT_PROFILE_PAGE);	
        mWebView.loadUrl(mUrlAddress);       
	}
	
	public void claimListing(String personId) {
		// The id becomes the last path segment, e.g. id 42 gives
		// host/profile/people/42?application=<id>&iframe=false.
		mUrlAddress = decorateUrlWithPath(ACCOUNT_CLAIM_LISTINGS + "/" + personId);	
        mWebView.loadUrl(mUrlAddress);
	}
	
	public void claimPhoneNumber(String phoneNumber) {
		mUrlAddress = decorateUrlWithPath(ACCOUNT_CLAIM_PHONE + "/" + phoneNumber);	
        mWebView.loadUrl(mUrlAddress);
	}
	
	public void logout() {
		// Clears every WebView cookie before loading the logout page; in this activity the account
		// manager is logged out only when a finished URL contains the login path.
		CookieManager.getInstance().removeAllCookie();
		mUrlAddress = decorateUrlWithPath(ACCOUNT_LOGOUT_PAGE);	
        mWebView.loadUrl(mUrlAddress);
	}
	
	/**
	 * Builds host + path + ?application=<client id>&iframe=false, adding &lat= and &lon= only when
	 * a stored last location has coordinates; e.g. path /profile/numbers with a location at 47.6,
	 * -122.3 yields host/profile/numbers?application=<id>&iframe=false&lat=47.6&lon=-122.3. The
	 * host is fetched from SDKConfig again on each call.
	 */
	private String decorateUrlWithPath(String path) {
		StringBuffer sb = new StringBuffer();
        sb.append(SDKConfig.getInstance(getApplicationContext()).getSecureWebhost());
        sb.append(path);
        sb.append("?application=" + getString(R.string.wp_standalone_search_client_id));
        sb.append("&iframe=false");
        
        Location loc = AppPreferenceUtil.getInstance(getApplicationContext()).getLastLocationEntry();
        if (loc != null && loc.geoLocation != null) {
	        sb.append("&lat=" + loc.geoLocation.latitude);
	        sb.append("&lon=" + loc.geoLocation.longitude);
        }
        
        WPLog.d(TAG, "Account Access URL: " + sb.toString());
        
        return sb.toString();
	}
	
	/**
	 * A finished login page means the web session is gone, so the app-side account is logged out;
	 * on any other page a logged-out manager tries to log in from the cookies stored for
	 * mUrlAddress, which can differ from the finished url.
	 */
	private void handlePageFinished(String url) {
		AccountManager mgr = AccountManager.getInstance(getApplicationContext());
		
		// Logout if user is on the login page
     	if(url.contains(ACCOUNT_LOGIN_PAGE)) {
     		mgr.logout();
     	} else if(!mgr.isLoggedIn()){
     		mgr.loginWithWebCookies(CookieManager.getInstance().getCookie(mUrlAddress));
     	}
	}
	
	
	/**
	* This shows a loading wait spinner
	*
	* @param autoCancel  A boolean which says whether to automatically cancel the loading window after 2.5 seconds
	*/
	public void showWaitDialog(boolean autoCancel)
	{
		int msg = R.string.loading;
			
		//If there is no wait dialog yet, create one. otherwise (re)show it
		if (mWaitDialog == null) 
		{
			// Created once and reused; cancelable so back dismisses it during a slow load.
			mWaitDialog = ProgressDialog.show(this, "", getString(msg), true);
			mWaitDialog.setCancelable(true);
		}
		else
		{
			mWaitDialog.setMessage(getString(msg));
			mWaitDialog.show();
		}
		
		// make wait dialog go away after a certain period of time if asked
		if(autoCancel)
		{
			// Earlier timers are cancelled first so only the latest 2500 ms countdown can dismiss
			// the dialog.
			cancelDialogTimer();
			mDialogTimer = new Timer();
			mDialogTimer.schedule(new DialogTimerTask(), 2500);
		}	
	}
	
	private class DialogTimerTask extends TimerTask implements Runnable
	{
		public void run()
		{
			cancelWaitDialog();
		}
	}
	
	private void cancelDialogTimer()
	{
		if(mDialogTimer != null)
		{
			// Discards the pending task, so a dialog shown again later is not closed by an old
			// countdown.
			mDialogTimer.cancel();
			mDialogTimer = null;
		}
	}
	
	/**
	 * Dismiss the wait dialog
	 */
	public void cancelWaitDialog()
	{
		// Leaves the dialog alone before the first showWaitDialog, but always drops any pending
		// timer.
		if(mWaitDialog != null)
			mWaitDialog.dismiss();
		
		cancelDialogTimer();
	}
		
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.whitepagessearch_menu, menu);
        
        if (menu != null)
        {         
        	MenuItem home = menu.findItem(R.id.menu_home_item);
			home.setVisible(true);
			
			MenuItem recentresults = menu.findItem(R.id.menu_recent_results_item);
			recentresults.setVisible(true);
			
			MenuItem help = menu.findItem(R.id.menu_help_item);
    		help.setVisible(true);
    		
			MenuItem settings = menu.findItem(R.id.menu_settings_item);
    		settings.setVisible(true);
    		
    		// Visible only while the account manager reports a logged-in user when the menu is
    		// built.
    		MenuItem logout = menu.findItem(R.id.menu_logout_item);
    		if (AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
    			logout.setVisible(true);
    		} else {
    			logout.setVisible(false);
    		}
    		
    		// Recent calls appears only on devices with embedded Galvanor code and with recent
    		// calls lookup enabled.
    		if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()) &&
            		AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled()) 
    		{
                MenuItem recentcalls = menu.findItem(R.id.menu_recent_calls_item);
                recentcalls.setVisible(true);
    		}
        }
        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = true;
		Intent toSwitch = null;
    	switch (item.getItemId()) 
    	{		
			case R.id.menu_home_item:
				toSwitch = new Intent(this, GalvanorSearchActivity.class);
				startActivity(toSwitch);
				break;
			
			case R.id.menu_recent_results_item:
				toSwitch = RecentResults.CreateRecentResultsIntent(getApplicationContext());
				startActivity(toSwitch);
				break;
				
			case R.id.menu_recent_calls_item: 
	            toSwitch = RecentCalls.CreateRecentCallsIntent(getApplicationContext());
	            startActivity(toSwitch);
	            break;  
	            
			case R.id.menu_help_item:
				toSwitch = HelpView.CreateHelpIntent(this, getString(R.string.help_url), null);
				startActivity(toSwitch);
				break;
				
			case R.id.menu_settings_item:
				toSwitch = new Intent(this, Preferences.class);
				startActivity(toSwitch);
				break;
				
			case R.id.menu_logout_item:
				GalvanorUtil.getAnalytics().trackEvent("account", "logout");
				logout();
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
			}
		return handled;
	}
	
	/**
	 * Finishes on the profile or login page or with no web history; from any other account page it
	 * loads a fresh profile page instead of stepping back, e.g. back from the email edit page
	 * lands on the profile, not the page before it.
	 */
	public void backPressed() {
		// Leave the activity if the web view is on the MyProfile or Login page
		if (mWebView.getUrl().contains(ACCOUNT_PROFILE_PAGE) || mWebView.getUrl().contains(ACCOUNT_LOGIN_PAGE) || !mWebView.canGoBack()) {
			finish();
		} else {
			// Back to my profile page if we aren't there already
			showProfilePage();
		}
	}
}
