/*
 * Base activity for a search results screen that shows a list inside a sliding drawer over a map
 * fragment, with an ad view, an error box and a custom action bar. Subclasses supply the data
 * (adapter, listings, counts) and the ad site ids; this class wires the views in buildView, fills
 * list and map in updateView, and chooses between results and error box in showResults. An open
 * drawer means list mode and a closed drawer means the expanded map; each change re-requests an ad
 * whose site id depends on that state and on the result count. mSearchDone and mFirstResumeDone
 * make the screen view be tracked once per search and again on later resumes. buildView runs in
 * onCreate unless enableDetailsLauncher is true, in which case it waits for cancelWaitDialog().
 */
package com.galvanor.search.results;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.galvanor.NativeIntegration;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.geoservices.GeocoderHelper;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.search.R;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.LocationPicker;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.analytics.AnalyticsTracking;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.widget.ResultsHeaderView;
import com.galvanor.search.widget.WPAdMarvelView;
import com.galvanor.search.widget.WPSlidingDrawer;
import com.galvanor.search.widget.WPSlidingDrawerBase;
import com.galvanor.service.data.BusinessChain;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Result;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for drawer open, close and scroll events, geocoder results and ad load
 * outcomes.
 */
public abstract class SearchResultsBase extends FragmentActivity implements WPSlidingDrawerBase.OnDrawerCloseListener,
		WPSlidingDrawerBase.OnDrawerOpenListener, GeocoderHelper.GeocoderHelperListener,
		WPSlidingDrawerBase.OnDrawerScrollListener, WPAdMarvelView.WPAdMarverlViewListener {

	protected WPSlidingDrawer mDrawer; // sliding drawer holding the list and map
	private WPAdMarvelView mWPAdMarvelView; // for ads on both no listings view or results view
	private ListView mListView; // main results view
	private ImageButton mMapCloseButton; // close map button
	private View mMapOpenButton; // open map button
	private TextView mNoResultsView;
	protected SearchResultsMapFragment mMapFragment;
	public static final String INITIATED_FROM_NEARBY_FRAGMENT = "com.galvanor.search.INITIATED_FROM_NEARBY_FRAGMENT";
	/**
	 * Last non-null address from geocodingSucceeded; stays null until the first successful geocode
	 * and is kept when a later lookup fails.
	 */
	protected HashMap<String, String> mAddressFromGeoCoder;
	protected GeocoderHelper mWPGeoCoder;
	protected LocationHelper mWPLocationManager;
    /**
     * Read from the launching intent in onCreate; false when the extra is absent.
     */
    protected boolean mInitiatedFromNearbyFragment;
    /**
     * Total reported for the search; adjustFooter compares it with the loaded count to decide
     * whether a "loading more" footer is shown.
     */
    private int mTotalNumberOfResults;
    private Handler mHandler;
    private ProgressDialog mWaitDialog;
    /**
     * False until the first onResume finishes, so that first resume does not track a screen view
     * that updateSearchResults already tracks.
     */
    private boolean mFirstResumeDone;
	/**
	 * Cleared by showWaitDialog and set by the first updateSearchResults of a search, so each
	 * search is tracked once.
	 */
	private boolean mSearchDone;
    protected int mPremiumListingCount;
    private View mListFooter;
    /**
     * True from searchAgainAtLocation until the next updateView, and reset in onResume; while
     * true, updateView leaves the list and error box alone.
     */
    protected boolean searchInitiatedFromMap;
    protected String siteId; // ad site id of the last ad request

    private View mResultsErrorBox;
    private Button mMapSearchAgainButton; // map search again button

	/**
	 * Cap on non-premium pins sent to the map; premium listings do not count against it.
	 */
	public static final int MAP_PIN_LIMIT = 50;

	protected IcsActionBar icsActionBar;
 	protected ResultsHeaderView mResultsHeader;
 
    /**
     * When true, buildView is deferred from onCreate until the wait dialog is dismissed through
     * cancelWaitDialog().
     */
    protected boolean enableDetailsLauncher = false;
    /**
     * Gates whether the map's search-again button may appear.
     */
    protected boolean enableSearchAgain = true;

    /**
     * Guards buildView, which can be reached from both onCreate and cancelWaitDialog.
     */
    private Object lock = new Object();
    
    

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mInitiatedFromNearbyFragment = getIntent().getBooleanExtra(INITIATED_FROM_NEARBY_FRAGMENT, false);
	        mHandler = new Handler();
	        mPremiumListingCount = 0;
		    // The activity is both context and listener; the listener is detached in onStop and
		    // reattached in onRestart.
		    mWPGeoCoder = new GeocoderHelper(this, this);
		    mSearchDone = false;
		    mFirstResumeDone = false;

		    // In deferred mode the view fields stay null until cancelWaitDialog(), so code reached
		    // before that must tolerate a missing ad view.
		    if(enableDetailsLauncher==false) {
		        buildView();	
		    }
	 } 
     
		protected void buildView () {

			// The null check on mDrawer inside the lock makes repeated calls set the content view
			// and listeners only once.
			synchronized (lock) {
				if (mDrawer == null) {

			    // The theme is set before setContentView so the inflated layout uses it.
			    setTheme(android.R.style.Theme_Light_NoTitleBar);
			    setContentView(R.layout.results_view);

		         // custom action bar is defined in the results layout
		         icsActionBar = (IcsActionBar) findViewById(R.id.results_ics_action_bar);
				 AppUtil.setupActionBar(icsActionBar);
		         icsActionBar.actionBarTitle.setText(R.string.action_bar_title);
		         icsActionBar.addActionBarRightBoxItem(R.drawable.icon_search);

		         // set home/search button action
		         icsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener() {

		 	       	 @Override
		 	       	 public void onIcsActionBarClick(View clickedView, IcsActionBar.ActionElement actionElement){
		 	       		 // Back arrow and app icon both close the activity.
		 	       		 if (actionElement == IcsActionBar.ActionElement.BackArrow || actionElement == IcsActionBar.ActionElement.AppIcon ) {
		 	       			 finish();
		 	       		 } else if (clickedView != null) {
		 	       			 if(clickedView.getTag() != null) {
		 	       				 // The right-box item's tag holds the drawable resource id as
		 	       				 // text; a match with the search icon hands off to the subclass's
		 	       				 // headerSearchClicked.
		 	       				 if (Integer.parseInt(clickedView.getTag().toString()) == R.drawable.icon_search) {
		 	       					 headerSearchClicked();
		 	       				 }
		 	       			 }
		 	       		 }
		 	       	 }
		          });

		         icsActionBar.populateDropDownMenu(this);
		         
		         mResultsErrorBox = findViewById(R.id.results_error_view);
		         mNoResultsView = (TextView) findViewById(R.id.search_results_text);

		         // list and map
			    mDrawer = (WPSlidingDrawer) findViewById(R.id.results_sliding_drawer);
			    mMapFragment = (SearchResultsMapFragment) getSupportFragmentManager().findFragmentById(R.id.resultsMap);
		        mListView = (ListView) findViewById(R.id.listview);
		        
		        // map close button
			    mMapCloseButton = (ImageButton) findViewById(R.id.results_map_close);
			    // Opens the drawer, which brings the list back over the map, and shows the
			    // open-map button again.
			    mMapCloseButton.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	if(mDrawer.isOpened()==false) {
							mDrawer.animateOpen();
				        	mMapOpenButton.setVisibility(View.VISIBLE);
				        }
			        }
			    });

		        // map open button
			    mMapOpenButton = findViewById(R.id.results_map_open);
			    // Closes the drawer, which expands the map, and hides this button until the list
			    // returns.
			    mMapOpenButton.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	if(mDrawer.isOpened()==true) {
							mDrawer.animateClose();
				        	mMapOpenButton.setVisibility(View.GONE);
				        }
			        }
		        });
		        
		        // search again button
			    mMapSearchAgainButton = (Button) findViewById(R.id.results_map_search_again);
			    mMapSearchAgainButton.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	GalvanorUtil.getAnalytics().trackEvent("widget", "map.search_again");
			            // The button hides itself before searching; onMapMoved decides when it
			            // reappears.
			            v.setVisibility(View.GONE);
			        	searchAgainAtLocation(mMapFragment.getMapCenter());
				            
			        }
		        });
		        
			 	 // main list header
			     mResultsHeader = (ResultsHeaderView) findViewById(R.id.results_header);

			 // add main list footer
			        if (mListFooter==null){
			        	// Added here so the footer is in place before loadDataIntoList sets the
			        	// adapter; adjustFooter may later remove it and re-add a fresh one.
			        	mListFooter=getLayoutInflater().inflate(R.layout.search_results_list_footer, null,false);
			        	getListView().addFooterView(mListFooter,null,false);
			    }
				    
			    
				 
			     mWPLocationManager = new LocationHelper(this);
			    // The drawer starts open, so the screen starts in list mode and requestAd picks
			    // the list site id while results exist.
			    mDrawer.open();
			    mDrawer.setOnDrawerCloseListener(this);
			    mDrawer.setOnDrawerOpenListener(this);
			    mDrawer.setOnDrawerScrollListener(this);
	            // Before any data arrives this shows the error box if the subclass reports zero
	            // available results.
	            showResults(null);
	            
			    mWPAdMarvelView = (WPAdMarvelView) findViewById(R.id.results_ad_box);
			    mWPAdMarvelView.setWPAdMarverlViewListener(this);
			    buildSubViews();
			    
				// In deferred mode onStart already ran requestAd while the ad view was null, so
				// the ad is requested here once the view exists.
				if (enableDetailsLauncher) {
			    	requestAd();
			    }
				 
			  }

				
			}
		}

		/**
		 * Empty hook for subclasses, run after the ad view is wired.
		 */
		protected void buildSubViews () {
			
		}

		public abstract String getGaScreenName();

	    @Override
	    protected void onStart() {
	        super.onStart();
	        // Null when buildView is deferred, in which case the ad view is set up later.
	        if (mWPAdMarvelView != null) {
	        	mWPAdMarvelView.initAdMarvelView(this);
	        }
	        
	        requestAd();
	        registerPageView();
	    }
	    
	    /**
	     * Called as part of onStart().  Implementations should use this callback to register page
	     * view usage with {@link UsageMonitor}.
	     */
	    protected void registerPageView() {
	        // Subclasses override this to register a different usage key.
	        UsageMonitor.registerUsage(getApplicationContext(), "s_mr");
	    }
	    
	    /**
	     * Site id choice: zero available results gives the no-results id, otherwise an open drawer
	     * gives the list id and a closed one the map id. A null id hides the ad view; because the
	     * base getters all return null, the ad stays hidden unless a subclass overrides them.
	     */
	    protected void requestAd () {
			if (mWPAdMarvelView != null) {

				if (getNumberOfAvailableSearchResults() == 0) {
					siteId = getNoResultsSiteId();
				} else {
					if (this.mDrawer.isOpened()) {
						siteId = getListSiteId();
					} else {
						siteId = getMapSiteId();
					}
				}

				if (siteId != null) {
					HashMap<String, Object> customAdParams = getCustomAdParams(null);
					mWPAdMarvelView.requestAd(siteId, customAdParams, this);
				} else {
					mWPAdMarvelView.setVisibility(View.GONE);
				}
			}
	    }
	    
	    /**
	     * Base returns no custom parameters; subclasses may supply targeting values.
	     */
	    protected HashMap<String, Object> getCustomAdParams(ListingBase listing) {
	    	return null;
		}
	    
	    protected String getListSiteId () {
	    	return null;
	    }

	    protected String getMapSiteId () {
	    	return null;
	    }

	    protected String getNoResultsSiteId () {
	    	return null;
	    }
	    
	    
	    
	    @Override
		protected void onResume() {
		    super.onResume();
		    // Clears any pending map-initiated search state when the activity comes back.
		    searchInitiatedFromMap = false;
		    if (mWPAdMarvelView != null) {
		    	mWPAdMarvelView.resumeAdMarvelView(this);
			}

		    // register a page view only if the search has completed
		    if (mSearchDone && mFirstResumeDone) {
				StringBuilder screenName = new StringBuilder(getGaScreenName());
		    	if (getTotalNumberOfSearchResults()==0) {
					screenName.append(".no_results");
		    	}
		    	GalvanorUtil.getAnalytics().trackScreenView(screenName.toString());
		    }
		    mFirstResumeDone = true;
		}

	    @Override
	    protected void onPause() {
	        super.onPause();
	        if (mWPAdMarvelView != null) {
	        	mWPAdMarvelView.pauseAdMarvelView(this);
		    }
	    }

	    @Override
	    protected void onRestart() {
	        super.onRestart();
	        // Reattaches the geocoder listener that onStop detached.
	        mWPGeoCoder.setGeoCoderListener(this);
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	        // Detached while stopped so geocoder results are not delivered to a stopped activity.
	        mWPGeoCoder.clearGeoCoderListener();
	        if (mWPAdMarvelView != null) {
	        	mWPAdMarvelView.closeAdMarvelView(this);
		    }
	    }

	    /**
	     * initialSearch fills both list and map; otherwise only the map is refreshed. Either way
	     * the footer is recomputed and the map-search flag is cleared.
	     */
	    protected void updateView(boolean initialSearch) {

	        if (initialSearch) {
	        	// load data into list and map for fresh search results
	            loadDataIntoList();
	            loadDataIntoMap();
	            // After a search started from the map, showResults is skipped so the drawer is not
	            // hidden even if the new area returns nothing.
	            if (!searchInitiatedFromMap) {
	                showResults(null);
	            }
	        } else {
	        	// for new map data, just update map
	        	loadDataIntoMap();

	        }
	        adjustFooter (false);
	        searchInitiatedFromMap = false;
	    }

	    
	    public abstract void getData(int offset);
	    public abstract ListingBase getListingAt(int position);
	    public abstract int getNumberOfAvailableSearchResults();
	    public abstract boolean isListingPremium(ListingBase listing);
	    public abstract void launchDetailsForListing(ListingBase listing, int premiumIndex);
	    public abstract ListAdapter getListAdapter();
	    public abstract void headerSearchClicked();
	    public abstract void cancelRequest();
	    
	    public int getTotalNumberOfSearchResults ()  {
	    	return mTotalNumberOfResults;
	    }
	    
	    public void setTotalNumberOfSearchResults (int num) {
	    	mTotalNumberOfResults = num;
	    }
	    
	    public ListView getListView() {
	        return mListView;
	    }
	    
	    /**
	     * The provider name is only a label for a hand-built Location. The geocode fills
	     * mAddressFromGeoCoder asynchronously, the map is cleared, and the flag makes the next
	     * updateView skip showResults.
	     */
	    protected void searchAgainAtLocation(LatLng latLng) {
	    	Location location = new Location("custom");
	    	location.setLatitude(latLng.latitude);
	    	location.setLongitude(latLng.longitude);
	    	mWPGeoCoder.getAddressFromLocation(location);
	    	mMapFragment.clearMap();
	    	searchInitiatedFromMap = true;
	    }

	    public boolean isListVisible() {
	        return mDrawer != null && mDrawer.isOpened();
	    }

	    public Handler getHandler() {
	        return mHandler;
	    }

	    public void setTitle(String msg) {
	    	icsActionBar.actionBarTitle.setText(msg);
		}

	    public void setResultsHeader (String msg) {
	    	mResultsHeader.setResultsHeader(msg);
	    }

	    /**
	     * With a non-empty page the results are shown. With an empty page: an exception and a zero
	     * total show the status-code error text; a zero total without an exception shows "no
	     * results"; otherwise, e.g. total 25 and a later page of 0, the footer is removed and the
	     * list stays.
	     */
	    protected void updateSearchResults(int numberFromThisRequest, String searchWhat, String searchWhere,
					 int statusCode, Exception exception) {

			int actualResults=getTotalNumberOfSearchResults();
			StringBuilder screenName = new StringBuilder(getGaScreenName());


			if (numberFromThisRequest == 0) {
				screenName.append(".no_results");

				if (exception != null && actualResults == 0) {
					showResults(getString(AppUtil.getErrorMessageResourceIdForErrorCode(statusCode)));
				} else if (numberFromThisRequest == actualResults) {
					showResults(getString(R.string.no_results));
				} else {
					adjustFooter (true);
					showResults (null);
				}
			} else {
				showResults (null);
			}

			// track the screen view only once per search
			if (!mSearchDone) {
				mSearchDone = true;
				GalvanorUtil.getAnalytics().trackScreenView(screenName.toString());
			}
	    }

		/**
		 * The error box wins when nothing is loaded or a message is given; an empty message keeps
		 * whatever text the box already had.
		 */
		protected void showResults (CharSequence msg) {
	    	if (getNumberOfAvailableSearchResults()==0 || !TextUtils.isEmpty(msg)) {
		    	if (!TextUtils.isEmpty(msg)) {
		    		mNoResultsView.setText(msg);
		    	}
		    	mDrawer.setVisibility(View.GONE);
		    	mResultsErrorBox.setVisibility(View.VISIBLE);
		    } else {
		    	mDrawer.setVisibility(View.VISIBLE);
		    	mResultsErrorBox.setVisibility(View.GONE);
		    }
	    }
		
	    /**
	     * The dialog is created once and reused; each call resets mSearchDone for the new search.
	     */
	    public void showWaitDialog() {
	        int messageResourceId = R.string.searching;
			mSearchDone = false;

	        if(mWaitDialog == null) {
	            mWaitDialog = new ProgressDialog(this);
	            mWaitDialog.setCancelable(true);
	            // Cancelling aborts the request and closes the activity; passing false avoids
	            // building the results view first.
	            mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    cancelRequest();
	                    cancelWaitDialog(false);
	                    finish();
	                }
	            });
	        }
	        mWaitDialog.setMessage(getString(messageResourceId));
	        mWaitDialog.show();
	    }
	    
	    /**
	     * Passes enableDetailsLauncher so a deferred view is built when the dialog goes away.
	     */
	    public void cancelWaitDialog() {
	        cancelWaitDialog(enableDetailsLauncher);
	    }

	    /**
	     * The view is only built if a dialog was ever created; buildView itself ignores repeat
	     * calls.
	     */
	    public void cancelWaitDialog(boolean drawResults){
	        if(mWaitDialog != null) {
	            mWaitDialog.dismiss();
	            if(drawResults) {
	                buildView();
	            }
	        }
	    }
	    
	    public void launchSearchForChain (BusinessChain businessChain) {

	    }

	    protected void loadDataIntoList() {
	        ListAdapter adapter = getListAdapter();
	        getListView().setAdapter(adapter);
	        // The footer is added as non-selectable, so clicks come only from listing rows; the
	        // row position is also passed as the premium index.
	        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	            	ListingBase listing = getListingAt(i);
					GalvanorUtil.getAnalytics().trackEvent("serp", "listing", getGaScreenName());
					launchDetailsForListing(listing, i);
	            }
	        });
	    }

	    protected void loadDataIntoMap() {
            WPLog.d(this, "loadDataIntoMap");
	        List<ListingBase> listings = new ArrayList<ListingBase>();
	        int numPremiumResults = 0;
	        // Premium or null listings raise the loop bound, so up to 50 non-premium pins are
	        // collected. Example: premium rows at 0 to 2 push the bound to 53, and positions 3 to
	        // 52 give 50 pins, all limited by the adapter count.
	        for(int i=0;i<getListAdapter().getCount()&&i<numPremiumResults+MAP_PIN_LIMIT;i++) {
	        	ListingBase listing = getListingAt(i);
	        	if (listing!=null&&!isListingPremium(listing)) {
		        	listings.add(listing);
	        	} else {
	        		numPremiumResults++;
	        	}
	        }
	        mMapFragment.loadListings(listings, new SearchResultsMapFragment.SearchResultsMapFragmentListener(){
	            @Override
	            public void onListingClick(ListingBase listing) {
	                // Map pin clicks always pass 0 as the premium index.
	                launchDetailsForListing(listing, 0);
	            }
				@Override
				public void onMapMoved(boolean moved) {

					// The search-again button shows only when enabled, the callback reports false
					// and the map is expanded (drawer closed).
					if(enableSearchAgain && !moved && !mDrawer.isOpened()) {
						mMapSearchAgainButton.setVisibility(View.VISIBLE);
					} else {
						mMapSearchAgainButton.setVisibility(View.GONE);
					}
				}
	        });
	    }
	    
	    /**
	     * Does nothing while the map is expanded; onDrawerOpened calls it again when the list
	     * returns.
	     */
	    private void adjustFooter (boolean error) {

            WPLog.d(this, "adjustFooter error = "+error+"getNumberOfAvailableSearchResults = "+getNumberOfAvailableSearchResults()+"getTotalNumberOfSearchResults = "+getTotalNumberOfSearchResults());
			if (mDrawer.isOpened()) {
		    	// Example: 20 loaded of 45 total with no error keeps a footer with "loading more"
		    	// text and a spinner; otherwise the footer is removed and nulled so a later call
		    	// inflates a new one.
		    	if (!error && getNumberOfAvailableSearchResults() < getTotalNumberOfSearchResults()) {
			        if (mListFooter==null){
			        	mListFooter=getLayoutInflater().inflate(R.layout.search_results_list_footer, null,false);
			        	getListView().addFooterView(mListFooter,null,false);
			        }
			        TextView footerText = (TextView) mListFooter.findViewById(R.id.footer_text);
			        ProgressBar footerProgress = (ProgressBar) mListFooter.findViewById(R.id.footer_progress);
			        footerText.setText(getResources().getString(R.string.loading_more_results));
			        footerProgress.setVisibility(View.VISIBLE);
		    	} else {
		    		if (mListFooter != null && getListView() != null) {
			    		getListView().removeFooterView(mListFooter);
			    		mListFooter = null;
		    		}
		    	}
			}
	    }

	    public void searchRequiresRefinement(final ArrayList<Result> results, int confidence){
	        // Posted through the activity's handler so the dialog and activity calls run on the
	        // thread that created it. The request code marks the picker's result.
	        getHandler().post(new Runnable() {
	            @Override
	            public void run() {
	                cancelWaitDialog(false);
	                Intent intent = LocationPicker.CreateLocationPickerIntent(getApplicationContext(), results);
	                startActivityForResult(intent, LocationPicker.ACTIVITY_REQUEST_CODE);
	            }
	        });
	    }


	    /**
	     * Every item is made visible except My Account, which needs the login-support resource
	     * flag, and Recent Calls, which needs both the device check and the user preference.
	     */
	    public boolean onCreateOptionsMenu(Menu menu) {
	       
	    	getMenuInflater().inflate(R.menu.whitepagessearch_menu, menu);

	        if (menu != null) {
	           	
	            MenuItem recentresults = menu.findItem(R.id.menu_recent_results_item);
	            recentresults.setVisible(true);
	           	

	            MenuItem home = menu.findItem(R.id.menu_home_item);
	            home.setVisible(true);
	            
	            
	            MenuItem help = menu.findItem(R.id.menu_help_item);
	            help.setVisible(true);
	            
	            MenuItem about = menu.findItem(R.id.menu_about_item);
	            about.setVisible(true);
	             
	            MenuItem settings = menu.findItem(R.id.menu_settings_item);
	            settings.setVisible(true);
	            
	            boolean enableLogin = getApplicationContext().getResources().getBoolean(R.bool.account_login_support);
	            if(enableLogin) {
		            MenuItem account = menu.findItem(R.id.menu_my_account_item);
		            account.setVisible(true);
	            }
	            
	            	boolean deviceSupportRecentCalls = NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext())
		            					&& AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled();
	            	if (deviceSupportRecentCalls) {
	            		MenuItem recentcalls = menu.findItem(R.id.menu_recent_calls_item);
			            recentcalls.setVisible(true);
	            	}
	        } 
	        return true;

	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
			// Menu analytics are tracked for every item, including ones passed on to super.
			boolean didHandleMenuItem = true;
			AnalyticsTracking.trackMenuItemSelected(item, getGaScreenName());

	    	switch (item.getItemId()) {

	        case R.id.menu_my_account_item:
	        	Intent accountIntent = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
	            startActivity(accountIntent);
	            break;
	        case R.id.menu_home_item:
	    		startHomeActivity();
	            break;
	        case R.id.menu_recent_results_item:
	        	Intent recentResults = RecentResults.CreateRecentResultsIntent(getApplicationContext());
	        	startActivity(recentResults);
	            break;
	        case R.id.menu_recent_calls_item:
	        	Intent recentCalls = RecentCalls.CreateRecentCallsIntent(getApplicationContext());
	        	startActivity(recentCalls);
	            break;
	        case R.id.menu_help_item:
	        	final Intent helpIntent = HelpView.CreateHelpIntent(this, getString(R.string.help_url), null);
	        	startActivity(helpIntent);
	            break;
	        case R.id.menu_about_item:
	        	Intent aboutIntent = new Intent(this, About.class);
	        	startActivity(aboutIntent);
	            break;
	        case R.id.menu_settings_item:
	        	Intent preferences = new Intent(this, Preferences.class);
	        	startActivity(preferences);
	            break;
	        default:
	        	// We did not handle this menu item
	        	didHandleMenuItem = false;
	        }
	    	if (didHandleMenuItem) {
	    		return true;
	    	} else {
	    		return super.onOptionsItemSelected(item);
	    	}
	    }
	    
	    private void startHomeActivity() {
			
	        // Launch an instance of GalvanorSearchActivity.
	        // Note that this step is not worrying about creating duplicate GalvanorSearch activities.
	        Intent homeIntent = new Intent(this, GalvanorSearchActivity.class);
	        startActivity(homeIntent);
			
		}

		/**
		 * Drawer open means list mode: the map contracts, the footer is recomputed (adjustFooter
		 * only acts while open) and the ad is re-requested with the list site id.
		 */
		@Override
		public void onDrawerOpened() {
			GalvanorUtil.getAnalytics().trackEvent("serp", "map.contract", getGaScreenName());
			mMapCloseButton.setVisibility(View.GONE);
			adjustFooter (false);
			mMapFragment.setupContractedMap();
			requestAd();
		}

		/**
		 * Drawer closed means the map is expanded, so requestAd switches to the map site id.
		 */
		@Override
		public void onDrawerClosed() {
			GalvanorUtil.getAnalytics().trackEvent("serp", "map.expand", getGaScreenName());

			mMapFragment.setupExpandedMap();
			mMapCloseButton.setVisibility(View.VISIBLE);
			requestAd();
	        UsageMonitor.registerUsage(getApplicationContext(), "mp_rq");

		}
		
		// Drawer scroll callbacks -- not used
	

		@Override
		public void onScrollEnded() {

		}

		@Override
		public void onScrollStarted() {

		}
		
	    /**
	     * Failures are ignored; mAddressFromGeoCoder keeps its previous value.
	     */
	    public void geocodingFailed(Location location, Exception ex) {

	    }

	    @Override
	    public void geocodingSucceeded(Location location, Address address) {
	    	// A null address leaves the previous map in place.
	    	if(address != null) {
			    HashMap<String, String> addressMap = GalvanorUtil.getAddressMapFromAddress(address);

			    mAddressFromGeoCoder = addressMap;
		    }
	    }


	/**
	 * Results header setup
	 *
	 */

	protected void setupResultsHeader () {

	}

	/**
	 * The map fragment is told about the ad only while the drawer, not the error box, is showing.
	 */
	@Override
    public void onReceiveAd() {
        if (mDrawer != null && mDrawer.getVisibility() == View.VISIBLE) {
            mMapFragment.adShowing(true);
        }
    }

    @Override
    public void onFailedToReceiveAd() {
        // Same visibility check as onReceiveAd, so the map is told the ad is gone only while
        // results are on screen.
        if (mDrawer != null && mDrawer.getVisibility() == View.VISIBLE) {
            mMapFragment.adShowing(false);
        }
    }


}
