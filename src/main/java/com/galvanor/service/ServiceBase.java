/*
 * Builds signed REST request URLs, sends at most one HTTP request at a time through WPRequest with
 * a cache in front of it, and passes results or failures to the subclass through processResults
 * and notifyFailure. The mRequest slot is shared by all request paths: it is set when a request
 * starts and cleared before the subclass is told the outcome. POST requests with a retry priority
 * go to RetryActionsManager instead, and their URL tokens are kept so the retry callbacks can be
 * matched to this instance. Subclasses are expected to call addCommonParams, then createUrl, then
 * makeRequest or makePOSTRequest, with setSecurityKeys called first whenever signing is on. Thrift
 * clients and SHA-256 signed authorization contexts are built separately from the same config.
 */
package com.galvanor.service;

import android.text.TextUtils;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.connection.WPRequest;
import com.galvanor.mobile.toolserver.AuthorizationContext;
import com.galvanor.mobile.toolserver.ToolserverService;
import com.galvanor.provider.CacheManager;
import com.galvanor.provider.RetryActionsManager;
import com.galvanor.util.CommonUtils;
import com.galvanor.util.SDKConfig;
import com.galvanor.util.WPLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransport;

/**
 * Common REST API request handling functions. Used for making a request to the
 * REST API.
 */
public abstract class ServiceBase implements RetryActionsManager.RetryManagerListener {
  /**
   * Sent as the version parameter by addCommonParams.
   */
  private static final String API_VERSION = "2.0";
  /**
   * Sent as the format parameter by addCommonParams.
   */
  private static final String RESULT_FORMAT = "json";

  private static final String TAG = "ServiceBase";

  protected static final String KEY_API_VERSION = "version";
  protected static final String KEY_CLIENT_ID = "client_id";
  protected static final String KEY_NONCE = "nonce";
  protected static final String KEY_DEVICE_ID = "device_id";
  protected static final String KEY_FORMAT = "format";
  protected static final String KEY_WHERE = "where";
  protected static final String KEY_LATITUDE = "lat";
  protected static final String KEY_LONGITUDE = "lon";
  protected static final String KEY_PAGE = "page";
  protected static final String KEY_PAGE_SIZE = "page_size";
  protected static final String KEY_RADIUS = "radius";
  protected static final String KEY_SECRET = "secret";

  protected static final String ANDROID_MARKET_DATA = "android_market_data";
  protected static final String ANDROID_MARKET_SIGNATURE = "android_market_signature";

  protected SearchConfig mSearchConfig;

  /**
   * Slot for the single in-flight request; non-null means busy, and a second makeRequest or direct
   * makePOSTRequest call fails with code 7 while it is set.
   */
  private WPRequest mRequest;
  /**
   * While true, createUrl appends a secret parameter; when false it only trims the trailing
   * separator.
   */
  private boolean mSecurityEnabled = true;
  /**
   * URL tokens of POSTs handed to RetryActionsManager; this instance stays registered as a retry
   * listener until canHandleRetryCallback has removed the last one.
   */
  private ArrayList<String> mRetryTokens;

  private String mBaseURL;
  private String mThriftURL;
  private String mDeviceID;

  /**
   * The order of this list fixes the order of the pairs in the MD5 input, and keys missing from
   * the params are skipped.
   */
  private ArrayList<String> mSecurityKeys; // Needed for generating signatures.

  /**
   * A true return makes processRequestDone store the network results in the cache; fromCache is
   * true when the results came from CacheManager rather than the network.
   */
  protected abstract boolean processResults(String results, int requestType, boolean fromCache);

  /**
   * Error codes used here: 0 for no network, 1 for service unavailable, 7 when a request is
   * already active, and 12 on a cache miss under cache policy 1.
   */
  protected abstract void notifyFailure(int requestType, int errorCode, Exception exception);

  /**
   * The device ID source depends on useLegacyDeviceId; both URLs are read once here and kept for
   * the object's lifetime.
   */
  public ServiceBase(SearchConfig config) {
    mSearchConfig = config;
    if (config.useLegacyDeviceId) {
      mDeviceID = CommonUtils.getLegacyDeviceID(mSearchConfig.context);
    } else {
      mDeviceID = CommonUtils.getDeviceID(mSearchConfig.context);
    }

    mBaseURL = SDKConfig.getInstance(mSearchConfig.context).getBaseURL();
    mThriftURL = SDKConfig.getInstance(mSearchConfig.context).getThriftURL();
    mRetryTokens = new ArrayList<String>();
  }

  /**
   * Clearing the slot after cancelling lets a new request start at once.
   */
  public void cancelCurrentRequest() {
    if (requestActive()) {
      mRequest.cancelRequest();
      mRequest = null;
    }
  }

  /**
   * Only unregisters from the retry manager; any tokens still in mRetryTokens are kept.
   */
  public void clearListener() {
    RetryActionsManager.getInstance(mSearchConfig.context).removeListener(this);
  }

  synchronized public boolean requestActive() {
    return (mRequest != null);
  }

  protected SearchConfig getSearchConfig() {
    return mSearchConfig;
  }

  protected String getDeviceID() {
    return mDeviceID;
  }

  protected void setSecurityKeys(ArrayList<String> securityKeys) {
    mSecurityKeys = securityKeys;
  }

  /**
   * Throws before changing the map if either ID is empty; existing entries with the same keys are
   * overwritten, and the same map is returned. The nonce is the current time in milliseconds, so
   * two calls within one millisecond share a nonce.
   */
  protected HashMap<String, String> addCommonParams(HashMap<String, String> params) throws IllegalArgumentException {
    if (TextUtils.isEmpty(getSearchConfig().clientID)) {
      throw new IllegalArgumentException("Client ID not set.");
    }

    if (TextUtils.isEmpty(getDeviceID())) {
      throw new IllegalArgumentException("Device ID not set.");
    }

    params.put(KEY_CLIENT_ID, getSearchConfig().clientID);
    params.put(KEY_API_VERSION, API_VERSION);
    params.put(KEY_DEVICE_ID, getDeviceID());
    params.put(KEY_NONCE, Long.toString(System.currentTimeMillis()));
    params.put(KEY_FORMAT, RESULT_FORMAT);
    return params;
  }

  /**
   * Keys are appended raw and values URL-encoded in HashMap iteration order. For example, apiPath
   * "/search" with where="a b" gives the base URL plus "/search?where=a+b&secret=<hex>", then
   * "&app_ver=" and the unencoded app version if one is set.
   */
  protected String createUrl(String apiPath, HashMap<String, String> params) throws IllegalArgumentException {
    StringBuffer result = new StringBuffer();

    if (TextUtils.isEmpty(mBaseURL))
      throw new IllegalArgumentException("Base URL not set.");

    result.append(mBaseURL);
    result.append(apiPath);
    result.append("?");

    try {
      if (params != null) {
        Set<String> keys = params.keySet();
        for (String key : keys) {
          // Every value must be non-null, because URLEncoder.encode does not accept null.
          result.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
        } // for
      }
    }
    catch (UnsupportedEncodingException exception) {
      throw new IllegalArgumentException(exception.toString());
    }

    // The signature is computed from the raw, unencoded values, not from the encoded query string.
    if (mSecurityEnabled) {
      result.append(KEY_SECRET).append("=");
      try {
        result.append(createAPISignature(params));
      } catch (NoSuchAlgorithmException exception) {
        throw new IllegalArgumentException(exception.toString());
      }
    } else {
      // Removes the trailing "&", or the "?" itself when there are no params.
      result.deleteCharAt(result.length() - 1);
    }

    if (!TextUtils.isEmpty(mSearchConfig.appVersion)) {
      result.append("&app_ver=" + mSearchConfig.appVersion);
    }
    return result.toString();
  }

  /**
   * Pairs are joined with no separator, then the secret is appended: keys [client_id, nonce] with
   * values c1 and 99 and secret s hash "client_id=c1nonce=99s". mSecurityKeys must be set whenever
   * params is non-null. The result is 32 lowercase hex characters.
   */
  protected String createAPISignature(HashMap<String, String> params) throws NoSuchAlgorithmException, IllegalArgumentException {
    // MD5 over the security key/value pairs followed by the client secret.
    StringBuffer digest = new StringBuffer();

    if (TextUtils.isEmpty(mSearchConfig.clientSecret))
      throw new IllegalArgumentException("Cannot create signature. No client secret set.");

    if (params != null) {
      for (String key : mSecurityKeys) {
        if (params.containsKey(key)) {
          digest.append(key + "=" + params.get(key));
        }
      } // for
    }

    digest.append(mSearchConfig.clientSecret);
    MessageDigest md5digest = MessageDigest.getInstance("MD5");

    md5digest.reset();
    md5digest.update(digest.toString().getBytes());
    byte[] md5bytes = md5digest.digest();

    StringBuffer hexString = new StringBuffer();
    for (int i=0; i < md5bytes.length; i++) {
      // Masking stops negative bytes from sign-extending: byte -1 becomes 255 and "ff", while 0x0a
      // gives "a", which is padded to "0a".
      int bigEndian = md5bytes[i] & 0xFF;
      String s = Integer.toHexString(bigEndian);
      if (s.length() == 1)
        hexString.append('0');
      hexString.append(s);
    } // for

    return hexString.toString();
  }

  /**
   * The order of checks is: cache hit, cache-only miss, idle slot, then busy. Only the idle-slot
   * branch reaches the network.
   */
  protected void makeRequest(String url, int requestType) {

    String results = null;
    // cache policy 2: caching disabled
    if (mSearchConfig.cachePolicy != 2) {
      // check the cache for this URL
      String token = CommonUtils.getTokenFromUrl(url);
      // The cache key is the request type together with the token derived from the URL without the
      // usage report.
      results = CacheManager.getInstance(getSearchConfig().context).getEntryFromCache(requestType, token);
    }

    if (results != null) {
      // the results are cached, so hand them over without making a request
      processResults(results, requestType, true);
    }
    else if (mSearchConfig.cachePolicy == 1) {
      // this cache policy only uses the cache and doesn't make the request,
      // so let the caller know we have failed (error code 12)
      notifyFailure(requestType, 12, null);
    }
    else if (!requestActive()) {
      // The usage report is appended to the sent URL and stored as user data, so
      // processRequestDone can strip it off again before computing the cache token.
      String usageReport = UsageMonitor.getUsageString(getSearchConfig().context);
      mRequest = new WPRequest(new WPRequest.WPRequestListener() {
        public void requestDone(WPRequest request) {
          processRequestDone(request);
        }

        public void requestFailed(WPRequest request, Exception exception) {
          processRequestFailed(request, exception);
        }
      }, url+usageReport);

      if (!TextUtils.isEmpty(usageReport)) {
        WPLog.d(TAG, "Appending usage report to wpsdk url: " + usageReport);
        mRequest.setUserData(usageReport);
      }

      mRequest.setRequestType(requestType);
      // The flag from SearchConfig is passed through to WPRequest.process.
      mRequest.process(mSearchConfig.runSynchronouslyIfInBackground);
    } else {
      WPLog.w(TAG, "Attempting to make a request when there is already one active.");
      notifyFailure(requestType, 7,
        new Exception("Attempting to make a request when there is already one active."));
    }
  }


  protected void makePOSTRequest(String url, int requestType, List<NameValuePair> postParams) {
    // A priority of NONE sends the POST directly instead of through the retry queue.
    makePOSTRequest(url, requestType, postParams, RetryActionsManager.RetryActionPriority.NONE);
  }

  /**
   * Unlike makeRequest, cache policy 1 is not checked here. A priority other than NONE queues the
   * POST with RetryActionsManager without touching mRequest, so it never blocks or is blocked by
   * the active request.
   */
  protected void makePOSTRequest(String url, int requestType, List<NameValuePair> postParams, RetryActionsManager.RetryActionPriority retryPriority) {
    // check the cache for a URL
    String token = CommonUtils.getTokenFromUrl(url);
    String results = null;
    // cache policy 2: caching disabled
    if (mSearchConfig.cachePolicy != 2) {
      results = CacheManager.getInstance(getSearchConfig().context).getEntryFromCache(requestType, token);
    }

    if (results != null) {
      // the results are cached, so hand them over without making a request
      processResults(results, requestType, true);
    }

    else if (retryPriority != RetryActionsManager.RetryActionPriority.NONE) {

      // The token lets a later retry callback be recognised as belonging to this instance.
      mRetryTokens.add(token);
      RetryActionsManager.getInstance(mSearchConfig.context).addListener(this, false);
      RetryActionsManager.getInstance(mSearchConfig.context).addEntry(url, requestType, postParams, retryPriority);
    }
    else if (!requestActive()) {
      String usageReport = UsageMonitor.getUsageString(getSearchConfig().context);
      mRequest = new WPRequest(new WPRequest.WPRequestListener() {
        public void requestDone(WPRequest request) {
          processRequestDone(request);
        }

        public void requestFailed(WPRequest request, Exception exception) {
          processRequestFailed(request, exception);
        }
      }, url+usageReport, WPRequest.HttpRequestMethod.POST, null);

      if (!TextUtils.isEmpty(usageReport)) {
        mRequest.setUserData(usageReport);
      }

      mRequest.setRequestType(new Integer(requestType));

      if (postParams != null) {
        mRequest.setPostParams(postParams);
      }
      mRequest.process(mSearchConfig.runSynchronouslyIfInBackground);
    } else {
      WPLog.w(TAG, "Attempting to make a request when there is already one active.");
      notifyFailure(requestType, 7,
        new Exception("Attempting to make a request when there is already one active."));
    }

  }

  /**
   * The usage suffix is removed by length: URL "p?a=1" sent as "p?a=1&u=3" with report "&u=3" (4
   * chars) gives back "p?a=1", so the cache token matches the one makeRequest looked up. mRequest
   * is cleared before processResults, so the subclass may start a new request from inside it.
   */
  protected void processRequestDone(WPRequest request) {
    // cache the result
    String usageReport = (String) request.getUserData();
    String url = request.getUrl();
    if (usageReport != null) {
      // strip out the usage report from the cache key
      url = url.substring(0, url.length() - usageReport.length());
      // remove the usage stats if they exist
      UsageMonitor.resetUsage(getSearchConfig().context);
    }
    String token = CommonUtils.getTokenFromUrl(url);
    String results = request.getResultsAsString();
    Integer type = request.getRequestType();

    // Falls back to -1 when the request carries no type.
    int requestType = -1;
    if (type != null) {
      requestType = type.intValue();
    }

    mRequest = null;


    boolean isProcessed = processResults(results, requestType, false);

    if (isProcessed) {
      // Only results the subclass accepted are cached, under the type and the token without the
      // usage report.
      CacheManager.getInstance(getSearchConfig().context).addEntryToCache(requestType, token, results);
    }

  }

  /**
   * Chooses code 0 when offline and 1 otherwise, adding a default exception when none was given.
   * The slot is cleared before notifyFailure so the subclass can retry from there.
   */
  private void processRequestFailed(WPRequest request, Exception exception) {
    WPLog.d(TAG, "Request failed: " + request.getResultsAsString());
    Integer type = request.getRequestType();
    int error;

    if (!WPRequest.isOnline(getSearchConfig().context)) {
      // network unavailable
      error = 0;
      if (exception == null) {
        exception = new Exception("Could not connect, the network is unavailable.");
      }
    } else {
      // service unavailable
      error = 1;
      if (exception == null) {
        exception = new Exception("Could not connect, the service is unavailable.");
      }
    }

    mRequest = null;
    notifyFailure(type, error, exception);
  }

  /**
   * Removes one occurrence of the token, so each queued POST is answered once. The listener is
   * dropped when none remain.
   */
  private boolean canHandleRetryCallback(WPRequest request) {
    String url = request.getUrl();
    String token = CommonUtils.getTokenFromUrl(url);
    boolean respondToRetry = false;

    if (mRetryTokens != null && mRetryTokens.contains(token)) {
      WPLog.d(this, "found token for retry request-"+token);
      mRetryTokens.remove(token);
      respondToRetry = true;
      if (mRetryTokens.isEmpty()) {
        // clear the manager listener since we don't need it anymore.
        RetryActionsManager.getInstance(mSearchConfig.context).removeListener(this);
      }
    }
    return respondToRetry;
  }

  @Override
  public boolean retryRequestSucceeded(WPRequest request) {
    boolean respondToRetry = canHandleRetryCallback(request);
    if (respondToRetry) {
      processRequestDone(request);
    }

    return respondToRetry;
  }

  @Override
  public boolean retryRequestFailed(WPRequest request, Exception exception, int errorCode) {
    WPLog.d(this, "retryRequestFailed fired for request-"+request+" errorCode-"+errorCode);

    boolean respondToRetry = false;

    if (request != null) {
      respondToRetry = canHandleRetryCallback(request);
      if (respondToRetry) {
        processRequestFailed(request, exception);
      }
    } else {
      // request should be defined
      notifyFailure(-1, errorCode, null);
    }

    return respondToRetry;
  }

  /* thrift methods */

  public ToolserverService.Client getThriftClient() throws Exception {
    HttpClient httpClient = new DefaultHttpClient();
    TTransport trans = new THttpClient(mThriftURL, httpClient);
    TProtocol pcol = new TBinaryProtocol(trans);

    return new ToolserverService.Client(pcol);
  }

  public HashMap<String, String> makeThriftSecurityParams(String sMethod) {
    return makeThriftSecurityParams(sMethod, null, null);
  }

  /**
   * A null value becomes "", which getThriftAPISignature then leaves out of the signature.
   */
  public HashMap<String, String> makeThriftSecurityParams(String sMethod, String sParamName, String sParamValue) {
    HashMap<String, String> params = new HashMap<String, String>(2);
    params.put("method", sMethod);
    if (sParamName != null) {
      if (sParamValue == null) sParamValue = "";
      params.put(sParamName, sParamValue);
    }
    return params;
  }

  public AuthorizationContext getThriftAuthContext(String sMethod) {
    return getThriftAuthContext(makeThriftSecurityParams(sMethod));
  }

  /**
   * The time is in whole seconds and the nonce is random. The secret is computed after
   * construction, so it signs the context's own fields.
   */
  public AuthorizationContext getThriftAuthContext(HashMap<String, String> securityParams) {
    long utcSecondsSinceEpoch = System.currentTimeMillis() / 1000;
    AuthorizationContext authContext = new AuthorizationContext(getSearchConfig().clientID,
            getDeviceID(), generateNonce(), "", mSearchConfig.appVersion, utcSecondsSinceEpoch );

    authContext.secret = getThriftAPISignature(authContext, securityParams);
    return authContext;
  }

  /**
   * Works on a copy, so the caller's map is not changed. Keys are sorted and empty values skipped,
   * so with only method=m and nonce=5 non-empty the base string is "method=m&nonce=5&" followed by
   * the client secret. If hashing throws, the signature is an empty string.
   */
  protected String getThriftAPISignature(AuthorizationContext authContext, HashMap<String, String> securityParams) {

    HashMap<String, String> params = new HashMap<String, String>(securityParams);

    params.put("client_id", authContext.client_id);
    params.put("device_id", authContext.device_id);
    params.put("nonce", authContext.nonce);

    params.put("app_version", authContext.app_version);

    if (authContext.user_token != null) {
      params.put("user_token", authContext.user_token);
    }

    params.put("utc_seconds_since_epoch", String.valueOf(authContext.utc_seconds_since_epoch));

    // sign the non-empty params in key order, followed by the client secret
    ArrayList<String> keys = new ArrayList<String>(params.keySet());
    // Sorting makes the base string independent of HashMap iteration order.
    Collections.sort(keys);

    StringBuffer baseString = new StringBuffer();
    for (String sKey: keys) {
      String sValue = params.get(sKey);
      if (TextUtils.isEmpty(sValue)) {
        continue;
      }
      baseString.append(sKey);
      baseString.append('=');
      baseString.append(encodeValue(sValue));
      baseString.append('&');
    }
    baseString.append(mSearchConfig.clientSecret);

    String signature;
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.reset();
      digest.update(baseString.toString().getBytes());
      byte[] digestBytes = digest.digest();

      StringBuffer hexString = new StringBuffer();
      for (int i=0; i < digestBytes.length; i++) {
        int bigEndian = digestBytes[i] & 0xFF;
        String s = Integer.toHexString(bigEndian);
        if (s.length() == 1)
          hexString.append('0');
        hexString.append(s);
      } // for
      signature = hexString.toString();
    } catch (Exception ex) {
      WPLog.e("ThriftUtils", "Error creating SHA-256 hash", ex);
      signature = "";
    }
    return signature;
  }

  /**
   * One shared generator; the nonce is a signed decimal and may be negative.
   */
  private static final SecureRandom RANDOM = new SecureRandom();
  private static String generateNonce() {
    return String.valueOf(RANDOM.nextLong());
  }

  /**
   * Returns the value unchanged, or "" for null.
   */
  private String encodeValue(String sValue) {
    if (sValue == null)
      sValue = "";
    return sValue;
  }
}
