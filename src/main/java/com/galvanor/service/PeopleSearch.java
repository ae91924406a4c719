/*
 * Builds query maps for people searches, address and phone lookups, nearby searches and listing
 * details. sendRequest sends them as REST requests, and processResults parses each reply for
 * mSearchListener or, for details, mDetailsListener. Reading and submitting comments bypass REST:
 * they call the Thrift client on a new thread, or on the caller's thread when the config allows
 * it. Those calls report straight to the listener passed in, so their results never touch the
 * shared listener fields. Every listing search fixes the page size at 20 and raises the page to at
 * least 1.
 */
package com.galvanor.service;

import android.os.Looper;

import com.galvanor.connection.WPRequest;
import com.galvanor.mobile.toolserver.AuthorizationContext;
import com.galvanor.mobile.toolserver.Comment;
import com.galvanor.mobile.toolserver.PhoneMetadata;
import com.galvanor.mobile.toolserver.ToolserverService;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.ReputationComment;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * People searches against the REST API: by name and place, by address, by phone number and near a
 * point, listing details, and the comments on a number through the Thrift service.
 */
public class PeopleSearch extends ServiceBase {
  private static final String TAG = "PeopleSearch";

  /**
   * processResults and notifyFailure single out only the details type; the four search types share
   * one parsing path.
   */
  private static final int REQUEST_TYPE_PEOPLE_SEARCH = 100;
  private static final int REQUEST_TYPE_REVERSE_ADDRESS = 101;
  private static final int REQUEST_TYPE_REVERSE_PHONE = 102;
  private static final int REQUEST_TYPE_NEARBY_PEOPLE = 103;
  private static final int REQUEST_TYPE_LISTING_DETAILS = 104;

  private static final String PATH_PEOPLE_SEARCH = "people/search";
  private static final String PATH_REVERSE_ADDRESS = "people/reverse_address";
  private static final String PATH_REVERSE_PHONE = "people/reverse_phone";
  private static final String PATH_NEARBY_PEOPLE = "people/nearby";
  private static final String PATH_LISTING_DETAILS = "people/listing";

  private static final String KEY_NAME = "name";
  private static final String KEY_STREET = "street";
  private static final String KEY_PHONE = "phone";
  private static final String KEY_LISTING_ID = "listing_id";

  /** The results screens page by 20 listings. */
  private static final int PAGE_SIZE = 20;

  /** Error code for a reply the server marked as failed without giving a code of its own. */
  private static final int ERROR_SERVER = 2;
  /** Error code for a reply that could not be read. */
  private static final int ERROR_PARSE = 3;
  /** Error code for a missing or invalid phone number. */
  private static final int ERROR_INVALID_PHONE = 11;
  /** Refinement type handed over with location suggestions: the place was ambiguous. */
  private static final int REFINEMENT_LOCATION = 4;

  /**
   * Overwritten by each of the four searches, so a reply goes to the search listener set last.
   */
  private SearchListener<SearchResult> mSearchListener;
  /**
   * Set only by getListingDetails; receives details results and details failures.
   */
  private SearchListener<Listing> mDetailsListener;

  public PeopleSearch(SearchConfig config) {
    super(config);
    // Registers the security keys before any request URL can be built.
    addSecurityKeys();
  }

  public void peopleSearch(SearchListener<SearchResult> listener, String name, String where, int page) {
    mSearchListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    // The name is always sent, as an empty value when null. A null where is left out, but an empty
    // where is still sent.
    params.put(KEY_NAME, name == null ? "" : name);
    if (where != null) {
      params.put(KEY_WHERE, where);
    }
    addPageParams(params, page);
    sendRequest(PATH_PEOPLE_SEARCH, params, REQUEST_TYPE_PEOPLE_SEARCH);
  }

  public void reverseAddress(SearchListener<SearchResult> listener, String street, String where, int page) {
    mSearchListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    // Same handling as peopleSearch: the street is always sent, and where only when it is
    // non-null.
    params.put(KEY_STREET, street == null ? "" : street);
    if (where != null) {
      params.put(KEY_WHERE, where);
    }
    addPageParams(params, page);
    sendRequest(PATH_REVERSE_ADDRESS, params, REQUEST_TYPE_REVERSE_ADDRESS);
  }

  public void reversePhoneLookup(SearchListener<SearchResult> listener, String phone, int page) {
    mSearchListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    // A null phone goes out as an empty value; only the Thrift calls check for a missing number
    // themselves.
    params.put(KEY_PHONE, phone == null ? "" : phone);
    addPageParams(params, page);
    sendRequest(PATH_REVERSE_PHONE, params, REQUEST_TYPE_REVERSE_PHONE);
  }

  public void findNearbyPeople(SearchListener<SearchResult> listener, Double latitude, Double longitude, double radius, int page) {
    mSearchListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    // The point is sent only when both values are given. Unlike business search, (0, 0) and NaN
    // are passed through unchanged.
    if (latitude != null && longitude != null) {
      params.put(KEY_LATITUDE, Double.toString(latitude));
      params.put(KEY_LONGITUDE, Double.toString(longitude));
    }
    // The radius is always sent as Double.toString text; for example, 2.5 becomes "2.5".
    params.put(KEY_RADIUS, Double.toString(radius));
    addPageParams(params, page);
    sendRequest(PATH_NEARBY_PEOPLE, params, REQUEST_TYPE_NEARBY_PEOPLE);
  }

  public void getListingDetails(SearchListener<Listing> listener, String listingId) {
    mDetailsListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    params.put(KEY_LISTING_ID, listingId == null ? "" : listingId);
    sendRequest(PATH_LISTING_DETAILS, params, REQUEST_TYPE_LISTING_DETAILS);
  }

  /**
   * Fetches the reputation and comments of a number from the Thrift service. The options carry
   * the comment page ("cm_page", "cm_page_size") or a plain limit ("comment_limit").
   */
  public void getComment(final SearchListener<PhoneMetadata> listener, final String phone, final Hashtable<String, String> options) {
    // Checked on the calling thread, so this failure is reported before any thread starts. The
    // listener must be non-null, as it is called with no check.
    if (phone == null) {
      listener.searchFailed(ERROR_INVALID_PHONE, new IllegalArgumentException("No phone number."));
      return;
    }
    runThriftCall(new Runnable() {
      public void run() {
        try {
          // The options are copied into a HashMap for the client call; a null options table sends
          // an empty map.
          HashMap<String, String> thriftOptions = new HashMap<String, String>();
          if (options != null) {
            thriftOptions.putAll(options);
          }
          ToolserverService.Client client = getThriftClient();
          // Auth parameters are built for each call from the method name and the phone number.
          AuthorizationContext authContext = getThriftAuthContext(
                  makeThriftSecurityParams("getPhoneMetadata", "phone", phone));
          PhoneMetadata metadata = client.getPhoneMetadata(authContext, phone, thriftOptions);
          ArrayList<PhoneMetadata> results = new ArrayList<PhoneMetadata>(1);
          results.add(metadata);
          // The callback runs on whichever thread runThriftCall chose, which is a new background
          // thread unless the caller was already off the main thread with synchronous mode on.
          listener.searchSucceeded(results);
        } catch (Exception e) {
          // Every exception, from getting the client or from the call itself, is logged and
          // reported with the code from connectionErrorCode.
          WPLog.e(TAG, "Comment request failed", e);
          listener.searchFailed(connectionErrorCode(), e);
        }
      }
    });
  }

  /**
   * Sends a comment on a number (or a plain spam report) to the Thrift service. Success hands
   * over one empty SearchResult.
   */
  public void submitComment(final SearchListener<SearchResult> listener, final ReputationComment comment) {
    // A null comment, or one without a phone, fails at once on the caller's thread.
    if (comment == null || comment.phone == null) {
      listener.searchFailed(ERROR_INVALID_PHONE, new IllegalArgumentException("No phone number."));
      return;
    }
    runThriftCall(new Runnable() {
      public void run() {
        try {
          ToolserverService.Client client = getThriftClient();
          AuthorizationContext authContext = getThriftAuthContext(
                  makeThriftSecurityParams("submitComment", "phone", comment.phone));
          // A false answer from the server is reported with ERROR_SERVER; only true yields the
          // empty SearchResult.
          boolean accepted = client.submitComment(authContext, comment.phone, toThriftComment(comment));
          if (accepted) {
            ArrayList<SearchResult> results = new ArrayList<SearchResult>(1);
            results.add(new SearchResult());
            listener.searchSucceeded(results);
          } else {
            listener.searchFailed(ERROR_SERVER, new Exception("The comment was not accepted."));
          }
        } catch (Exception e) {
          WPLog.e(TAG, "Comment submission failed", e);
          listener.searchFailed(connectionErrorCode(), e);
        }
      }
    });
  }

  /**
   * 0 when the network is unavailable, else 1 (service unavailable), as for REST requests.
   */
  private int connectionErrorCode() {
    return WPRequest.isOnline(mSearchConfig.context) ? 1 : 0;
  }

  /**
   * Optional Thrift fields are only sent when set through their setters.
   */
  private Comment toThriftComment(ReputationComment comment) {
    Comment thriftComment = new Comment();
    thriftComment.setPhone(comment.phone);
    thriftComment.setTimestamp(comment.timestamp);
    thriftComment.setCaller_name(comment.callerName);
    thriftComment.setContent(comment.content);
    thriftComment.setPurpose(comment.purpose);
    thriftComment.setIs_spam(comment.isSpam);
    // An empty map is always set, so user_information is sent even when the comment has none.
    HashMap<String, String> userInformation = new HashMap<String, String>();
    if (comment.userinfomation != null) {
      // Thrift cannot write a null map value
      for (Map.Entry<String, String> entry : comment.userinfomation.entrySet()) {
        // Entries with a null key or value are dropped; for example, {a=1, b=null} sends only
        // {a=1}.
        if (entry.getKey() != null && entry.getValue() != null) {
          userInformation.put(entry.getKey(), entry.getValue());
        }
      }
    }
    thriftComment.setUser_information(userInformation);
    return thriftComment;
  }

  /**
   * Thrift calls block, so they run on a thread of their own unless the caller is already off the
   * main thread and asked for synchronous requests there.
   */
  private void runThriftCall(Runnable call) {
    // Looper.myLooper() is null on a plain thread and so differs from the main looper, which means
    // such a thread also counts as background.
    if (mSearchConfig.runSynchronouslyIfInBackground && Looper.myLooper() != Looper.getMainLooper()) {
      call.run();
    } else {
      new Thread(call, TAG).start();
    }
  }

  private void addPageParams(HashMap<String, String> params, int page) {
    // Page 0 or below is sent as 1, and the page size is always 20.
    params.put(KEY_PAGE, Integer.toString(page < 1 ? 1 : page));
    params.put(KEY_PAGE_SIZE, Integer.toString(PAGE_SIZE));
  }

  private void sendRequest(String path, HashMap<String, String> params, int requestType) {
    String url;
    try {
      // An IllegalArgumentException while building the URL is reported with code 10 through
      // notifyFailure, and no request is sent.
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
    JSONObject response;
    try {
      // This first block catches every exception: a ClassCastException for a top level that is not
      // an object, or a JSONException for a missing result or response, ends as ERROR_PARSE.
      JSONObject object = (JSONObject) new JSONTokener(results).nextValue();
      JSONObject result = object.getJSONObject("result");
      if (!"success".equals(result.optString("type"))) {
        notifyFailure(requestType, result.optInt("code", ERROR_SERVER), new Exception(result.optString("message", "The search failed.")));
        return false;
      }
      response = object.getJSONObject("response");
    } catch (Exception e) {
      notifyFailure(requestType, ERROR_PARSE, e);
      return false;
    }

    try {
      if (requestType == REQUEST_TYPE_LISTING_DETAILS) {
        // Details succeed even with no listings: the listener gets an empty list rather than a
        // failure, unlike business details.
        ArrayList<Listing> listings = readListings(response.optJSONArray("listings"));
        if (mDetailsListener != null) {
          mDetailsListener.searchSucceeded(listings);
        }
        // a listing that was not found is asked for again next time
        return !listings.isEmpty();
      }

      // Location suggestions take priority: if any are present, listings in the same reply are
      // ignored and the listener is asked to refine.
      JSONArray suggestions = response.optJSONArray("location_suggestions");
      if (suggestions != null && suggestions.length() > 0) {
        ArrayList<Result> locations = new ArrayList<Result>(suggestions.length());
        for (int i = 0; i < suggestions.length(); i++) {
          Location location = new Location();
          // A suggestion that is not an object throws JSONException, which is caught below as
          // ERROR_PARSE.
          location.fromJSON(suggestions.getJSONObject(i));
          locations.add(location);
        }
        if (mSearchListener != null) {
          mSearchListener.searchRequiresRefinement(locations, REFINEMENT_LOCATION);
        }
        return false;
      }

      ArrayList<Listing> listings = readListings(response.optJSONArray("listings"));
      SearchResult searchResult = new SearchResult();
      searchResult.listings = listings.toArray(new Listing[listings.size()]);
      // total_available falls back to the number of listings read, so a reply with 7 listings and
      // no total reports 7.
      searchResult.totalAvailable = response.optInt("total_available", listings.size());
      ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>(1);
      searchResults.add(searchResult);
      if (mSearchListener != null) {
        mSearchListener.searchSucceeded(searchResults);
      }
      return true;
    } catch (JSONException e) {
      notifyFailure(requestType, ERROR_PARSE, e);
      return false;
    }
  }

  /**
   * Returns an empty list for a missing array, never null. A single entry that is not an object
   * aborts the whole read with JSONException.
   */
  private ArrayList<Listing> readListings(JSONArray listingsArray) throws JSONException {
    ArrayList<Listing> listings = new ArrayList<Listing>();
    if (listingsArray != null) {
      for (int i = 0; i < listingsArray.length(); i++) {
        Listing listing = new Listing();
        listing.fromJSON(listingsArray.getJSONObject(i));
        listings.add(listing);
      }
    }
    return listings;
  }

  @Override
  protected void notifyFailure(int requestType, int errorCode, Exception exception) {
    // Details failures go only to mDetailsListener; every other request type goes to
    // mSearchListener.
    if (requestType == REQUEST_TYPE_LISTING_DETAILS) {
      if (mDetailsListener != null) {
        mDetailsListener.searchFailed(errorCode, exception);
      }
    } else if (mSearchListener != null) {
      mSearchListener.searchFailed(errorCode, exception);
    }
  }
}
