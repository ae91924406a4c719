package com.galvanor.service;

import com.galvanor.provider.CacheManager;
import com.galvanor.service.data.Configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches the app configuration (categories for the pickers and store locator, splash screen
 * locations, call log delivery) from the REST API. Replies are cached under request type 151.
 */
public class ConfigUtil extends ServiceBase {
  private static final int REQUEST_TYPE_APP_CONFIG = 151;

  private static final String PATH_APP_CONFIG = "config/app";

  private static final int ERROR_SERVER = 2;
  private static final int ERROR_PARSE = 3;

  private SearchListener<Configuration> mListener;

  public ConfigUtil(SearchConfig config) {
    super(config);
    addSecurityKeys();
  }

  /**
   * Answers from the cache when it holds a configuration, otherwise from the server.
   */
  public void getAppConfig(SearchListener<Configuration> listener) {
    mListener = listener;
    String url;
    try {
      url = createUrl(PATH_APP_CONFIG, addCommonParams(new HashMap<String, String>()));
    } catch (IllegalArgumentException e) {
      notifyFailure(REQUEST_TYPE_APP_CONFIG, 10, e);
      return;
    }
    makeRequest(url, REQUEST_TYPE_APP_CONFIG);
  }

  /**
   * Drops the cached configuration first, so the server is always asked.
   */
  public void debugGetAppConfigNow(SearchListener<Configuration> listener) {
    CacheManager.getInstance(getSearchConfig().context).deleteAllForRequestType(REQUEST_TYPE_APP_CONFIG);
    getAppConfig(listener);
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
    try {
      JSONObject object = (JSONObject) new JSONTokener(results).nextValue();
      JSONObject result = object.getJSONObject("result");
      if (!"success".equals(result.optString("type"))) {
        notifyFailure(requestType, result.optInt("code", ERROR_SERVER), new Exception(result.optString("message", "The configuration request failed.")));
        return false;
      }
      Configuration configuration = new Configuration();
      configuration.fromJSON(object);
      ArrayList<Configuration> configurations = new ArrayList<Configuration>(1);
      configurations.add(configuration);
      if (mListener != null) {
        mListener.searchSucceeded(configurations);
      }
      return true;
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
