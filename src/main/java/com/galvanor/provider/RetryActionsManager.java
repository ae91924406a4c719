package com.galvanor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvanor.connection.WPRequest;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored queue of POST requests that are sent when the device is online. Entries are sent one at
 * a time, higher priority first, then oldest first. An entry leaves the queue once the server has
 * answered it; when no answer comes (offline, server unreachable) it stays and the pass stops
 * until the next retryPendingActions (connectivity change, new entry). Listeners are told of each
 * answer on the main thread; the first listener that returns true has handled it.
 */
public class RetryActionsManager {
    private static final String TAG = "RetryActionsManager";

    private static final String DATABASE_NAME = "retry_actions.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "retry_actions";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_REQUEST_TYPE = "request_type";
    private static final String COLUMN_POST_PARAMS = "post_params";
    private static final String COLUMN_PRIORITY = "priority";

    /**
     * NONE means the request is not queued at all and is made at once.
     */
    public enum RetryActionPriority {
        NONE,
        LOW,
        HIGH
    }

    public interface RetryManagerListener {
        /**
         * Returns true if the listener handled the request.
         */
        boolean retryRequestSucceeded(WPRequest request);

        /**
         * errorCode is 1 (the service answered with an error). Returns true if the listener
         * handled the request.
         */
        boolean retryRequestFailed(WPRequest request, Exception exception, int errorCode);
    }

    private static final Object sync = new Object();
    private static RetryActionsManager instance;

    private final Context mContext;
    private final RetryDatabaseHelper mOpenHelper;
    private final ArrayList<RetryManagerListener> mListeners = new ArrayList<RetryManagerListener>();
    private boolean mRetryInProgress;

    private RetryActionsManager(Context context) {
        mContext = context;
        mOpenHelper = new RetryDatabaseHelper(context);
    }

    public static RetryActionsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    instance = new RetryActionsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Adds the listener once. With retryNow, queued entries are sent at once if the device is
     * online.
     */
    public void addListener(RetryManagerListener listener, boolean retryNow) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        if (retryNow) {
            retryPendingActions();
        }
    }

    public void removeListener(RetryManagerListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Queues a POST of postParams to url and starts sending the queue if the device is online.
     */
    public void addEntry(String url, int requestType, List<NameValuePair> postParams, RetryActionPriority priority) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        values.put(COLUMN_REQUEST_TYPE, requestType);
        values.put(COLUMN_POST_PARAMS, postParamsToString(postParams));
        values.put(COLUMN_PRIORITY, priority.ordinal());
        synchronized (this) {
            mOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        }
        retryPendingActions();
    }

    /**
     * Sends the queued entries one after another, unless the device is offline or a pass is
     * already running.
     */
    public void retryPendingActions() {
        synchronized (this) {
            if (mRetryInProgress || !WPRequest.isOnline(mContext)) {
                return;
            }
            mRetryInProgress = true;
        }
        sendNextEntry();
    }

    private void sendNextEntry() {
        final long entryId;
        final String url;
        final int requestType;
        final String postParams;

        synchronized (this) {
            Cursor c = mOpenHelper.getReadableDatabase().query(TABLE_NAME,
                    new String[] { COLUMN_ID, COLUMN_URL, COLUMN_REQUEST_TYPE, COLUMN_POST_PARAMS },
                    null, null, null, null, COLUMN_PRIORITY + " DESC, " + COLUMN_ID + " ASC", "1");
            try {
                if (!c.moveToFirst()) {
                    mRetryInProgress = false;
                    return;
                }
                entryId = c.getLong(0);
                url = c.getString(1);
                requestType = c.getInt(2);
                postParams = c.getString(3);
            } finally {
                c.close();
            }
        }

        WPLog.d(TAG, "Retrying request " + entryId + " to " + url);
        WPRequest request = new WPRequest(new WPRequest.WPRequestListener() {
            public void requestDone(WPRequest request) {
                deleteEntry(entryId);
                notifySucceeded(request);
                sendNextEntry();
            }

            public void requestFailed(WPRequest request, Exception exception) {
                if (exception instanceof HttpResponseException) {
                    // the service answered, so sending it again will not help
                    deleteEntry(entryId);
                    notifyFailed(request, exception, 1);
                    sendNextEntry();
                } else {
                    WPLog.d(TAG, "Retry of request " + entryId + " got no answer, keeping it queued");
                    synchronized (RetryActionsManager.this) {
                        mRetryInProgress = false;
                    }
                }
            }
        }, url, WPRequest.HttpRequestMethod.POST, null);
        request.setRequestType(requestType);
        request.setPostParams(postParamsFromString(postParams));
        request.process();
    }

    private synchronized void deleteEntry(long entryId) {
        mOpenHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?",
                new String[] { Long.toString(entryId) });
    }

    private void notifySucceeded(WPRequest request) {
        for (RetryManagerListener listener : copyListeners()) {
            if (listener.retryRequestSucceeded(request)) {
                break;
            }
        }
    }

    private void notifyFailed(WPRequest request, Exception exception, int errorCode) {
        for (RetryManagerListener listener : copyListeners()) {
            if (listener.retryRequestFailed(request, exception, errorCode)) {
                break;
            }
        }
    }

    /**
     * Listeners remove themselves from inside the callbacks, so the callbacks walk a copy.
     */
    private ArrayList<RetryManagerListener> copyListeners() {
        synchronized (mListeners) {
            return new ArrayList<RetryManagerListener>(mListeners);
        }
    }

    private static String postParamsToString(List<NameValuePair> postParams) {
        if (postParams == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (NameValuePair pair : postParams) {
                JSONObject obj = new JSONObject();
                obj.put("name", pair.getName());
                obj.putOpt("value", pair.getValue());
                array.put(obj);
            }
        } catch (JSONException e) {
            WPLog.e(TAG, "Could not store post params", e);
        }
        return array.toString();
    }

    private static List<NameValuePair> postParamsFromString(String postParams) {
        if (postParams == null) {
            return null;
        }
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        try {
            JSONArray array = new JSONArray(postParams);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                result.add(new BasicNameValuePair(obj.getString("name"), obj.optString("value", null)));
            }
        } catch (JSONException e) {
            WPLog.e(TAG, "Could not read stored post params", e);
        }
        return result;
    }

    private static class RetryDatabaseHelper extends SQLiteOpenHelper {
        private static final String SQL_CREATE_RETRY_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_URL + " TEXT NOT NULL, " +
                COLUMN_REQUEST_TYPE + " INTEGER NOT NULL, " +
                COLUMN_POST_PARAMS + " TEXT, " +
                COLUMN_PRIORITY + " INTEGER NOT NULL)";

        RetryDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_RETRY_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
