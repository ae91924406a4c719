/*
 * Posts a client message and reports its outcome to a SearchListener. The URL carries only the
 * common and security parameters, the type and text go as POST form fields, and the JSON reply
 * becomes either one ReportResult or a failure. Each call stores its listener in mListener, which
 * processResults and notifyFailure both read. A second call made before an earlier reply arrives
 * therefore sends that reply to the newer listener.
 */
package com.galvanor.service;

import com.galvanor.provider.RetryActionsManager;
import com.galvanor.service.data.ReportResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends a client message (e.g. a user's report on a listing) to the REST API.
 */
public class Report extends ServiceBase {
  private static final int REQUEST_TYPE_CLIENT_MESSAGE = 160;

  private static final String PATH_CLIENT_MESSAGE = "reports/client_message";

  private static final String KEY_MESSAGE_TYPE = "message_type";
  private static final String KEY_MESSAGE = "message";

  private static final int ERROR_SERVER = 2;
  private static final int ERROR_PARSE = 3;

  private SearchListener<ReportResult> mListener;

  public Report(SearchConfig config) {
    super(config);
    // Runs after the base constructor, so the key list is set before any URL is built.
    addSecurityKeys();
  }

  /**
   * Posts the message, a JSON text, under its type, e.g. "LISTING FEEDBACK". Offline, the post
   * waits in RetryActionsManager until the connection comes back.
   */
  public void reportClientMessage(SearchListener<ReportResult> listener, String messageType, String message) {
    mListener = listener;
    String url;
    try {
      url = createUrl(PATH_CLIENT_MESSAGE, addCommonParams(new HashMap<String, String>()));
    } catch (IllegalArgumentException e) {
      // A URL that createUrl rejects ends the call with one searchFailed and no request.
      notifyFailure(REQUEST_TYPE_CLIENT_MESSAGE, 10, e);
      return;
    }
    List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
    postParams.add(new BasicNameValuePair(KEY_MESSAGE_TYPE, messageType));
    postParams.add(new BasicNameValuePair(KEY_MESSAGE, message));
    makePOSTRequest(url, REQUEST_TYPE_CLIENT_MESSAGE, postParams, RetryActionsManager.RetryActionPriority.LOW);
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
   * Replies are never cached: each report must reach the server.
   */
  @Override
  protected boolean processResults(String results, int requestType, boolean fromCache) {
    try {
      // nextValue returns whatever value the text starts with. A top-level array or string fails
      // the cast and is reported as ERROR_PARSE, as is a reply with no "result" object.
      JSONObject object = (JSONObject) new JSONTokener(results).nextValue();
      JSONObject result = object.getJSONObject("result");
      if (!"success".equals(result.optString("type"))) {
        // Anything but type "success" fails, e.g.
        // {"result":{"type":"error","code":5,"message":"Bad"}} gives searchFailed(5, "Bad");
        // without code or message the failure uses ERROR_SERVER and the default text.
        notifyFailure(requestType, result.optInt("code", ERROR_SERVER), new Exception(result.optString("message", "The report was not accepted.")));
        return false;
      }
      ReportResult reportResult = new ReportResult();
      // fromJSON gets the whole reply, not only the result object.
      reportResult.fromJSON(object);
      ArrayList<ReportResult> reportResults = new ArrayList<ReportResult>(1);
      reportResults.add(reportResult);
      if (mListener != null) {
        mListener.searchSucceeded(reportResults);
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
    // With no listener the failure is dropped silently.
    if (mListener != null) {
      mListener.searchFailed(errorCode, exception);
    }
  }
}
