package com.galvanor.search.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.geoservices.GeocoderHelper;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.results.BusinessSearchResults;
import com.galvanor.search.results.NearbyBusinesses;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.util.BusinessCategoryUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.search.widget.WPActionEditView;
import com.galvanor.search.widget.WPAutoSuggestLocation;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.service.data.Configuration;
import com.galvanor.service.data.GeoLocation;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesGridFragment extends Fragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<ArrayList<BusinessCategory>>,
        ServerConfigProvider.ServerConfigListener, View.OnClickListener {
    
    static public final String NEARBY_PEOPLE = "nearby_people";
    static public final String POPULAR = "popular";

    // UI for listing categories
    private View mProgressContainer;
    private View mGridContainer;
    private GridView mGridView;
    private boolean mGridShown = true;
    private CategoriesGridAdapter mAdapter;

    // post load handler
    private Handler mHandler;

    // Location search
    private WPActionEditView mCategoriesLocationEdit;
    private EditText        mLocationFieldEdit;
    private WPAutoSuggestLocation mAutoSuggestLocation;

    // Error state
    private View            mNoConnectionContainer;
    private TextView        mErrorTextView;

    protected boolean      mShowErrorDialog;

    private GeocoderHelper  mWPGeoCoder;
    private Location mLocationWithOnlyLatLong;

    /**
     * When a search is performed, this string should be set to the id of the category that triggered the search, to be
     * used as a parameter for the search. When no search is active, this value should be null.
     */
    private String mActiveNearbySearch;
    
    /**
     * This value stores the location state, before we go into edit state through the location field.
     * If no changes are made to the location, we have to reapply this value as we exit edit mode.
     */
    private com.galvanor.service.data.Location mAppLocationBeforeEditStart;

    /**
     * This value stores the LocationType state, before we go into edit state through the location field.
     * If no changes are made to the location, we have to reapply the LocationType value as we exit edit mode.
     */
    protected int mLocationTypeBeforeEditStart;


    @Override
    public void onStart() {
        super.onStart();

        GalvanorUtil.getAnalytics().trackScreenView("home.biz");
    }

    // Create the loader for business categories.
    @Override
    public Loader<ArrayList<BusinessCategory>> onCreateLoader(int i, Bundle bundle) {
        // The config listener is registered before every load, so a config update or error that
        // arrives while loading reaches this fragment. The progress view stays up until
        // onLoadFinished() gets a non-empty list.
        ServerConfigProvider.getInstance(getActivity()).setServerConfigListener(this);
        setGridShown(false);
        return new BusinessCategoriesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<BusinessCategory>> objectLoader, ArrayList<BusinessCategory> categories) {
        mAdapter.setData(categories);

        // A null or empty result leaves the progress view showing, because only a non-empty list
        // reveals the grid.
        if (categories != null && categories.isEmpty() == false) {
            setGridShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<BusinessCategory>> objectLoader) {
        mAdapter.setData(null);
    }

    /**
     * This is a one-shot listener: it unregisters itself first, so later config updates need a new
     * registration, which onCreateLoader() does. The work is posted to mHandler, which is bound to
     * the main thread, and isAdded() is checked again inside because the fragment can detach
     * between posting and running.
     */
    public void configDataAvailable(Configuration config) {
        ServerConfigProvider.getInstance(getActivity()).setServerConfigListener(null);
        if (isAdded())
            mHandler.post(new Runnable() {
                public void run() {
	        		if (isAdded()) {
	        			setGridShown(false);
	        			// Loader id 0 must match the ids used by initLoader() and restartLoader().
	        			// onContentChanged() reloads at once if the loader is started, and
	        			// otherwise marks it so that it reloads on the next start.
	        			Loader<ArrayList<BusinessCategory>> loader = getLoaderManager().getLoader(0);
	        			if (loader != null)
	        				loader.onContentChanged();
	        		}
                }
            });
    }

    /**
     * This also unregisters itself. The error view replaces the grid until the try-again button
     * restarts the loader.
     */
    public void configError(final int errorCode, Exception e) {
        ServerConfigProvider.getInstance(getActivity()).setServerConfigListener(null);
        if (isAdded())
	        mHandler.post(new Runnable() {
	            public void run() {
	                if (isAdded())
	                    showError(errorCode);
	            }
	        });
    }

    /**
     * The location field is hidden together with the grid, and setGridShown() brings both back.
     */
    private void showError(int errorCode) {
        mNoConnectionContainer.setVisibility(View.VISIBLE);
        mGridContainer.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.GONE);
        mCategoriesLocationEdit.setVisibility(View.GONE);

        mErrorTextView.setText(getResources()
                .getString(AppUtil.getErrorMessageResourceIdForErrorCode(errorCode)));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.categories_grid_layout, container, false);
    }

    // Listener for auto suggest.
    WPAutoSuggestLocation.AutoSuggestLocationListener autoSuggestLisener = new WPAutoSuggestLocation.AutoSuggestLocationListener() {

        @Override
        public void searchResults(int size) {
            // The suggestion list shows only when the query returned at least one entry.
            mAutoSuggestLocation.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void locationSeleted(String location) {
            mCategoriesLocationEdit.getEditTextView().setText(location);
            // The picked place is set as typed text is, by the set-text action.
            mLocationActionEditListner.onRightActionClicked(WPActionEditView.RightActionMode.SET_TEXT);
        }

    };
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHandler = new Handler();

        Typeface typeface = AppUtil.getLightTypeface(getActivity().getApplicationContext());
		Button tryAgainButton;
		
        mAutoSuggestLocation = (WPAutoSuggestLocation) getView().findViewById(R.id.nearby_location_auto_suggest_list);

        // mCategoriesLocationEdit is looked up in ensureGrid(), which onViewCreated() runs before
        // this callback, so it is already set here.
        mLocationFieldEdit = mCategoriesLocationEdit.getEditTextView();
        mLocationFieldEdit.setBackgroundResource(R.drawable.numpad_field);
        mLocationFieldEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mLocationFieldEdit.setOnEditorActionListener(this);
        mLocationFieldEdit.setTextColor(getResources().getColor(R.color.very_dark_grey));
        mLocationFieldEdit.setTypeface(typeface);

        // Setup margin so the hint is located on the same position as the text
        LinearLayout.LayoutParams locationEditLayoutParams =
                (LinearLayout.LayoutParams) mLocationFieldEdit.getLayoutParams();
        locationEditLayoutParams.leftMargin = GalvanorUtil.dipsToPx(getActivity(), 7);
        mLocationFieldEdit.setLayoutParams(locationEditLayoutParams);

        // Restore the typeface, since setting the input type resets it.
        Typeface t = mLocationFieldEdit.getTypeface();
        // The visible-password variation keeps the keyboard from offering corrections or
        // suggestions on location text.
        mLocationFieldEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mLocationFieldEdit.setTypeface(t);

        mLocationFieldEdit.addTextChangedListener(locationInputTextWatcher);
        mCategoriesLocationEdit.actionEditListener = mLocationActionEditListner;
        mAutoSuggestLocation.setAutoSuggestLocationListener(autoSuggestLisener);

        tryAgainButton = (Button)getView().findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(this);
        tryAgainButton.setTypeface(typeface);

        mErrorTextView = (TextView)getView().findViewById(R.id.error_text_view);
        mErrorTextView.setTypeface(typeface);

        AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
                .registerPreferenceChangeListener(preferenceChangeListener);

        mWPGeoCoder = new GeocoderHelper(getActivity().getApplicationContext(), mGeocoderListener);

        setGridAdapter(new CategoriesGridAdapter(getActivity()));
        getLoaderManager().initLoader(0, null, this);

    }

    private void setGridShown(boolean shown) {
        setGridShown(shown, false);
    }

    public void onClick(View view) {
    	switch(view.getId()) {
    	case R.id.try_again_button:
    		refreshCategories();
    		break;
    	}
    }
    
    /**
     * Every call shown passes animate as false. Either branch hides the error container, so
     * showing the grid or the progress view clears an error state.
     */
    private void setGridShown(boolean shown, boolean animate) {
        ensureGrid();
        mGridShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(),
                                android.R.anim.fade_out));
                mGridContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                mCategoriesLocationEdit.startAnimation(AnimationUtils.loadAnimation(getActivity(),
	                        android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mGridContainer.clearAnimation();
                mCategoriesLocationEdit.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mGridContainer.setVisibility(View.VISIBLE);
            mCategoriesLocationEdit.setVisibility(View.VISIBLE);
            
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mGridContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mCategoriesLocationEdit.startAnimation(AnimationUtils.loadAnimation(getActivity(),
	                        android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mGridContainer.clearAnimation();
                mCategoriesLocationEdit.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mGridContainer.setVisibility(View.GONE);
            mCategoriesLocationEdit.setVisibility(View.GONE);
        }
        mNoConnectionContainer.setVisibility(View.GONE);
    }

    /**
     * Attach an adapter to the grid.
     *
     * This should only be called after the grid is initialized.
     *
     * @param adapter is the adapter to be attached.
     */
    private void setGridAdapter(CategoriesGridAdapter adapter){
        mAdapter = adapter;
        // Before the grid is found, the adapter is only stored, and ensureGrid() attaches it
        // later.
        if (mGridView != null) {
            mGridView.setAdapter(adapter);
        }
    }

    /**
     * Find and set up the categories grid with the available buttons
     */
    private void ensureGrid() {
        // This is idempotent: it runs once per view hierarchy and again only after onDestroyView()
        // clears mGridView. It does nothing while the fragment is detached.
        if (mGridView != null || !isAdded()) {
            return;
        }

        View root = getView();

        // Categories location field
        mCategoriesLocationEdit = (WPActionEditView) root.findViewById(R.id.categories_location_edit);
        mCategoriesLocationEdit.clearBoxBackgroundResource();
        mCategoriesLocationEdit.setRightActionMode(WPActionEditView.RightActionMode.AUTO_LOCATE);

        // Categories grid
        mGridView = (GridView) root.findViewById(R.id.categories_grid_view);

        //  Grid container
        mProgressContainer = root.findViewById(R.id.progress_container);
        mNoConnectionContainer = root.findViewById(R.id.no_connection_container);
        mGridContainer = root.findViewById(R.id.grid_container);
        mGridView.setOnItemClickListener(this);

        mGridShown = true;

        // Clearing mAdapter first makes setGridAdapter() both store it and attach it to the grid,
        // which now exists. With no adapter yet, the progress view is shown without animation.
        if (mAdapter != null) {
            CategoriesGridAdapter adapter = mAdapter;
            mAdapter = null;
            setGridAdapter(adapter);
        } else {
            if (mProgressContainer != null) {
                setGridShown(false, false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureGrid();
    }

    @Override
    public void onDestroyView() {
        // Nulling the grid lets ensureGrid() bind the new views when the view is recreated.
        mGridView = null;
        mGridShown = false;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        if (getActivity() != null && preferenceChangeListener != null) {
            AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
                    .unregisterPreferenceChangeListener(preferenceChangeListener);
        }

        if (mWPGeoCoder != null)
            mWPGeoCoder.clearGeoCoderListener();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This restores the geocoder listener that onStop() cleared, then refreshes the field from
        // the stored location.
        if (mWPGeoCoder != null) {
            mWPGeoCoder.setGeoCoderListener(mGeocoderListener);
        }
        updateLocation();
    }

    /**
     * Listener to handle text changes in Location edit text box.
     */
    TextWatcher locationInputTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        	WPLog.d(CategoriesGridFragment.this, "afterTextChanged");
        };

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	WPLog.d(CategoriesGridFragment.this, "beforeTextChanged str = " + s + " start=" + start + " count="
                    + count);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Text changes only act while no fragment is on the back stack, that is, while this
        	// screen is on top.
        	if (isAdded() && getFragmentManager().getBackStackEntryCount() == 0) {
	            String searchText = s.toString().trim();
	
	            WPLog.d(CategoriesGridFragment.this, "str = " + s + " start=" + start + " before=" + before
                        + " count=" + count);
	            // count is the number of characters just inserted. Typing or deleting one
	            // character (count 0 or 1) queries suggestions. A paste or a setText() of a whole
	            // value, such as "Seattle, WA" with count 11 from locationSeleted() or
	            // updateLocation(), hides the list instead of querying again.
	            if ((searchText.length() > 0) && (count <= 1)) {
	                if (mAutoSuggestLocation != null) {
	                    WPLog.d(getClass().getSimpleName(), "Firing filter query on location adapter");
	                    mAutoSuggestLocation.getAutoSuggestList(searchText);
	                }
	            } else {
	                if (mAutoSuggestLocation != null) {
	                    mAutoSuggestLocation.setVisibility(View.GONE);
	                }
	            }
        	}
        }
    };

    /**
     * Listener to handle all events related to Location edit text box and
     * associated auto location button.
     *
     */
    WPActionEditView.IActionEditListener mLocationActionEditListner = new WPActionEditView.IActionEditListener() {

        @Override
        public void onLocationUpdated() {
            // A new location update drops the cached auto-locate fix until onLocationFound()
            // supplies another.
            mLocationWithOnlyLatLong = null;
            updateLocation();
        }

        @Override
        public void onLocationFound(Location locationFound) {
            mLocationWithOnlyLatLong = locationFound;
        }

        @Override
        public void onFocusUpdate(View view, boolean hasFocus) {
            if (hasFocus) {
                mCategoriesLocationEdit.setRightActionMode(WPActionEditView.RightActionMode.SET_TEXT);
                // The stored location and method are recorded when focus is gained, so
                // clearEditAction(true) can restore them if editing is abandoned. Method 0 is the
                // default if none is stored.
                mAppLocationBeforeEditStart = AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getLastLocationEntry(); //record the location before editing to reapply if necessary upon exit.
                mLocationTypeBeforeEditStart = AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getLastLocationMethod(0); //record LocationType before entering edit mode.
                ((GalvanorSearchActivity)getActivity()).setViewObscuredStatus(true);

            } else {
                mCategoriesLocationEdit.setRightActionMode(WPActionEditView.RightActionMode.AUTO_LOCATE);
                ((GalvanorSearchActivity)getActivity()).setViewObscuredStatus(false);
            }
        }

        @Override
        public void onRightActionClicked(WPActionEditView.RightActionMode action) {
            if (action == WPActionEditView.RightActionMode.SET_TEXT) {
            	GalvanorUtil.getAnalytics().trackEvent("category", "set_location");

                // The typed text is stored as a name only, with no geoLocation and location method
                // 0. Because geoLocation is null, setLocation() then sends it to the geocoder.
                com.galvanor.service.data.Location appLocation = new com.galvanor.service.data.Location();
                appLocation.name = mLocationFieldEdit.getText().toString();
                AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
                        .setLastLocationEntry(appLocation, 0);
                setLocation();
            }
        }
    };

    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (!TextUtils.isEmpty(key)) {
                // Only changes to the location name matter, and only while another fragment is on
                // the back stack. On-screen changes are refreshed by onResume() and the geocoder
                // listener.
                if (key.equals("app_location_name")) {
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        updateLocation();
                    }
                }
            }
        }
    };


    GeocoderHelper.GeocoderHelperListener mGeocoderListener = new GeocoderHelper.GeocoderHelperListener() {
        @Override
        public void geocodingSucceeded(Location queryLocation, Address address) {

            // Get address items, store them as the last location and update the location edit box.
            final HashMap<String, String> addressItems = GalvanorUtil.getAddressMapFromAddress(address);
            // The stored entry and the field are updated on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                        AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
                                .setLastLocationEntry(addressItems);
                        updateLocation();
                }
            });

        }

        @Override
        public void geocodingFailed(Location queryLocation, Exception e) {

        }
    };

    private void refreshCategories() {
        setGridShown(false);
        // restartLoader() goes through onCreateLoader() again, which re-registers the config
        // listener and shows the progress view.
        getLoaderManager().restartLoader(0, null, this);
    }
    
    /**
     * Loader that provides an {@link ArrayList} of business categories, suitable for adding to
     * a grid view.
     */
    private static class BusinessCategoriesLoader extends AsyncTaskLoader<ArrayList<BusinessCategory>> {
        private ArrayList<BusinessCategory> mCategories;
        private ServerConfigProvider mServerConfigProvider;

        public BusinessCategoriesLoader(Context context) {
            super(context);
            mServerConfigProvider = ServerConfigProvider.getInstance(context);
        }

        @Override
        public ArrayList<BusinessCategory> loadInBackground() {
            return mServerConfigProvider.getPickerCategories();
        }
        
        /**
         * Called when there is new data to deliver to the client.  The
         * super class will take care of delivering it; the implementation
         * here just adds a little more logic.
         */
        @Override
        public void deliverResult(ArrayList<BusinessCategory> categories) {
            // An async result that arrives after a reset is not needed.
            if (isReset()) {
                // An async query came in while the loader is reset.  We
                // don't need the result.
                if (categories != null) {
                    onReleaseResources(categories);
                }
            }
            
            ArrayList<BusinessCategory> oldCategories = categories;
            mCategories = categories;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(categories);
            }

            // At this point we can release the resources associated with
            // 'oldCategories' if needed.
            if (oldCategories != null) {
                onReleaseResources(oldCategories);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override protected void onStartLoading() {
            // A cached result is redelivered at once, and a background load runs only when nothing
            // is cached.
            if (mCategories != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mCategories);
            }

            if (mCategories == null) {
                // If the data is not currently available, start a load.
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override public void onCanceled(ArrayList<BusinessCategory> categories) {
            super.onCanceled(categories);

            // At this point we can release the resources associated with 'categories'
            // if needed.
            onReleaseResources(categories);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override protected void onReset() {
            // Cancels any running load and drops the cached list, so the next start loads afresh.
            super.onReset();
            
            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with 'mCategories'
            // if needed.
            if (mCategories != null) {
                onReleaseResources(mCategories);
                mCategories = null;
            }
        }
        
        /**
         * Helper function to take care of releasing resources associated
         * with an actively loaded data set.
         */
        protected void onReleaseResources(ArrayList<BusinessCategory> categories) {
            // For a simple List<> there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }
    }


    /**
     * This needs ensureGrid() to have set the location views. With no stored entry it falls back
     * to auto-locate instead of leaving the field stale.
     */
    public void updateLocation() {
        if (isAdded() && mCategoriesLocationEdit != null) {
            final com.galvanor.service.data.Location appLocation = AppPreferenceUtil.getInstance(getActivity()
                    .getApplicationContext()).getLastLocationEntry();

            if (appLocation != null) {
                mLocationFieldEdit.setText(appLocation.name);
            } else {
                mCategoriesLocationEdit.autoLocate();
            }
        }
    }

    /**
     * @returns whether our location edit view is “active”, ie user clicked on it to change the text.
     */
    public boolean isInEditMode() {
        // SET_TEXT is the right-action mode set while the field has focus, so it marks edit mode.
        return mCategoriesLocationEdit.getRightActionMode() == WPActionEditView.RightActionMode.SET_TEXT;
    }
    
    /**
     * Go back to the default state of the Categories fragment.
     */
    public void clearEditAction(boolean restoreLocation) {
        // The restore only happens if a snapshot was recorded by onFocusUpdate(); otherwise the
        // current entry is kept.
        if (restoreLocation && mAppLocationBeforeEditStart != null) { //if restoreLocation is true, and we have a valid location stored...
            AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
                    .setLastLocationEntry(mAppLocationBeforeEditStart, mLocationTypeBeforeEditStart); //ensure we are still using the location stored before edit mode (ie if user didn't update text).
            updateLocation();
        }
        mLocationFieldEdit.clearFocus();
        mCategoriesLocationEdit.setRightActionMode(WPActionEditView.RightActionMode.AUTO_LOCATE);
        mAutoSuggestLocation.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        BusinessCategory businessCat = mAdapter.getItem(position);

        if (businessCat != null) {
        	GalvanorUtil.getAnalytics().trackEvent("category", "click", businessCat.name);

            com.galvanor.service.data.Location appLocation =
                    AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getLastLocationEntry();

            String locationName = null;
            double userLatitude;
            double userLongitude;
            // locationType is 0 for a stored location with geolocation and name, and 1 for bare
            // auto-locate coordinates, where locationName stays null. A stored entry that has a
            // name but no geoLocation yet (not geocoded) falls through to the auto-locate
            // coordinates.
            int locationType = 1;

            // Either we use the stored location with its geolocation and name,
            // or fall back to the latitude/longitude found by auto locate.
            if ((appLocation != null) && (appLocation.geoLocation != null)) {
                userLatitude = appLocation.geoLocation.latitude;
                userLongitude = appLocation.geoLocation.longitude;
                locationName = appLocation.name;
                locationType = 0;

            } else {
                // Use the location found by auto locate
                if (mLocationWithOnlyLatLong == null) {
                    // Neither source gives coordinates, so no search starts. updateLocation()
                    // auto-locates again only when no location entry is stored.
                    showLocationNotFoundDialog();
                    updateLocation();
                    return;
                }

                userLatitude =  mLocationWithOnlyLatLong.getLatitude();
                userLongitude = mLocationWithOnlyLatLong.getLongitude();
            }

	        // Some categories are searched by keyword instead of by category id.
	        if (BusinessCategoryUtil.shouldPerformKeywordSearchFor(businessCat)) {
		        String keywordSearchTerm = BusinessCategoryUtil.getKeywordSearchTermFor(businessCat);
		        performKeywordSearch(userLatitude, userLongitude, locationName, locationType, keywordSearchTerm);
	        } else {
                // performNearbysearch() reads the category id from this field and does nothing
                // while it is null.
                mActiveNearbySearch = businessCat.id;
                performNearbysearch(userLatitude, userLongitude, locationName);
	        }
        }
    }

	private void performKeywordSearch(double userLatitude, double userLongitude, String locationName, int locationType, String keyword) {
		try {
			GeoLocation geoLoc = new GeoLocation(userLatitude, userLongitude);
			Intent intent = BusinessSearchResults.CreateBusinessSearchResultsIntent(getActivity(), keyword,
					0, geoLoc, locationName, locationType);

			UsageMonitor.registerUsage(getActivity().getApplicationContext(), "bs_nr_mm");
			getActivity().startActivity(intent);

		} catch (InputValidationException e) {
			WPLog.e(getClass().getSimpleName(), "", e);
		}
	}

    private void showLocationNotFoundDialog() {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.no_location_found_dialog_message)
                .setTitle(R.string.no_location_found_dialog_title);

        builder.setPositiveButton(R.string.user_feedback_dlg_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setLocation() {
        // Leave edit mode and hide the keyboard and suggestions
        clearEditAction(false);
        hideKeyboardAndAutosuggest();
        // Geocode the address only if it was entered manually and has no geolocation yet.
        com.galvanor.service.data.Location appLocation = AppPreferenceUtil.
                getInstance(getActivity().getApplicationContext()).getLastLocationEntry();
        // Only an entry without geoLocation is geocoded. geocodingSucceeded() then stores the full
        // address and refreshes the field.
        if ((appLocation != null) && (appLocation.geoLocation == null)) {
            mWPGeoCoder.getAddressFromName(appLocation.name);
        }
    }

	private void performNearbysearch(Double latitude, Double longitude, String location){

        if (mActiveNearbySearch != null) {
            try {
                Intent intent = NearbyBusinesses.CreateNearbyBusinessIntent(getActivity().getApplicationContext(), latitude, longitude, mActiveNearbySearch, location);
                UsageMonitor.registerUsage(getActivity().getApplicationContext(), "bs_nr_mm");
                // The field is cleared only once the intent was built. If validation throws, the
                // id stays set.
                mActiveNearbySearch = null;
                getActivity().startActivity(intent);
            }
            catch (InputValidationException e) {
                e.printStackTrace();
            }
        }
	}

    protected void hideKeyboardAndAutosuggest() {
        ((GalvanorSearchActivity) getActivity()).hideKeyboard();

        if (mAutoSuggestLocation != null) {
            mAutoSuggestLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done sets the typed location, as the set-text action does.
            mLocationActionEditListner.onRightActionClicked(WPActionEditView.RightActionMode.SET_TEXT);
        }

        // Returning false lets the default IME handling still run after the location is set.
        return false;
    }
}
