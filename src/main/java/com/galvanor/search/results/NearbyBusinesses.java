package com.galvanor.search.results;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.util.BusinessCategoryUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.service.BusinessSearch;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.service.data.GeoLocation;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

/**
 * Searches for businesses of a category near a location and displays the
 * results in a list and on a map. The category can be changed with a picker.
 */
public class NearbyBusinesses extends BusinessSearchResults implements PickerCategoryList.ListItemSelectedListener {
  private static final String CATEGORY_ID_KEY = "com.galvanor.ui.intent.CATEGORY_ID_KEY";
  private static final String LOCATION_ID_KEY = "com.galvanor.ui.intent.LOCATION_ID_KEY";
  /**
   * The radius is handed to the search params as a string, not a number.
   */
  private static final String DEFAULT_RADIUS  = "5.0";

  private String mBusinessCatIds;
  private View mSearchCategoriesContainer;
  private PickerCategoryList mCatPickerBox;
  private TextView mSearchCategoryText;
  private View mSliderContent;


  private View.OnClickListener categoryTitleClickListener = new View.OnClickListener() {

    public void onClick(View v) {
      toggleCategoryPickerList();
    }

  };

  /**
   * This method creates an intent to perform a business search
   * 
   * @param packageContext This is the android OS context
   * @param strLatitude This Double holds the latitude where the search will be performed
   * @param strLongitude This Double holds the longitude where the search will be performed
   * @param businessCatIds This String is a comma separated list of business categories
   * @param locationName This string represents a human readable string for the place of search 
   * @return This method returns a Intent object holding the information needed to initiate the
   *         search
   * @throws InputValidationException
   */
  public static Intent CreateNearbyBusinessIntent(Context packageContext
                                                 ,Double strLatitude
                                                 ,Double strLongitude 
                                                 ,String businessCatIds
                                                 ,String locationName) throws InputValidationException {
      // Short form for callers that did not start from the nearby fragment.
      return CreateNearbyBusinessIntent(packageContext, strLatitude, strLongitude, businessCatIds, locationName, false);
  }

  public static Intent CreateNearbyBusinessIntent(Context packageContext
  ,Double strLatitude
  ,Double strLongitude
  ,String businessCatIds
  ,String locationName
  ,boolean initiatedFromNearbyFragment) throws InputValidationException {

       //if any of the required params for a nearby businesses search are null, throw
       //an input validation exception for the same
      if (strLatitude == null || strLongitude == null ) {
          throw new InputValidationException(R.string.error_invalid_location
                  , "latitude or longitude was not valid");
      }

      // An empty string passes this check. getData later skips the search when the ids are empty.
      if(businessCatIds == null) {
          throw new InputValidationException(R.string.error_msg_invalid_business_name_or_category
                  , "required business category id(s) missing");
      }

    Intent trans = new Intent(packageContext, NearbyBusinesses.class);
      // Stored as double extras. populateSearchParams reads them back with NaN as the missing
      // marker.
      trans.putExtra("com.galvanor.ui.intent.LATITUDE_KEY", strLatitude);
      trans.putExtra("com.galvanor.ui.intent.LONGITUDE_KEY", strLongitude);
    trans.putExtra(CATEGORY_ID_KEY, businessCatIds);
    trans.putExtra(LOCATION_ID_KEY, locationName);
    trans.putExtra("com.galvanor.search.INITIATED_FROM_NEARBY_FRAGMENT", initiatedFromNearbyFragment);

    return trans;
  }

  @Override
    protected void updateSearchResults(int totalNumberOfSearchResults, String searchedFor, String where, int dataPage, Exception error) {
        super.updateSearchResults(totalNumberOfSearchResults, searchedFor, where, dataPage, error);
        //set the category title as soon as search results are updated
        if(mSearchCategoryText != null) {
            // Assumes a category is found for the current mBusinessCatIds. The title then follows
            // whatever category was last searched.
            mSearchCategoryText.setText(ServerConfigProvider.getInstance(this).getBusinessCategoryById(mBusinessCatIds).name);
        }
    }

    @Override
    protected void loadDataIntoMap() {
        super.loadDataIntoMap();
        if (mDrawer.isOpened()) {
            //setup the map appropriately if the drawer is already open
            //when this callback is invoked
            mMapFragment.setupContractedMap();
        }
    }

    /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      // Popular categories are the default. populateSearchParams overwrites this with the intent's
      // extra, even with null when the extra is missing.
      mBusinessCatIds =  ServerConfigProvider.getInstance(getApplicationContext()).getPopularCategoryIds();
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void populateSearchParams(Intent thisIntent) {
      // NaN marks a missing coordinate. Unless both are present, the location, radius and reverse
      // geocode are all skipped.
      double strLatitude = thisIntent.getDoubleExtra("com.galvanor.ui.intent.LATITUDE_KEY",Double.NaN);
      double strLongitude = thisIntent.getDoubleExtra("com.galvanor.ui.intent.LONGITUDE_KEY",Double.NaN);
    mBusinessCatIds = thisIntent.getStringExtra(CATEGORY_ID_KEY);
    mLocationName = thisIntent.getStringExtra(LOCATION_ID_KEY);    
      if (!Double.isNaN(strLatitude) && !Double.isNaN(strLongitude)) {
            mBusinessSearchParams.latitude = strLatitude;
            mBusinessSearchParams.longitude = strLongitude;
          mBusinessSearchParams.distance = DEFAULT_RADIUS;
            // This Location exists only to ask the geocoder for an address; "custom" is just a
            // provider label.
            Location current = new Location("custom");
            current.setLatitude(strLatitude);
            current.setLongitude(strLongitude);

            mWPGeoCoder.getAddressFromLocation(current);
        }
  }

  @Override
  public void getData(int page) {

    // No search runs without category ids, whether they are null or "".
    if (!TextUtils.isEmpty(mBusinessCatIds)) {
        super.getData(page);
    }
  }

  @Override
  protected BusinessSearch.BusinessSearchParams getSearchParams() {
    // The params are refreshed from the current fields on every call, so a category picked later
    // takes effect. The sort type is always 0.
    mBusinessSearchParams.categoryID = mBusinessCatIds;
      mBusinessSearchParams.sortType = 0;
    mBusinessSearchParams.where = mLocationName;
      return mBusinessSearchParams;
  }

    @Override
    protected void buildSubViews() {
        setTitle(getResources().getString(R.string.nearby_stores));
        mSearchCategoriesContainer = findViewById(R.id.search_categories_container);
        mSearchCategoriesContainer.setVisibility(View.VISIBLE);
        mSearchCategoryText = (TextView)findViewById(R.id.search_category_text);
        mSearchCategoryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_triangle, 0);
        mSearchCategoryText.setCompoundDrawablePadding(5);
        mSearchCategoryText.setOnClickListener(categoryTitleClickListener);
        mCatPickerBox = (PickerCategoryList)findViewById(R.id.search_results_categories_picker_box);
        mSliderContent = findViewById(R.id.content);
        mCatPickerBox.mListItemSelectedListener = this;

    }

  /**
   * Shows the picker below the category bar, or hides it if already shown. With the drawer open,
   * the top margin is content top plus drawer top plus bar bottom. With it closed, the picker sits
   * under the action bar and fills the drawer height minus the bar height.
   */
  protected void toggleCategoryPickerList() {

      if (mCatPickerBox != null) {
          if ( mCatPickerBox.getVisibility() == View.GONE) {
              RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mCatPickerBox.getLayoutParams();

              if (mDrawer.isOpened()) {
                  lp.topMargin = mSliderContent.getTop() + mDrawer.getTop() + mSearchCategoriesContainer.getBottom();
              }
              else {
                  lp.topMargin = icsActionBar.getHeight();
                  lp.height = mDrawer.getHeight() - mSearchCategoriesContainer.getHeight();
              }

              mCatPickerBox.setLayoutParams(lp);
              mCatPickerBox.displayPickList();
          }
          else {
              mCatPickerBox.setVisibility(View.GONE);
          }
      }

  }

    /**
     * The picker's margins were computed for the drawer state at the time it opened, so any drawer
     * open, close or scroll hides it.
     */
    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
        //if there's a open category picker, then hide it.
        if (mCatPickerBox != null && mCatPickerBox.getVisibility() == View.VISIBLE) {
            mCatPickerBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawerClosed() {
        super.onDrawerClosed();

        //if there's a open category picker, then hide it
        if (mCatPickerBox != null && mCatPickerBox.getVisibility() == View.VISIBLE) {
            mCatPickerBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStarted() {
        super.onScrollStarted();

        //if there's a open category picker, then hide it
        if (mCatPickerBox != null && mCatPickerBox.getVisibility() == View.VISIBLE) {
            mCatPickerBox.setVisibility(View.GONE);
        }
    }

    public void onItemSelected(BusinessCategory category) {
      // Picking the current category again does nothing.
      if (!TextUtils.equals(mBusinessCatIds, category.id)) {

          GalvanorUtil.getAnalytics().trackEvent("category", "select", category.name);

          //clear markers on map and reset map
          mMapFragment.clearMap();

          //check if it is a special category that we want to handle differently
          if(BusinessCategoryUtil.shouldPerformKeywordSearchFor(category)) {

              // Special categories leave mBusinessCatIds unchanged. They open a separate keyword
              // business search at the current coordinates and place name, after this map has
              // already been cleared.
              double lat = getSearchParams().latitude;
              double lon = getSearchParams().longitude;
              String where = mLocationName;

              int locationType = 0;
              String keyword = BusinessCategoryUtil.getKeywordSearchTermFor(category);

              performKeywordSearch(lat, lon, where, locationType, keyword);

          }
          else { //regular nearby business search
              mBusinessCatIds = category.id;
              // Results are reset before fetching so the new category's list starts empty. The
              // fetch then requests mDataPage as it stands after the reset.
              resetResults();

              UsageMonitor.registerUsage(getApplicationContext(), "bs_cat");

              getData(mDataPage);
          }

    }
  }

    private void performKeywordSearch(double lat, double lon, String where, int locationType, String keyword) {

        //launch a keyword business search; invalid input is logged
        try {

            GeoLocation geoLoc = new GeoLocation(lat, lon);
            Intent sr = BusinessSearchResults.CreateBusinessSearchResultsIntent(this
                                                     ,keyword
                                                     ,0
                                                     ,geoLoc
                                                     ,where
                                                     ,locationType);

            // Usage is registered only once the intent was built without a validation error.
            UsageMonitor.registerUsage(getApplicationContext(), "bs_nr_mm");
            startActivity(sr);
        }
        catch (InputValidationException e) {
            WPLog.e(this.getClass().getSimpleName(), "", e);
        }


    }

    @Override
  protected String getListSiteId() {
    return "48658";
  }

  @Override
  protected String getMapSiteId() {
    return "48658";
  }

    @Override
    protected SearchResultDetailsBase.DetailsListingType getDetailsResultType() {
        return SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_NEARBY_BUSINESSES;
    }

    @Override
  public void onResume() {
    super.onResume();
 
  }

    @Override
    public String getGaScreenName() {
        return "biz.serp.category";
    }
}
