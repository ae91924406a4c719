/*
 * Stores two lists in one SQLite database: a history table of opened listings, each tagged with a
 * RecentResultsType name and an optional uid, and a table of incoming-call listings. Listings go
 * in as JSON through toJSONString and come back through fromJSONString, which picks the class from
 * the type; rows that fail to convert are logged and skipped on write and on read. Each inserted
 * row gets the current time, and both lists are read with NEWEST_FIRST. A lazily created
 * process-wide instance serves all callers, and its public instance methods are synchronized on
 * it.
 */
package com.galvanor.search.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.WPLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listings the user has opened (history) and the incoming calls that were looked up, stored
 * as listing JSON. Business entries are read back as BusinessListing, every other type as Listing.
 * Lists come newest first.
 */
public class RecentResultsStore {
    private static final String TAG = "RecentResultsStore";

    private static final String DATABASE_NAME = "recent_results.db";
    private static final int DATABASE_VERSION = 1;

    private static final String RESULTS_TABLE = "recent_results";
    private static final String CALLS_TABLE = "incoming_calls";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_UID = "uid";
    private static final String COLUMN_LISTING = "listing";
    private static final String COLUMN_TIME = "time";

    /**
     * Rows written in the same millisecond tie on time; the autoincrement id then puts the row
     * inserted later first.
     */
    private static final String NEWEST_FIRST = COLUMN_TIME + " DESC, " + COLUMN_ID + " DESC";

    public enum RecentResultsType {
        People,
        Business,
        ReversePhone,
        ReverseAddress
    }

    private static final Object sync = new Object();
    private static RecentResultsStore instance;

    private final RecentResultsDatabaseHelper mOpenHelper;

    private RecentResultsStore(Context context) {
        mOpenHelper = new RecentResultsDatabaseHelper(context);
    }

    public static RecentResultsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    // Holding the application context keeps the shared instance from pinning an
                    // Activity.
                    instance = new RecentResultsStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Adds the listing at the top of the history. An entry of the same type with the same uid is
     * replaced.
     */
    public synchronized void addRecentResult(RecentResultsType type, ListingBase listing) {
        // A null listing, or one whose JSON cannot be built, leaves the table untouched.
        if (listing == null) {
            return;
        }
        String json = toJSONString(listing);
        if (json == null) {
            return;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only entries with a uid are deduplicated, and only within the same type; a listing
        // without a uid is inserted again on each call, so it can appear several times.
        if (listing.uid != null) {
            db.delete(RESULTS_TABLE, COLUMN_TYPE + " = ? AND " + COLUMN_UID + " = ?",
                    new String[] { type.name(), listing.uid });
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, type.name());
        values.put(COLUMN_UID, listing.uid);
        values.put(COLUMN_LISTING, json);
        // The fresh time is what moves a re-added listing to the top under NEWEST_FIRST.
        values.put(COLUMN_TIME, System.currentTimeMillis());
        db.insert(RESULTS_TABLE, null, values);
    }

    /**
     * Replaces the stored listing of every history entry with uid oldUid by this listing, keeping
     * each entry's type and place in the list.
     */
    public synchronized void updateResultStore(ListingBase listing, String oldUid) {
        // Nothing happens without an old uid to match; the new listing's uid, which may differ,
        // replaces it on the matching rows.
        if (listing == null || oldUid == null) {
            return;
        }
        String json = toJSONString(listing);
        if (json == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, listing.uid);
        values.put(COLUMN_LISTING, json);
        // Matches on uid alone, across every type, and leaves time unchanged. The type column is
        // not written, so a Business entry is still read back as a BusinessListing whatever class
        // the new listing is.
        mOpenHelper.getWritableDatabase().update(RESULTS_TABLE, values, COLUMN_UID + " = ?",
                new String[] { oldUid });
    }

    public synchronized ArrayList<Pair<String, ListingBase>> getRecentResults() {
        return readResults(null, null);
    }

    public synchronized ArrayList<Pair<String, ListingBase>> getRecentResults(RecentResultsType type) {
        return readResults(COLUMN_TYPE + " = ?", new String[] { type.name() });
    }

    /**
     * Removes the history entries of this listing: those with its uid, or, without a uid, those
     * holding the same JSON.
     */
    public synchronized void deleteRecentResult(ListingBase listing) {
        if (listing == null) {
            return;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (listing.uid != null) {
            // With a uid, entries of every type with that uid are removed, whatever their stored
            // JSON.
            db.delete(RESULTS_TABLE, COLUMN_UID + " = ?", new String[] { listing.uid });
        } else {
            String json = toJSONString(listing);
            if (json != null) {
                // Without a uid, a row is removed only if its stored text equals this listing's
                // JSON exactly, so any difference in the serialized form leaves it in place.
                db.delete(RESULTS_TABLE, COLUMN_LISTING + " = ?", new String[] { json });
            }
        }
    }

    public synchronized void clearRecentResults() {
        mOpenHelper.getWritableDatabase().delete(RESULTS_TABLE, null, null);
    }

    /**
     * Records one incoming call, timed now.
     */
    public synchronized void addIncomingCall(Listing listing) {
        if (listing == null) {
            return;
        }
        String json = toJSONString(listing);
        if (json == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_LISTING, json);
        values.put(COLUMN_TIME, System.currentTimeMillis());
        // Call rows carry no type or uid, so the same number calling twice is stored as two rows.
        mOpenHelper.getWritableDatabase().insert(CALLS_TABLE, null, values);
    }

    /**
     * The calls newest first, with a parallel list of their times in milliseconds since the epoch
     * as decimal strings.
     */
    public synchronized Pair<ArrayList<ListingBase>, ArrayList<String>> getRecentCalls() {
        ArrayList<ListingBase> calls = new ArrayList<ListingBase>();
        ArrayList<String> times = new ArrayList<String>();

        Cursor c = mOpenHelper.getReadableDatabase().query(CALLS_TABLE,
                new String[] { COLUMN_LISTING, COLUMN_TIME }, null, null, null, null, NEWEST_FIRST);
        try {
            while (c.moveToNext()) {
                // Calls are always rebuilt as Listing, because ReversePhone is not the Business
                // type.
                ListingBase listing = fromJSONString(RecentResultsType.ReversePhone, c.getString(0));
                // A row that fails to parse is dropped from both lists together, which keeps time
                // i belonging to call i.
                if (listing != null) {
                    calls.add(listing);
                    times.add(Long.toString(c.getLong(1)));
                }
            }
        } finally {
            c.close();
        }
        return new Pair<ArrayList<ListingBase>, ArrayList<String>>(calls, times);
    }

    /**
     * The number of calls recorded after sinceMs (milliseconds since the epoch).
     */
    public synchronized int getRecentCallsCount(long sinceMs) {
        // The comparison is strict: a call stored at exactly sinceMs is not counted.
        Cursor c = mOpenHelper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + CALLS_TABLE + " WHERE " + COLUMN_TIME + " > ?",
                new String[] { Long.toString(sinceMs) });
        try {
            // COUNT(*) yields one row, so the zero fallback only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public synchronized void clearIncomingCalls() {
        mOpenHelper.getWritableDatabase().delete(CALLS_TABLE, null, null);
    }

    private ArrayList<Pair<String, ListingBase>> readResults(String selection, String[] selectionArgs) {
        ArrayList<Pair<String, ListingBase>> results = new ArrayList<Pair<String, ListingBase>>();

        // With null selection and arguments this reads the whole history; the first element of
        // each pair is the stored type name, not the enum constant.
        Cursor c = mOpenHelper.getReadableDatabase().query(RESULTS_TABLE,
                new String[] { COLUMN_TYPE, COLUMN_LISTING }, selection, selectionArgs, null, null, NEWEST_FIRST);
        try {
            while (c.moveToNext()) {
                String typeName = c.getString(0);
                RecentResultsType type;
                try {
                    // A stored type name that matches no enum constant skips that row instead of
                    // failing the whole read.
                    type = RecentResultsType.valueOf(typeName);
                } catch (IllegalArgumentException e) {
                    WPLog.e(TAG, "Unknown recent result type " + typeName);
                    continue;
                }
                ListingBase listing = fromJSONString(type, c.getString(1));
                if (listing != null) {
                    results.add(new Pair<String, ListingBase>(typeName, listing));
                }
            }
        } finally {
            c.close();
        }
        return results;
    }

    private static String toJSONString(ListingBase listing) {
        try {
            // Returns null instead of throwing, and every caller treats null as nothing to store
            // or delete.
            return listing.toJSON().toString();
        } catch (JSONException e) {
            WPLog.e(TAG, "Could not store listing", e);
            return null;
        }
    }

    private static ListingBase fromJSONString(RecentResultsType type, String json) {
        ListingBase listing;
        // Only Business rows become BusinessListing; People, ReversePhone and ReverseAddress all
        // share Listing.
        if (type == RecentResultsType.Business) {
            listing = new BusinessListing();
        } else {
            listing = new Listing();
        }
        try {
            // Text that is not valid JSON, or that fromJSON rejects, yields null rather than a
            // partly filled listing.
            listing.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            WPLog.e(TAG, "Could not read stored listing", e);
            return null;
        }
        return listing;
    }

    private static class RecentResultsDatabaseHelper extends SQLiteOpenHelper {
        private static final String SQL_CREATE_RESULTS_TABLE =
                "CREATE TABLE " + RESULTS_TABLE + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TYPE + " TEXT NOT NULL, " +
                COLUMN_UID + " TEXT, " +
                COLUMN_LISTING + " TEXT NOT NULL, " +
                COLUMN_TIME + " INTEGER NOT NULL)";

        private static final String SQL_CREATE_CALLS_TABLE =
                "CREATE TABLE " + CALLS_TABLE + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_LISTING + " TEXT NOT NULL, " +
                COLUMN_TIME + " INTEGER NOT NULL)";

        RecentResultsDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_RESULTS_TABLE);
            db.execSQL(SQL_CREATE_CALLS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops both tables, losing the history and the call log, then
            // recreates them empty.
            db.execSQL("DROP TABLE IF EXISTS " + RESULTS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CALLS_TABLE);
            onCreate(db);
        }
    }
}
