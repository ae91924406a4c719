/*
 * Shows a help web page, optionally opened at an anchor, with a spinner while it loads and a menu
 * leading to the app's other screens. CreateHelpIntent packs the URL and anchor into extras;
 * onCreate joins them into one address and loads it into a WebView whose cache it clears first.
 * The WebViewClient shows the spinner on each resource load and dismisses it when a page finishes,
 * and mailto links become an email intent instead of a page load. onDestroy stops loading and
 * dismisses the spinner.
 */
package com.galvanor.search.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvanor.NativeIntegration;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.GalvanorUtil;

public class HelpView extends Activity
{   
    private static final String EXTRA_URL    = "help_view_url";
    private static final String EXTRA_ANCHOR = "help_view_anchor";
    
    private String mUrl;
    private String mAnchor;
    private ProgressDialog mWaitDialog;
    
    private IcsActionBar mIcsActionBar;
   
    /**
     * An empty or null anchor adds no extra, so onCreate loads the URL unchanged.
     */
    public static Intent CreateHelpIntent(Context context, String url, String anchor) {
        Intent it = new Intent(context, HelpView.class);
        it.putExtra(EXTRA_URL, url);
        if (!TextUtils.isEmpty(anchor)) {
            it.putExtra(EXTRA_ANCHOR, anchor);
        }
        return it;
    }

    
    @Override
    public void onResume() {
        super.onResume();
        GalvanorUtil.getAnalytics().trackScreenView("help");

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_view);

        mAnchor = getIntent().getStringExtra(EXTRA_ANCHOR);
        if (!TextUtils.isEmpty(mAnchor)) {
            // For example help URL U with anchor faq gives U#faq, so the page opens at that
            // fragment.
            mUrl = getIntent().getStringExtra(EXTRA_URL) + "#" + mAnchor;
        } else {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
        }

        WebView webView = (WebView) findViewById(R.id.help_web_view);
       
        // Passing true also removes cached files on disk, so help content is fetched again; the
        // WebView cache is per application, so this clears it for every WebView in the app.
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {
           
            // A URL starting with mailto opens the email intent built with device info, and
            // returning true keeps the WebView from loading it; false lets every other link load
            // inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                if (url.startsWith("mailto")) {
                    startActivity(AppUtil.createEmailIntentWithDeviceInfo(getApplicationContext()));
                    result = true;
                }

                return result;
            }

            
            @Override
            public void onLoadResource(WebView view, String url) {
                // Called for every resource of a page, so the same dialog is re-shown several
                // times during one load.
                showWaitDialog();
            }

            public void onPageFinished(WebView view, String url) {
                cancelWaitDialog();
            }
        });

        webView.loadUrl(mUrl);
        
        
        // Setup the ics action bar
		mIcsActionBar = (IcsActionBar) findViewById(R.id.home_ics_action_bar);
		AppUtil.setupActionBar(mIcsActionBar);
		mIcsActionBar.actionBarTitle.setText(R.string.action_bar_title);		
		mIcsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener() {
			
			public void onIcsActionBarClick(View v, IcsActionBar.ActionElement actionElement)
			{		
				if(actionElement == IcsActionBar.ActionElement.BackArrow || actionElement == IcsActionBar.ActionElement.AppIcon)
					finish();
			}
		});
		
        // This populates the IcsActionBar with its dropdown menu
		mIcsActionBar.populateDropDownMenu(this);
    }

    /**
	* This shows a loading wait spinner
	*/
	public void showWaitDialog()
	{
		int msg = R.string.loading;
			
		//If there is no wait dialog yet, create one. otherwise (re)show it
		if (mWaitDialog == null) 
		{
			// Created on first use and reused; cancelable so back dismisses it during a slow load.
			mWaitDialog = ProgressDialog.show(this, "", getString(msg), true);
			mWaitDialog.setCancelable(true);
		}
		else
		{
			mWaitDialog.setMessage(getString(msg));
			mWaitDialog.show();
		}
	}
	
	/**
	 * Dismiss the wait dialog
	 */
	public void cancelWaitDialog()
	{
		// Leaves nothing to do before the first showWaitDialog.
		if(mWaitDialog != null)
			mWaitDialog.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		// Stops any load in progress and dismisses the spinner before super.onDestroy, so no
		// dialog stays attached to the activity as it is destroyed.
		WebView webView = (WebView) findViewById(R.id.help_web_view);
		webView.stopLoading();
		cancelWaitDialog();
		super.onDestroy();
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
			
			MenuItem about = menu.findItem(R.id.menu_about_item);
			about.setVisible(true);
    		
			MenuItem settings = menu.findItem(R.id.menu_settings_item);
    		settings.setVisible(true);
    		
    		// My Account appears only when the account_login_support boolean resource is true; the
    		// help item is not among those made visible here.
    		if (getApplicationContext().getResources().getBoolean(R.bool.account_login_support)) {
				MenuItem account = menu.findItem(R.id.menu_my_account_item);
				account.setVisible(true);
    		}
    		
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
			case R.id.menu_my_account_item:
				// A null person id makes AccountActivity open the profile page rather than a claim
				// page.
				toSwitch = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
				startActivity(toSwitch);
				break;
				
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
	            
			case R.id.menu_about_item:
				toSwitch = new Intent(this, About.class);
				startActivity(toSwitch);
				break;
				
			case R.id.menu_settings_item:
				toSwitch = new Intent(this, Preferences.class);
				startActivity(toSwitch);
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
			}
		return handled;
	}

   
}
