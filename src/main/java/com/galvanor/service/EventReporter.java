package com.galvanor.service;

import android.text.TextUtils;

import com.galvanor.service.data.BusinessListing;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Reports what the user does with a business listing ("click", "call", "map", "sms", ...) to the
 * REST API. One instance serves the whole app; events are sent one after another in the order
 * they were reported.
 */
public class EventReporter extends ServiceBase {
  private static final String TAG = "EventReporter";

  private static final int REQUEST_TYPE_EVENT = 165;

  private static final String PATH_EVENTS = "events/report";

  private static final String KEY_EVENT = "event";
  private static final String KEY_LISTING_ID = "listing_id";
  private static final String KEY_SEARCH_ID = "search_id";
  private static final String KEY_PREMIUM = "is_premium";

  private static EventReporter sInstance;

  private final LinkedList<HashMap<String, String>> mPendingEvents = new LinkedList<HashMap<String, String>>();

  /**
   * The first caller's SearchConfig is kept; later calls get the same instance.
   */
  public static synchronized EventReporter getInstance(SearchConfig config) {
    if (sInstance == null) {
      sInstance = new EventReporter(config);
    }
    return sInstance;
  }

  private EventReporter(SearchConfig config) {
    super(config);
    addSecurityKeys();
  }

  public void reportEvent(String event, BusinessListing listing) {
    if (TextUtils.isEmpty(event) || listing == null) {
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put(KEY_EVENT, event);
    if (listing.uid != null) {
      params.put(KEY_LISTING_ID, listing.uid);
    }
    if (listing.searchID != null) {
      params.put(KEY_SEARCH_ID, listing.searchID);
    }
    params.put(KEY_PREMIUM, listing.isPremium ? "1" : "0");
    synchronized (mPendingEvents) {
      mPendingEvents.add(params);
    }
    sendNextEvent();
  }

  private void sendNextEvent() {
    HashMap<String, String> params;
    synchronized (mPendingEvents) {
      if (requestActive() || mPendingEvents.isEmpty()) {
        return;
      }
      params = mPendingEvents.removeFirst();
    }
    String url;
    try {
      url = createUrl(PATH_EVENTS, addCommonParams(params));
    } catch (IllegalArgumentException e) {
      WPLog.e(TAG, "Could not build the event request", e);
      sendNextEvent();
      return;
    }
    makeRequest(url, REQUEST_TYPE_EVENT);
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

  /**
   * Nothing waits for the answer, and it is never cached, so every event reaches the server.
   */
  @Override
  protected boolean processResults(String results, int requestType, boolean fromCache) {
    sendNextEvent();
    return false;
  }

  @Override
  protected void notifyFailure(int requestType, int errorCode, Exception exception) {
    WPLog.w(TAG, "Event report failed: " + errorCode);
    sendNextEvent();
  }
}
