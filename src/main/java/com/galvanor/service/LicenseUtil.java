/*
 * Fetches the licence status with a request built from the common parameters alone. It registers a
 * purchase by putting the licence key in the URL and sending the receipt and signature as POST
 * fields. Both requests share one listener, which each call overwrites and clearListener drops.
 * processResults parses the response object into a single LicenseResult for that listener, and
 * every failure of either request type goes to the same listener.
 */
package com.galvanor.service;

import com.galvanor.service.data.LicenseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Asks the licence service for the user's licence status and registers a purchase with it. The
 * answers are never cached: each check asks the server.
 */
public class LicenseUtil extends ServiceBase {
  /**
   * processResults and notifyFailure treat both request types the same way.
   */
  private static final int REQUEST_TYPE_LICENSE_STATUS = 170;
  private static final int REQUEST_TYPE_ADD_LICENSE = 171;

  private static final String PATH_LICENSE_STATUS = "license/status";
  private static final String PATH_ADD_LICENSE = "license/add";

  private static final String KEY_LICENSE_KEY = "license_key";

  private static final int ERROR_SERVER = 2;
  private static final int ERROR_PARSE = 3;

  private SearchListener<LicenseResult> mListener;

  public LicenseUtil(SearchConfig config) {
    super(config);
    addSecurityKeys();
  }

  public void getLicenseStatus(SearchListener<LicenseResult> listener) {
    mListener = listener;
    String url;
    try {
      url = createUrl(PATH_LICENSE_STATUS, addCommonParams(new HashMap<String, String>()));
    } catch (IllegalArgumentException e) {
      // Building the URL can throw IllegalArgumentException; it is reported with code 10 and
      // nothing is sent.
      notifyFailure(REQUEST_TYPE_LICENSE_STATUS, 10, e);
      return;
    }
    makeRequest(url, REQUEST_TYPE_LICENSE_STATUS);
  }

  /**
   * Sends the store receipt and its signature for the licence named by licenseKey.
   */
  public void addLicense(SearchListener<LicenseResult> listener, String licenseKey, String receiptJson, String signature) {
    mListener = listener;
    HashMap<String, String> params = new HashMap<String, String>();
    // A null key is sent as an empty value rather than dropped from the query.
    params.put(KEY_LICENSE_KEY, licenseKey == null ? "" : licenseKey);
    String url;
    try {
      url = createUrl(PATH_ADD_LICENSE, addCommonParams(params));
    } catch (IllegalArgumentException e) {
      notifyFailure(REQUEST_TYPE_ADD_LICENSE, 10, e);
      return;
    }
    // Null receipt or signature values become empty strings, so both POST fields are always
    // present.
    List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
    postParams.add(new BasicNameValuePair(ANDROID_MARKET_DATA, receiptJson == null ? "" : receiptJson));
    postParams.add(new BasicNameValuePair(ANDROID_MARKET_SIGNATURE, signature == null ? "" : signature));
    makePOSTRequest(url, REQUEST_TYPE_ADD_LICENSE, postParams);
  }

  /**
   * Also forgets the listener, so a screen that has gone gets no further callbacks.
   */
  @Override
  public void clearListener() {
    super.clearListener();
    mListener = null;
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
   * Returns false in every case, so no licence answer is ever cached.
   */
  @Override
  protected boolean processResults(String results, int requestType, boolean fromCache) {
    try {
      // A top-level value that is not an object throws ClassCastException. It is reported as
      // ERROR_PARSE, like a missing result or response field.
      JSONObject object = (JSONObject) new JSONTokener(results).nextValue();
      JSONObject result = object.getJSONObject("result");
      // A missing type counts as a failure; the server's code and message are used when present.
      if (!"success".equals(result.optString("type"))) {
        notifyFailure(requestType, result.optInt("code", ERROR_SERVER), new Exception(result.optString("message", "The licence request failed.")));
        return false;
      }
      LicenseResult licenseResult = new LicenseResult();
      // Only the response object is parsed here, not the whole reply as in the search classes.
      licenseResult.fromJSON(object.getJSONObject("response"));
      ArrayList<LicenseResult> licenseResults = new ArrayList<LicenseResult>(1);
      licenseResults.add(licenseResult);
      // With no listener, as after clearListener, the parsed result is simply dropped.
      if (mListener != null) {
        mListener.searchSucceeded(licenseResults);
      }
    } catch (JSONException e) {
      notifyFailure(requestType, ERROR_PARSE, e);
    } catch (ClassCastException e) {
      notifyFailure(requestType, ERROR_PARSE, e);
    }
    return false;
  }

  @Override
  protected void notifyFailure(int requestType, int errorCode, Exception exception) {
    if (mListener != null) {
      mListener.searchFailed(errorCode, exception);
    }
  }
}
