/*
 * Shows a paged list of business search results. The static factories build the launching Intent,
 * and onCreate reads it into mBusinessSearchParams and requests page 1. getSearchParams turns
 * those stored fields into a fresh request whose location source depends on the chain id, the
 * location type and the search key type. Results arrive through the SearchListener callbacks and
 * are posted to the activity's handler, where copyResults appends them to mListings and the
 * adapter redraws; the adapter asks for the next page when the last row is drawn and more results
 * remain. mSearchID stays null until the first success, and resetResults clears it so a map
 * re-search starts over.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.activity.LocationPicker;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.search.details.BusinessListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.view.BusinessSearchResultItemViewHelper;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.BusinessSearch;
import com.galvanor.service.EventReporter;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.BusinessSearchResult;
import com.galvanor.service.data.GeoLocation;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessSearchResults extends SearchResultsBase implements SearchListener<BusinessSearchResult> {

   /**
    * Page number last requested; onCreate and resetResults set it to 1, and the adapter
    * pre-increments it before each request for more results.
    */
   protected int mDataPage;
   private ListAdapter mListAdapter;
   /**
    * Premium listings of each page followed by its regular listings, appended page after page;
    * null until the first copyResults, which getNumberOfAvailableSearchResults counts as zero
    * rows.
    */
   protected ArrayList<BusinessListing> mListings;

   // internal processing
   protected BusinessSearch.BusinessSearchParams mBusinessSearchParams;
   /**
    * One of the SEARCH_KEY_TYPE_ constants, defaulting to user-entered when the intent has none;
    * it picks the sort order and whether the device location is used.
    */
   private int mSearchKeyType;
   /**
    * One of the LOCATION_TYPE_ constants; searchAgainAtLocation switches it to the map-search
    * value.
    */
   private int mLocationType;
   /**
    * Search id from the first successful page; null means no page has succeeded yet, and later
    * pages are requested with it.
    */
   protected String mSearchID;
   protected String mLocationName;
   /**
    * Passed to every row's view helper; onCreate sets it and getSearchParams reassigns it for each
    * search without a chain id, according to where the coordinates come from.
    */
   private int mDistanceDisplayPolicy;
   /**
    * Latest response, kept so getCustomAdParams can read its provider categories after the
    * callback returns.
    */
   private BusinessSearchResult result;

   protected BusinessSearch mBusinessSearch;

   protected SearchConfig mSearchConfig;

   /**
    * Attribution footer currently attached to the list, kept so it can be removed before another
    * is added.
    */
   private View mAttributionFooter;

   // maximum age of the last known device location used for location aware business searches
   private static final int BUSINESS_SEARCH_LOCATION_THRESHOLD = 1440;

   /**
    * Extra names are shared by the factories and populateSearchParams, so both sides read and
    * write the same keys.
    */
   private static final String EXTRA_SEARCH_KEY_TYPE = "SearckKeyType";
   private static final String EXTRA_LOCATION_TYPE = "LocationType";
   private static final String EXTRA_BUSINESS_CHAIN_ID = "business_chain_id";

   /**
    * Searches that are initiated with the intent to fetch results at searchKey and specified location
    */
   public static final int SEARCH_KEY_TYPE_USER_ENTERED = 0;
   /**
    * Search that is initiated with an intent to search for Business Categories
    */
   public static final int SEARCH_KEY_TYPE_BUSINESS_CATEGORY = 1;
   /**
    * Searches that are initiated with an intent to search for business which has name specified at searchKey
    */
   public static final int SEARCH_KEY_TYPE_BUSINESS_NAME = 2;

   /**
    * Searches that are initiated with location specified in the Intent itself
    */
   public static final int LOCATION_TYPE_USER_ENTERED = 0;
   /**
    * Searches that are initiated with a location that is determined from location services / gps
    */
   public static final int LOCATION_TYPE_GPS = 1;
   /**
    * Searches that are initiated with an user selected word from autosuggest
    */
   public static final int LOCATION_TYPE_AUTOSUGGEST = 2;
   /**
    * Searches that are initiated with latitude / longitude specified in intent determined by the center of the map
    */
   public static final int LOCATION_TYPE_FROM_MAP_SEARCH = 3;

   /**
    * Rejects an empty search key, and rejects a request that has neither a where string nor a
    * GeoLocation; either one alone passes. Coordinates are written only when loc is given, so
    * otherwise populateSearchParams sees its NaN defaults.
    */
   public static Intent CreateBusinessSearchResultsIntent(Context context, String searchKey, int searchKeyType,
                                                          GeoLocation loc,
                                                          String where, int locationType)
           throws InputValidationException {

      if (TextUtils.isEmpty(searchKey))
         throw new InputValidationException(R.string.error_msg_invalid_business_name_or_category,
                                            "searchKey was null or empty");
      if (TextUtils.isEmpty(where) && loc == null)
         throw new InputValidationException(R.string.error_msg_invalid_location, "where was null or empty");
      Intent intent = new Intent(context, BusinessSearchResults.class);
      intent.putExtra("com.galvanor.ui.intent.SEARCH_KEY", searchKey);
      intent.putExtra("com.galvanor.ui.intent.WHERE_KEY", where);
      if (loc != null) {
         intent.putExtra("com.galvanor.ui.intent.LATITUDE_KEY", loc.latitude);
         intent.putExtra("com.galvanor.ui.intent.LONGITUDE_KEY", loc.longitude);
      }
      intent.putExtra(EXTRA_SEARCH_KEY_TYPE, searchKeyType);
      intent.putExtra(EXTRA_LOCATION_TYPE, locationType);
      return intent;
   }

   /**
    * Always uses the category key type and the GPS location type. The base factory validates
    * first, so an empty search key is reported before an empty chain id.
    */
   public static Intent CreateBusinessSearchResultsIntent(Context context, String searchKey, GeoLocation loc,
                                                          String where, String chainId) throws InputValidationException {
      Intent intent = CreateBusinessSearchResultsIntent(context, searchKey,
                                                        SEARCH_KEY_TYPE_BUSINESS_CATEGORY, loc,
                                                        where, LOCATION_TYPE_GPS);
      if (TextUtils.isEmpty(chainId))
         throw new InputValidationException(R.string.error_insufficient_parameters, "category id was null or empty");
      intent.putExtra(EXTRA_BUSINESS_CHAIN_ID, chainId);
      return intent;

   }

   public BusinessSearchResults() {
      enableDetailsLauncher = true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      UsageMonitor.registerUsage(getApplicationContext(), "sv_bs");
      mSearchConfig = AppConfigUtil.getSearchConfig(getApplicationContext());
      Intent intent = getIntent();
      // The search object and the params must exist before populateSearchParams writes into them
      // and before getData issues the first request.
      mBusinessSearch = new BusinessSearch(mSearchConfig);
      mBusinessSearchParams = new BusinessSearch.BusinessSearchParams();
      populateSearchParams(intent);

      mDataPage = 1;
      // Starting value; getSearchParams overwrites it for every search without a chain id.
      mDistanceDisplayPolicy = 2;
      getData(mDataPage);
   }

   protected void populateSearchParams(Intent intent) {
      mSearchKeyType = intent.getIntExtra(EXTRA_SEARCH_KEY_TYPE, SEARCH_KEY_TYPE_USER_ENTERED);
      mLocationType = intent.getIntExtra(EXTRA_LOCATION_TYPE, LOCATION_TYPE_USER_ENTERED);
      mBusinessSearchParams.searchKey = intent.getStringExtra("com.galvanor.ui.intent.SEARCH_KEY");
      mBusinessSearchParams.where = intent.getStringExtra("com.galvanor.ui.intent.WHERE_KEY");
      mBusinessSearchParams.sortType = 0;

      // NaN marks a missing extra; coordinates are copied only when both are present, so a lone
      // latitude is ignored.
      double latitude = intent.getDoubleExtra("com.galvanor.ui.intent.LATITUDE_KEY", Double.NaN);
      double longitude = intent.getDoubleExtra("com.galvanor.ui.intent.LONGITUDE_KEY", Double.NaN);

      if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
         mBusinessSearchParams.latitude = latitude;
         mBusinessSearchParams.longitude = longitude;
      }

      // Copied only when non-empty, because getSearchParams takes its chain branch whenever
      // chainId is non-empty.
      String chainId = intent.getStringExtra(EXTRA_BUSINESS_CHAIN_ID);
      if (!TextUtils.isEmpty(chainId))
         mBusinessSearchParams.chainId = chainId;
   }

   /**
    * Clearing mSearchID makes the next success count as a first search, so the total, the search
    * id and the footer are set again. Expects mListings to exist already.
    */
   protected void resetResults() {
      mDataPage = 1;
      mSearchID = null;
      mListings.clear();
      mPremiumListingCount = 0;
   }

   @Override
   protected void buildSubViews() {
      super.buildSubViews();
      setTitle(getResources().getString(R.string.hint_business_search));
   }

   public int getNumberOfAvailableSearchResults() {
      // Null-safe row count, used by the adapter for getCount and to decide when to page.
      return mListings != null ? mListings.size() : 0;
   }

   /**
    * Reopens the search input with the current search key; CLEAR_TOP drops the activities above an
    * existing instance of that screen.
    */
   public void headerSearchClicked() {
      Intent searchAgain = GalvanorSearchActivity
              .getSearchInputIntent(BusinessSearchResults.this, 1,
                                    mBusinessSearchParams.searchKey, null);
      searchAgain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(searchAgain);
   }

   public void cancelRequest() {
      // Null-guarded, so it can run before onCreate has created the search object.
      if (mBusinessSearch != null)
         mBusinessSearch.cancelCurrentRequest();
   }

   @Override
   protected String getListSiteId() {
      return "39874";
   }

   @Override
   protected String getMapSiteId() {
      return "39875";
   }

   @Override
   protected String getNoResultsSiteId() {
      return "39972";
   }

   private static final String ATLAS = "atlas";

   @Override
   protected HashMap<String, Object> getCustomAdParams(ListingBase listing) {
      HashMap<String, Object> customAdParams = new HashMap<String, Object>(4);
      if (result != null && result.providerCategories != null) {
         if (result.providerCategories.containsKey(ATLAS)) {
            String cid = result.providerCategories.get(ATLAS);
            // Only the part after the last dot is sent as the CATEGORY_ID parameter.
            if (!TextUtils.isEmpty(cid)) {
               // The category id is cut at its last dot: "food.pizza" has its dot at index 4 and
               // becomes "pizza", while "pizza" (index -1) and "food." (dot at the final position)
               // are sent unchanged.
               int index = cid.lastIndexOf(".");
               if (index > -1 && index < cid.length() - 1)
                  cid = cid.substring(index + 1);

               customAdParams.put("CATEGORY_ID", cid);
            }
         }
      }
      customAdParams.put("UNIQUE_ID", CommonUtils.sha1Hash(CommonUtils.getDeviceID(getApplicationContext())));
      // Keywords and location parameters are added only once the params exist.
      if (mBusinessSearchParams != null) {
         customAdParams.put("KEYWORDS", mBusinessSearchParams.searchKey);
         AppUtil.addCustomLocationParams(getApplicationContext(), customAdParams, mBusinessSearchParams.where);
      }
      // With no listing given, the first loaded listing is used, which is a premium listing
      // whenever the first page had any.
      BusinessListing listingToSend = (BusinessListing) listing;
      if (listingToSend == null && mListings != null && mListings.size() > 0)
         listingToSend = mListings.get(0);
      AppUtil.addDynamicListingParams(listingToSend, customAdParams);
      return customAdParams;
   }

   @Override
   protected void searchAgainAtLocation(LatLng latlng) {
      // A null position is ignored. Otherwise results and the where string are cleared, so
      // getSearchParams takes the map branch with the new coordinates, and page 1 is requested.
      if (latlng != null) {
         super.searchAgainAtLocation(latlng);
         // clear all the current values in the Business Search Params, as we are issuing a new search
         resetResults();
         mBusinessSearchParams.where = null;
         mLocationType = LOCATION_TYPE_FROM_MAP_SEARCH;
         mBusinessSearchParams.latitude = latlng.latitude;
         mBusinessSearchParams.longitude = latlng.longitude;
         getData(mDataPage);
      }
   }

   /**
    * Does nothing while a request is active, so a repeated paging trigger is dropped. Page 1 shows
    * the wait dialog and sends freshly built params; later pages reuse mSearchID without a dialog.
    */
   public void getData(int page) {
      if (!mBusinessSearch.requestActive()) {
         if (page == 1) {
            showWaitDialog();
            mBusinessSearch.businessSearch(BusinessSearchResults.this, getSearchParams());
         } else
            mBusinessSearch.getMoreBusinessSearchResults(BusinessSearchResults.this,
                                                         mSearchID, page);
      }
   }

   /**
    * Builds a new params object each call. With a chain id, only the key, the chain id and the
    * stored coordinates are sent, with no where string and no sort type. Otherwise GPS and map
    * searches send the stored coordinates, name and category searches send the device's last known
    * location within the threshold plus the where string, and all other searches send the where
    * string alone.
    */
   protected BusinessSearch.BusinessSearchParams getSearchParams() {
      BusinessSearch.BusinessSearchParams params = new BusinessSearch.BusinessSearchParams();
      params.searchKey = mBusinessSearchParams.searchKey;

      if (!TextUtils.isEmpty(mBusinessSearchParams.chainId)) {
         params.chainId = mBusinessSearchParams.chainId;
         params.latitude = mBusinessSearchParams.latitude;
         params.longitude = mBusinessSearchParams.longitude;
      } else {
         if (mLocationType == LOCATION_TYPE_GPS) {
            params.latitude = mBusinessSearchParams.latitude;
            params.longitude = mBusinessSearchParams.longitude;
            mDistanceDisplayPolicy = 1;
         } else if (mLocationType == LOCATION_TYPE_FROM_MAP_SEARCH) {
            params.latitude = mBusinessSearchParams.latitude;
            params.longitude = mBusinessSearchParams.longitude;
            mDistanceDisplayPolicy = 2;
         } else if (mSearchKeyType == SEARCH_KEY_TYPE_BUSINESS_NAME || mSearchKeyType == SEARCH_KEY_TYPE_BUSINESS_CATEGORY) {
            // if searching for a business name or category then use the last known location of the device
            // to get location aware results
            Location currentLoc = new LocationHelper(getApplicationContext()).getLastKnownLocation(BUSINESS_SEARCH_LOCATION_THRESHOLD);
            // With no recent device location the coordinates stay at the new params' defaults, and
            // the search relies on the where string.
            if (currentLoc != null) {
               params.latitude = currentLoc.getLatitude();
               params.longitude = currentLoc.getLongitude();
            }
            params.where = mBusinessSearchParams.where;
            mDistanceDisplayPolicy = 2;
         } else {
            params.where = mBusinessSearchParams.where;
            mDistanceDisplayPolicy = 0;
         }

         // Runs for every non-chain branch, including GPS and map searches; for a user-entered key
         // the sort type keeps the new params' default.
         if (mSearchKeyType == SEARCH_KEY_TYPE_BUSINESS_NAME)
            params.sortType = 2;
         else if (mSearchKeyType == SEARCH_KEY_TYPE_BUSINESS_CATEGORY)
            params.sortType = 0;

      }
      return params;
   }

   /**
    * Reports the click, opens the details screen with ad parameters for this listing, then stores
    * the display name as a suggestion when caching is enabled and the name is not stored already.
    */
   public void launchDetailsForListing(ListingBase listing, int position) {
      UsageMonitor.registerUsage(getApplicationContext(), "pv_fb");
      EventReporter.getInstance(mSearchConfig).reportEvent("click", (BusinessListing) listing);
      Intent intent = BusinessListingDetails.CreateBusinessListingDetailsIntent(getApplicationContext(),
                                                                                getDetailsResultType(),
                                                                                (BusinessListing) listing,
                                                                                false, getCustomAdParams(listing));
      startActivity(intent);
      AppPreferenceUtil prefUtil = AppPreferenceUtil.getInstance(getApplicationContext());
      if (prefUtil.getCacheSearchTermsEnabled() && !BusinessSuggestion.isSuggestionExisted(this, listing.displayName)) {
         BusinessSuggestion.addBusinessSuggestion(this, listing.displayName);
      }
   }

   protected SearchResultDetailsBase.DetailsListingType getDetailsResultType() {
      return SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_BUSINESS_SEARCH;
   }

   /**
    * Appends rather than replaces. For example, a page with 2 premium and 10 regular listings adds
    * 12 rows, the first 2 premium; mPremiumListingCount changes only when a page has premium
    * listings. It notifies the adapter, so it runs from the posted runnable.
    */
   private void copyResults(BusinessSearchResult result) {
      if (mListings == null)
         mListings = new ArrayList<BusinessListing>();
      if (result.premiumListings != null && result.premiumListings.length > 0) {
         for (BusinessListing bl : result.premiumListings)
            mListings.add(bl);

         mPremiumListingCount = result.premiumListings.length;
      }
      if (result.listings != null && result.listings.length > 0) {
         for (BusinessListing bl : result.listings)
            mListings.add(bl);
      }
      ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
   }

   public ListAdapter getListAdapter() {
      // Created lazily once and reused for the life of the activity.
      if (mListAdapter == null)
         mListAdapter = new BusinessSearchResultsAdapter();
      return mListAdapter;
   }

   private class BusinessSearchResultsAdapter extends BaseAdapter {

      public int getCount() {
         return getNumberOfAvailableSearchResults();
      }

      public Object getItem(int location) {
         return getItem(location, false);
      }

      /**
       * Paging happens only for view requests: with 20 of 45 results loaded, drawing position 19
       * while the list is visible and idle moves mDataPage to 2 and requests page 2. The public
       * getItem passes false, so getListingAt never triggers a fetch.
       */
      private Object getItem(int location, boolean fromView) {
         if (fromView && location == getNumberOfAvailableSearchResults() - 1
                 && isListVisible() && getNumberOfAvailableSearchResults() < getTotalNumberOfSearchResults()
                 && !mBusinessSearch.requestActive()) {
            getData(++mDataPage);
         }
         return mListings != null ? mListings.get(location) : null;
      }

      public long getItemId(int position) {
         // Every row reports id 0.
         return 0;
      }

      public int getViewTypeCount() {
         return 1;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         // A new helper is built for each row and receives convertView, along with the premium
         // count and the distance policy current at draw time.
         View view = new BusinessSearchResultItemViewHelper(getApplicationContext(),
                                                            mPremiumListingCount,
                                                            (ListingBase) getItem(position, true),
                                                            mDistanceDisplayPolicy,
                                                            this, mSearchConfig).
                 getView(position, convertView, parent);
         return view;
      }

   }

   public ListingBase getListingAt(int position) {
      ListAdapter listAdapter = getListAdapter();
      // Reads through the adapter's public getItem, so looking up a listing never loads another
      // page.
      return (ListingBase) listAdapter.getItem(position);
   }

   public boolean isListingPremium(ListingBase listing) {
      // Casts without a check, so the listing must be a BusinessListing.
      BusinessListing bl = (BusinessListing) listing;
      return bl.isPremium;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A result from the location picker carries a chosen location. Where becomes "city, state"
      // and the current page is requested again. Any other result code closes this screen.
      if (requestCode == LocationPicker.ACTIVITY_REQUEST_CODE) {
         if (resultCode == RESULT_OK) {
            // This is the service data Location with city and state, not the
            // android.location.Location imported above.
            com.galvanor.service.data.Location loc = data.getParcelableExtra("com.galvanor.search.ChosenLocation");
            // The where string becomes "city, state", and the page currently in mDataPage is
            // requested again.
            mBusinessSearchParams.where = loc.city + ", " + loc.state;
            getData(mDataPage);
         } else {
            this.finish();
         }
      }
   }

   /**
    * Removes any earlier footer first, so at most one is attached. A new footer is added only when
    * the first premium listing carries a non-empty attribution, and it is not selectable.
    */
   private void updateAttrubutionFooter(BusinessSearchResult result) {
      // check for any previous footers and update accordingly
      if (mAttributionFooter != null) {
         getListView().removeFooterView(mAttributionFooter);
         mAttributionFooter = null;
      }
      // if the server responds with a valid attribution string and
      // the result is a premuim result we are showing attribution view
      if (result.premiumListings != null && result.premiumListings.length > 0) {
         BusinessListing listing = result.premiumListings[0];
         if (!TextUtils.isEmpty(listing.attribution)) {
            // build the view and add it to the list view.
            mAttributionFooter = getLayoutInflater().inflate(R.layout.attribution_footer, null, false);
            TextView attribution = (TextView) mAttributionFooter.findViewById(R.id.attribution);
            attribution.setText(listing.attribution);
            getListView().addFooterView(mAttributionFooter, null, false);
         }
      }
   }

   /**
    * Posted to the handler so the dialog and views are changed there; the result count is reported
    * as zero along with the status code and exception.
    */
   public void searchFailed(final int statusCode, final Exception exception) {
      getHandler().post(new Runnable() {
         public void run() {
            cancelWaitDialog();
            updateSearchResults(0, mBusinessSearchParams.searchKey,
                                mBusinessSearchParams.where, statusCode, exception);
         }
      });
   }

   public void searchSucceeded(ArrayList<BusinessSearchResult> searchResults) {
      // Captured before posting, because the runnable assigns mSearchID and would otherwise always
      // see a later search.
      final boolean firstSearch = mSearchID == null ? true : false;
      // Only the first element of the list is used.
      result = searchResults.get(0);
      getHandler().post(new Runnable() {
         public void run() {
            copyResults(result);
            // The count is cumulative after the append: if exactly one listing exists and the
            // search did not start from the map, its details open directly and this screen
            // finishes.
            if (getNumberOfAvailableSearchResults() == 1 && !searchInitiatedFromMap) {
               cancelWaitDialog(false);
               // launch details page for single listing result
               launchDetailsForListing(getListingAt(0), 0);
               finish(); // remove this activity from the stack
            } else {
               cancelWaitDialog();
               // Only the first successful page sets the total, the search id and the footer;
               // later pages just refresh the header and view.
               if (mSearchID == null) {
                  setTotalNumberOfSearchResults(result.totalNumberOfResults);
                  mSearchID = result.searchID;
                  updateAttrubutionFooter(result);
               }
               updateSearchResults(getTotalNumberOfSearchResults(),
                                   mBusinessSearchParams.searchKey, mBusinessSearchParams.where, 0, null);
               setupResultsHeader();
               updateView(firstSearch);
               // Category usage is recorded only when the response names a dominant category and
               // the search key is not exactly "Popular".
               if (result.dominantCategory != null && !isPopularSearch()) {
                  CategoryTracker.getInstance().registerCategoryUsage(BusinessSearchResults.this, result.dominantCategory.id);
               }
            }
         }
      });
   }

   @Override
   protected void setupResultsHeader() {
      // Uses the stored params, so after a map search the header gets a null where string and the
      // map-center coordinates.
      mResultsHeader.setupResults(mBusinessSearchParams.searchKey, mBusinessSearchParams.where,
                                  mBusinessSearchParams.latitude, mBusinessSearchParams.longitude,
                                  getDetailsResultType(), getTotalNumberOfSearchResults(),
                                  mInitiatedFromNearbyFragment);
   }

   private boolean isPopularSearch()
   {
      // Case-sensitive match against the exact key "Popular"; a null key or null params give
      // false.
      return mBusinessSearchParams != null && mBusinessSearchParams.searchKey != null && mBusinessSearchParams.searchKey.equals("Popular");
   }

   @Override
   public String getGaScreenName() {
      return "biz.serp";
   }

}
