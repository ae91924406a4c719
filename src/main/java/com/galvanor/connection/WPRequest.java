/*
 * Runs a single HTTP GET or POST with the Apache client and keeps the outcome in fields that the
 * listener reads afterwards. execute builds a fresh client with 30-second timeouts and the
 * request, adds the headers, and publishes the request in mHttpRequest so that cancelRequest can
 * abort it. It then reads the whole body through readBody and records any non-2xx status or
 * exception in mFailure. notifyListener reports mFailure, or success when it is null. The worker
 * thread writes the result fields before the callback runs, so getters are meaningful only from
 * the callback on.
 */
package com.galvanor.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.galvanor.util.WPLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP request. process() runs it on a worker thread and calls the listener on the main
 * looper; process(true) runs it and calls the listener on the calling thread. A response with a
 * status outside 2xx fails with an HttpResponseException; its body can still be read. After
 * cancelRequest the listener is not called.
 */
public class WPRequest {
    private static final String TAG = "WPRequest";

    /**
     * Used for both the connect timeout and the socket read timeout, so a stalled read also fails
     * after 30 s.
     */
    private static final int TIMEOUT_MILLIS = 30000;
    private static final String DEFAULT_CHARSET = "UTF-8";

    public enum HttpRequestMethod {
        GET,
        POST
    }

    public interface WPRequestListener {
        void requestDone(WPRequest request);

        void requestFailed(WPRequest request, Exception exception);
    }

    private final WPRequestListener mListener;
    private final String mUrl;
    private final HttpRequestMethod mMethod;
    private final Header[] mHeaders;
    /**
     * Read only for POST, and only when execute runs; setting it after process() may not take
     * effect.
     */
    private List<NameValuePair> mPostParams;
    private Object mUserData;
    private Integer mRequestType;

    /**
     * Stays null when execute throws before readBody finishes. readBody sets it to an empty array
     * when the response has no entity.
     */
    private byte[] mResultBytes;
    private int mBytesRead;
    private String mCharset = DEFAULT_CHARSET;
    private Exception mFailure;

    /**
     * Volatile because cancelRequest is called from another thread than execute and
     * notifyListener.
     */
    private volatile boolean mCancelled;
    /**
     * Null until execute has built the request; cancelRequest aborts whatever is here at that
     * moment.
     */
    private volatile HttpUriRequest mHttpRequest;

    public WPRequest(WPRequestListener listener, String url) {
        this(listener, url, HttpRequestMethod.GET, null);
    }

    public WPRequest(WPRequestListener listener, String url, HttpRequestMethod method, Header[] headers) {
        mListener = listener;
        mUrl = url;
        mMethod = method;
        mHeaders = headers;
    }

    public void process() {
        process(false);
    }

    public void process(boolean synchronous) {
        if (synchronous) {
            execute();
            notifyListener();
        } else {
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    execute();
                    // With no main looper, the listener is called on the worker thread itself.
                    Looper mainLooper = Looper.getMainLooper();
                    if (mainLooper != null) {
                        new Handler(mainLooper).post(new Runnable() {
                            public void run() {
                                notifyListener();
                            }
                        });
                    } else {
                        notifyListener();
                    }
                }
            }, TAG);
            worker.start();
        }
    }

    public void cancelRequest() {
        // The flag is set before mHttpRequest is read, and execute stores the request before
        // reading the flag. With both fields volatile, either the abort reaches the request or
        // execute sees the flag and returns.
        mCancelled = true;
        HttpUriRequest httpRequest = mHttpRequest;
        if (httpRequest != null) {
            httpRequest.abort();
        }
    }

    public void setUserData(Object userData) {
        mUserData = userData;
    }

    public Object getUserData() {
        return mUserData;
    }

    public void setRequestType(Integer requestType) {
        mRequestType = requestType;
    }

    public Integer getRequestType() {
        return mRequestType;
    }

    public void setPostParams(List<NameValuePair> postParams) {
        mPostParams = postParams;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The response body decoded with the charset the server named (UTF-8 if none), or null when
     * no response was read.
     */
    public String getResultsAsString() {
        if (mResultBytes == null) {
            return null;
        }
        try {
            // Only the first mBytesRead bytes are decoded, which after readBody is the whole
            // array.
            return new String(mResultBytes, 0, mBytesRead, mCharset);
        } catch (UnsupportedEncodingException e) {
            // Used when the JVM does not support the stored charset name.
            return new String(mResultBytes, 0, mBytesRead, Charset.forName(DEFAULT_CHARSET));
        }
    }

    public byte[] getResultBytes() {
        return mResultBytes;
    }

    public int bytesRead() {
        return mBytesRead;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null manager or no active network counts as offline.
        return (info != null && info.isConnected());
    }

    private void notifyListener() {
        // A cancelled request gets neither callback, even if it completed.
        if (mCancelled) {
            return;
        }
        if (mFailure == null) {
            mListener.requestDone(this);
        } else {
            mListener.requestFailed(this, mFailure);
        }
    }

    private void execute() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);

        try {
            HttpUriRequest httpRequest;
            if (mMethod == HttpRequestMethod.POST) {
                HttpPost post = new HttpPost(mUrl);
                if (mPostParams != null) {
                    // Form-encoded in UTF-8; a POST with no params is sent without a body.
                    post.setEntity(new UrlEncodedFormEntity(mPostParams, DEFAULT_CHARSET));
                }
                httpRequest = post;
            } else {
                httpRequest = new HttpGet(mUrl);
            }

            if (mHeaders != null) {
                for (Header header : mHeaders) {
                    httpRequest.addHeader(header);
                }
            }

            // Must come before the flag check below; see cancelRequest.
            mHttpRequest = httpRequest;
            if (mCancelled) {
                return;
            }

            HttpResponse response = client.execute(httpRequest);
            // The body is read before the status is checked, so a 404 page is kept in mResultBytes
            // while mFailure becomes HttpResponseException(404, reason).
            readBody(response.getEntity());

            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                mFailure = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
        } catch (Exception e) {
            // An abort shows up here as an exception. It is still stored in mFailure but not
            // logged, and notifyListener drops it.
            if (!mCancelled) {
                WPLog.d(TAG, "Request to " + mUrl + " failed: " + e);
            }
            mFailure = e;
        } finally {
            // Runs on success, failure and early cancel return, releasing the per-request client's
            // connections.
            client.getConnectionManager().shutdown();
        }
    }

    private void readBody(HttpEntity entity) throws Exception {
        if (entity == null) {
            // Empty rather than null, so getResultsAsString returns "" instead of null.
            mResultBytes = new byte[0];
            mBytesRead = 0;
            return;
        }

        try {
            // For example, "text/html; charset=ISO-8859-1" sets mCharset to "ISO-8859-1". A
            // missing charset keeps UTF-8.
            ContentType contentType = ContentType.get(entity);
            if (contentType != null && contentType.getCharset() != null) {
                mCharset = contentType.getCharset().name();
            }
        } catch (RuntimeException e) {
            // an unreadable or unknown charset leaves the default
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = entity.getContent();
        try {
            byte[] chunk = new byte[8192];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
        } finally {
            // Closed even when a read throws; the exception reaches execute's catch and becomes
            // mFailure.
            in.close();
        }
        mResultBytes = buffer.toByteArray();
        mBytesRead = mResultBytes.length;
    }
}
