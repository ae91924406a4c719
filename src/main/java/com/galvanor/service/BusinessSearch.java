/*
 * Builds query maps for business searches, their later pages and listing details, turns each into
 * a request URL through sendRequest, and reads the JSON reply in processResults. Search and paging
 * replies go to mSearchListener, and details replies go to mDetailsListener. Each public call
 * overwrites the listener for its kind, so a reply reaches whichever listener of that kind was set
 * last. Failed, unreadable or empty replies are routed by request type through notifyFailure. The
 * constructor registers the security key list before any request can be built.
 */
package com.galvanor.service;

import android.text.TextUtils;

import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.BusinessSearchResult;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.Result;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Business searches against the REST API: a search by keyword, category or chain near a place or
 * a point, its further pages (by the search id the first page returned), and business details.
 */
public class BusinessSearch extends ServiceBase {
  /**
   * processResults and notifyFailure compare the requestType they receive against these values to
   * choose the parsing path and the listener.
   */
  private static final int REQUEST_TYPE_BUSINESS_SEARCH = 120;
  private static final int REQUEST_TYPE_MORE_RESULTS = 121;
  private static final int REQUEST_TYPE_BUSINESS_DETAILS = 122;

  private static final String PATH_BUSINESS_SEARCH = "business/search";
  private static final String PATH_MORE_RESULTS = "business/search_more";
  private static final String PATH_BUSINESS_DETAILS = "business/details";

  private static final String KEY_WHAT = "what";
  private static final String KEY_CATEGORY_ID = "category_id";
  private static final String KEY_CHAIN_ID = "chain_id";
  private static final String KEY_DISTANCE = "distance";
  private static final String KEY_SORT = "sort";
  private static final String KEY_SEARCH_ID = "search_id";
  private static final String KEY_LISTING_ID = "listing_id";

  /** The results screen pages by 20 listings. */
  private static final int PAGE_SIZE = 20;

  /**
   * ERROR_SERVER is used when a failed reply carries no code of its own or a details reply holds
   * no listing; ERROR_PARSE is used when the reply is not a JSON object or lacks a required field.
   */
  private static final int ERROR_SERVER = 2;
  private static final int ERROR_PARSE = 3;
  /** Refinement type handed over with location suggestions: the place was ambiguous. */
  private static final int REFINEMENT_LOCATION = 4;

  /**
   * What a business search asks for. Coordinates count only when they are not both 0 (and not
   * NaN). sortType: 0 best match, 1 name, 2 distance.
   */
  public static class BusinessSearchParams {
    /**
     * Null and empty text fields are both left out of the query, since TextUtils.isEmpty covers
     * both.
     */
    public String searchKey;
    public String where;
    public String chainId;
    /** One category id or several separated by commas. */
    public String categoryID;
    /** Search radius in miles, as text. */
    public String distance;
    /**
     * Always sent, so an untouched params object asks for sort 0.
     */
    public int sortType;
    /**
     * A value of 0 for both coordinates, the default of an unset double, means no point; see
     * hasCoordinates.
     */
    public double latitude;
    public double longitude;
  }

  /**
   * Set by businessSearch and getMoreBusinessSearchResults; receives search and paging results,
   * refinement requests and their failures.
   */
  private SearchListener<BusinessSearchResult> mSearchListener;
  /**
   * Set only by getBusinessDetails; receives only details replies and details failures.
   */
  private SearchListener<BusinessListing> mDetailsListener;

  public BusinessSearch(SearchConfig config) {
    super(config);
    // Registers the security keys before any URL can be built, since a search may be started right
    // after construction.
    addSecurityKeys();
  }

  public void businessSearch(SearchListener<BusinessSearchResult> listener, BusinessSearchParams searchParams) {
    mSearchListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    if (!TextUtils.isEmpty(searchParams.searchKey)) {
      params.put(KEY_WHAT, searchParams.searchKey);
    }
    if (!TextUtils.isEmpty(searchParams.where)) {
      params.put(KEY_WHERE, searchParams.where);
    }
    if (!TextUtils.isEmpty(searchParams.chainId)) {
      params.put(KEY_CHAIN_ID, searchParams.chainId);
    }
    if (!TextUtils.isEmpty(searchParams.categoryID)) {
      params.put(KEY_CATEGORY_ID, searchParams.categoryID);
    }
    if (!TextUtils.isEmpty(searchParams.distance)) {
      params.put(KEY_DISTANCE, searchParams.distance);
    }
    // A point is sent only if hasCoordinates accepts it, so latitude 0 together with longitude 0
    // is treated as unset.
    if (hasCoordinates(searchParams.latitude, searchParams.longitude)) {
      params.put(KEY_LATITUDE, Double.toString(searchParams.latitude));
      params.put(KEY_LONGITUDE, Double.toString(searchParams.longitude));
    }
    params.put(KEY_SORT, Integer.toString(searchParams.sortType));
    // This method always asks for page 1 with the fixed size of 20.
    params.put(KEY_PAGE, "1");
    params.put(KEY_PAGE_SIZE, Integer.toString(PAGE_SIZE));
    sendRequest(PATH_BUSINESS_SEARCH, params, REQUEST_TYPE_BUSINESS_SEARCH);
  }

  public void getMoreBusinessSearchResults(SearchListener<BusinessSearchResult> listener, String searchID, int page) {
    mSearchListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    // A null search id is sent as an empty value rather than left out. Pages below 1 are clamped,
    // so page 0 or -3 requests page 1.
    params.put(KEY_SEARCH_ID, searchID == null ? "" : searchID);
    params.put(KEY_PAGE, Integer.toString(page < 1 ? 1 : page));
    params.put(KEY_PAGE_SIZE, Integer.toString(PAGE_SIZE));
    sendRequest(PATH_MORE_RESULTS, params, REQUEST_TYPE_MORE_RESULTS);
  }

  /**
   * The coordinates, when given, let the server fill in the listing's distance from them.
   */
  public void getBusinessDetails(SearchListener<BusinessListing> listener, String listingId, Double latitude, Double longitude) {
    mDetailsListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put(KEY_LISTING_ID, listingId == null ? "" : listingId);
    // The null checks must come first: hasCoordinates takes primitives, and unboxing a null Double
    // would throw NullPointerException.
    if (latitude != null && longitude != null && hasCoordinates(latitude, longitude)) {
      params.put(KEY_LATITUDE, Double.toString(latitude));
      params.put(KEY_LONGITUDE, Double.toString(longitude));
    }
    sendRequest(PATH_BUSINESS_DETAILS, params, REQUEST_TYPE_BUSINESS_DETAILS);
  }

  private static boolean hasCoordinates(double latitude, double longitude) {
    // Rejects NaN in either coordinate and the exact point (0, 0). A point with only one zero,
    // such as (0, 12.5), still counts.
    return !Double.isNaN(latitude) && !Double.isNaN(longitude) && (latitude != 0 || longitude != 0);
  }

  private void sendRequest(String path, HashMap<String, String> params, int requestType) {
    String url;
    try {
      // An IllegalArgumentException while building the URL is reported with code 10 to the
      // listener chosen by notifyFailure, and no request is sent.
      url = createUrl(path, addCommonParams(params));
    } catch (IllegalArgumentException e) {
      notifyFailure(requestType, 10, e);
      return;
    }
    makeRequest(url, requestType);
  }

  // The list of mandatory parameters that must be passed into createUrl().
  private void addSecurityKeys() {
    ArrayList<String> keys = new ArrayList<String>();
    keys.add(KEY_CLIENT_ID);
    keys.add(KEY_DEVICE_ID);
    keys.add(KEY_NONCE);
    keys.add(KEY_API_VERSION);
    setSecurityKeys(keys);
  }

  @Override
  protected boolean processResults(String results, int requestType, boolean fromCache) {
    JSONObject object;
    try {
      // A top-level value that is not a JSON object throws ClassCastException, which is reported
      // as ERROR_PARSE just like a JSONException.
      object = (JSONObject) new JSONTokener(results).nextValue();
      JSONObject result = object.getJSONObject("result");
      // Any type other than "success", including a missing one, is a failure. The server's code
      // and message are passed on when present; otherwise ERROR_SERVER and a default text are
      // used.
      if (!"success".equals(result.optString("type"))) {
        notifyFailure(requestType, result.optInt("code", ERROR_SERVER), new Exception(result.optString("message", "The search failed.")));
        return false;
      }

      // A details reply is read as the listings array under response. A missing or empty array
      // becomes a not-found failure, and an entry that is not an object throws JSONException,
      // which ends as ERROR_PARSE.
      if (requestType == REQUEST_TYPE_BUSINESS_DETAILS) {
        ArrayList<BusinessListing> listings = new ArrayList<BusinessListing>();
        JSONArray listingsArray = object.getJSONObject("response").optJSONArray("listings");
        if (listingsArray != null) {
          for (int i = 0; i < listingsArray.length(); i++) {
            BusinessListing listing = new BusinessListing();
            listing.fromJSON(listingsArray.getJSONObject(i));
            listings.add(listing);
          }
        }
        if (listings.isEmpty()) {
          notifyFailure(requestType, ERROR_SERVER, new Exception("The listing was not found."));
          return false;
        }
        if (mDetailsListener != null) {
          // The whole list is handed over, so the listener receives every listing in the array,
          // not just the first.
          mDetailsListener.searchSucceeded(listings);
        }
        return true;
      }

      BusinessSearchResult searchResult = new BusinessSearchResult();
      // Search and paging replies share this path and are parsed from the whole reply object, not
      // only from response.
      searchResult.fromJSON(object);

      // An ambiguous place comes back as location suggestions with no listings.
      boolean noListings = (searchResult.listings == null || searchResult.listings.length == 0)
              && (searchResult.premiumListings == null || searchResult.premiumListings.length == 0);
      // Suggestions are used only when both the regular and the premium arrays are null or empty.
      // A reply with even one listing of either kind goes to searchSucceeded, and its suggestions
      // stay inside the result handed over.
      if (noListings && searchResult.locationSuggestions != null && searchResult.locationSuggestions.length > 0) {
        ArrayList<Result> locations = new ArrayList<Result>(searchResult.locationSuggestions.length);
        for (Location location : searchResult.locationSuggestions) {
          locations.add(location);
        }
        if (mSearchListener != null) {
          mSearchListener.searchRequiresRefinement(locations, REFINEMENT_LOCATION);
        }
        // Every failure path returns false. True is returned only after results have been handed
        // over, or when there was no listener to take them.
        return false;
      }

      ArrayList<BusinessSearchResult> searchResults = new ArrayList<BusinessSearchResult>(1);
      searchResults.add(searchResult);
      if (mSearchListener != null) {
        mSearchListener.searchSucceeded(searchResults);
      }
      return true;
    } catch (JSONException e) {
      notifyFailure(requestType, ERROR_PARSE, e);
      return false;
    } catch (ClassCastException e) {
      notifyFailure(requestType, ERROR_PARSE, e);
      return false;
    }
  }

  @Override
  protected void notifyFailure(int requestType, int errorCode, Exception exception) {
    // Details failures go only to mDetailsListener; every other request type, including an unknown
    // one, goes to mSearchListener.
    if (requestType == REQUEST_TYPE_BUSINESS_DETAILS) {
      if (mDetailsListener != null) {
        mDetailsListener.searchFailed(errorCode, exception);
      }
    } else if (mSearchListener != null) {
      mSearchListener.searchFailed(errorCode, exception);
    }
  }
}
