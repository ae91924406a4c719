/*
 * Process-wide singleton over one SQLite table whose primary key is (request_type, token), so each
 * pair holds at most one reply. Expiry is checked only when an entry is read. A stale row that is
 * never read stays until it is overwritten or until deleteAllForRequestType clears its type. All
 * public instance methods lock the CacheManager, so the read-then-delete in getEntryFromCache
 * cannot interleave with a write.
 */
package com.galvanor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps service replies in a database, keyed by request type and the URL token (the URL without
 * its nonce and signature). An entry is served for CACHE_LIFETIME_MILLIS after it was stored.
 */
public class CacheManager {
    private static final String DATABASE_NAME = "request_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "cache";

    private static final String COLUMN_REQUEST_TYPE = "request_type";
    private static final String COLUMN_TOKEN = "token";
    private static final String COLUMN_RESULTS = "results";
    private static final String COLUMN_CREATED = "created";

    /**
     * 1000 * 60 * 60 * 12 = 12 hours, the same period the server configuration is kept for.
     */
    private static final long CACHE_LIFETIME_MILLIS = 1000L * 60 * 60 * 12;

    /**
     * This lock guards only the creation of the instance. The cache operations lock the
     * CacheManager object itself.
     */
    private static final Object sync = new Object();
    private static CacheManager instance;

    private final CacheDatabaseHelper mOpenHelper;

    private CacheManager(Context context) {
        mOpenHelper = new CacheDatabaseHelper(context);
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    // Keeps the application context, so the singleton does not hold on to the
                    // context of the first caller.
                    instance = new CacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored reply, or null when there is none or it has expired (an expired entry is
     * removed).
     */
    public synchronized String getEntryFromCache(int requestType, String token) {
        if (token == null) {
            return null;
        }
        // Opened writable because an expired row is deleted in the same call.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String[] whereArgs = new String[] { Integer.toString(requestType), token };
        String results = null;
        long created = 0;
        Cursor c = db.query(TABLE_NAME, new String[] { COLUMN_RESULTS, COLUMN_CREATED },
                COLUMN_REQUEST_TYPE + " = ? AND " + COLUMN_TOKEN + " = ?", whereArgs, null, null, null);
        try {
            // The primary key lets at most one row match, so only the first row is read.
            if (c.moveToFirst()) {
                results = c.getString(0);
                created = c.getLong(1);
            }
        } finally {
            c.close();
        }

        // For example, an entry stored at time T is still served when read at exactly T + 12 h,
        // because created + lifetime equals now and is not less. One millisecond later it is
        // deleted and null is returned.
        if (results != null && created + CACHE_LIFETIME_MILLIS < System.currentTimeMillis()) {
            db.delete(TABLE_NAME, COLUMN_REQUEST_TYPE + " = ? AND " + COLUMN_TOKEN + " = ?", whereArgs);
            results = null;
        }
        return results;
    }

    /**
     * Stores the reply, replacing any entry with the same type and token.
     */
    public synchronized void addEntryToCache(int requestType, String token, String results) {
        // All columns are NOT NULL, so a null token or null results is skipped instead of failing
        // the insert.
        if (token == null || results == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_REQUEST_TYPE, requestType);
        values.put(COLUMN_TOKEN, token);
        values.put(COLUMN_RESULTS, results);
        values.put(COLUMN_CREATED, System.currentTimeMillis());
        // CONFLICT_REPLACE swaps the existing row for the new one, which also resets created and
        // restarts the 12-hour lifetime.
        mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteAllForRequestType(int requestType) {
        mOpenHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_REQUEST_TYPE + " = ?",
                new String[] { Integer.toString(requestType) });
    }

    private static class CacheDatabaseHelper extends SQLiteOpenHelper {
        private static final String SQL_CREATE_CACHE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_REQUEST_TYPE + " INTEGER NOT NULL, " +
                COLUMN_TOKEN + " TEXT NOT NULL, " +
                COLUMN_RESULTS + " TEXT NOT NULL, " +
                COLUMN_CREATED + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" + COLUMN_REQUEST_TYPE + ", " + COLUMN_TOKEN + "))";

        CacheDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_CACHE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and rebuilds it empty, so every cached reply is
            // lost and has to be fetched again.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
