/*
 * Serves read and write access to two SQLite suggestion stores, one for business terms and one for
 * locations, under a single content authority. onCreate builds a DatabaseHelper for each store
 * from its asset file, calls createDataBase on both, then registers three URI paths under the
 * authority read from preferences. query, insert, delete and getType all dispatch on the code the
 * shared static matcher returns. Business URIs use the business helper, location URIs use the
 * location helper, and the nearest-neighborhood path reads the location table but writes nothing.
 * Unknown URIs throw from query and getType, while insert and delete catch their own exceptions
 * and only log them.
 */
package com.galvanor.search.data.autosuggest;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galvanor.provider.SQLiteContentProviderBase;
import com.galvanor.search.data.DatabaseHelper;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;

public class AutoSuggestContentProvider extends SQLiteContentProviderBase {

    public static final String TAG = "AutoSuggestContentProvider";

    /**
     * Passed to both helpers, so the business and location stores always share one version number.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String BUSINESS_DATABASE_NAME = "businessWPAutoSuggest.db";
    public static final String LOCATION_DATABASE_NAME = "locationWPAutoSuggest.db";

    /**
     * Codes returned by URI_MATCHER that the switch statements below dispatch on.
     */
    private static final int LOCATION_AUTO_SUGGEST = 1;
    private static final int NEAREST_NEIGHBORHOOD = 2;
    private static final int BUSINESS_AUTO_SUGGEST = 3;
    
    /**
     * Not final: the value is read only when a helper is built, so a change affects only helpers
     * created afterwards.
     */
    public static String BUSINESS_DB_ASSET_FILE = "NameCategory_JUL_31_2014.sqlite";
    public static String LOCATION_DB_ASSET_FILE = "CityStateDatabase_AUG_25_2014.sqlite";

    /**
     * Static, so every instance shares it; each instance whose mAuthority is still null registers
     * the same three paths again.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private DatabaseHelper mBusinessOpenHelper;
    private DatabaseHelper mLocationOpenHelper;
    /**
     * Null until setupAuthority runs; query uses it for logging and for the notification URI.
     */
    private String mAuthority;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mBusinessOpenHelper = new DatabaseHelper(context, DATABASE_VERSION,
                BUSINESS_DATABASE_NAME, TAG, BUSINESS_DB_ASSET_FILE);
        mLocationOpenHelper = new DatabaseHelper(context, DATABASE_VERSION,
                LOCATION_DATABASE_NAME, TAG, LOCATION_DB_ASSET_FILE);
        // Both stores are prepared at creation, before any query can reach getReadableDatabase.
        mBusinessOpenHelper.createDataBase();
        mLocationOpenHelper.createDataBase();

        // Skips registration when setBusinessDatabaseHelper already ran setupAuthority on this
        // instance.
        if (mAuthority == null) {
            setupAuthority(context);
        }

        return true;
    }

    /**
     * The base class only ever receives the business helper; location writes below open the
     * location helper directly.
     */
    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        return mBusinessOpenHelper;
    }

    /**
     * For instances made with new, where the system never calls onCreate; only the business helper
     * is built, so such an instance can serve business URIs only.
     */
    protected DatabaseHelper setBusinessDatabaseHelper(Context ctx) {
        if (mAuthority == null) {
            setupAuthority(ctx);
        }
        mBusinessOpenHelper = new DatabaseHelper(ctx, DATABASE_VERSION,
                BUSINESS_DATABASE_NAME, TAG, BUSINESS_DB_ASSET_FILE);
        return mBusinessOpenHelper;
    }

    private void setupAuthority(Context context) {
        mAuthority = LibPreferenceUtil.getInstance(context).getAutosuggestAuthority();
        WPLog.d(TAG, "Adding uris for authority:" + mAuthority);

        URI_MATCHER.addURI(mAuthority, "locationautosuggest", LOCATION_AUTO_SUGGEST);
        URI_MATCHER.addURI(mAuthority, "locationautosuggest/nearest_neighborhood",
                NEAREST_NEIGHBORHOOD);
        URI_MATCHER.addURI(mAuthority, "businessautosuggest", BUSINESS_AUTO_SUGGEST);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        WPLog.d(TAG, "Provider:" + mAuthority);
        WPLog.d(TAG, "Suggestion uri:" + uri.toString());

        switch (URI_MATCHER.match(uri)) {
            case LOCATION_AUTO_SUGGEST:
                qb.setTables(LocationSuggestion.Provider.TABLE_NAME);
                db = mLocationOpenHelper.getReadableDatabase();
                break;
            case NEAREST_NEIGHBORHOOD:
                // The lat and long must arrive as the first two selection args; they are then
                // passed through to the query unchanged.
                if ((selectionArgs.length < 2)) {
                    throw new IllegalArgumentException(
                            "When making a nearest neighborhood query you "
                                    + "must specify the lat and long as selection arguments");
                }
                qb.setTables(LocationSuggestion.Provider.TABLE_NAME);
                db = mLocationOpenHelper.getReadableDatabase();
                break;
            case BUSINESS_AUTO_SUGGEST:
                qb.setTables(BusinessSuggestion.Provider.TABLE_NAME);
                db = mBusinessOpenHelper.getReadableDatabase();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = null;
        try {
            // No grouping or having clause, and the limit caps every result at twenty rows.
            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, "20");
            // getContext is null on instances made with new, so the notification URI is set only
            // on system-created providers.
            if (getContext() != null)
            {
                c.setNotificationUri(getContext().getContentResolver(),
                        Uri.parse("content://" + mAuthority));
            }
        } catch (Exception ex) {
            // On any query failure the error is logged and c stays null, so callers must handle a
            // null cursor.
            WPLog.e(TAG, ex.toString());
            ex.printStackTrace();
        }
        return c;
    }

    @Override
    public int updateInTransaction(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        // Updates are not supported: nothing is written and zero rows are always reported.
        return 0;
    }

    @Override
    public Uri insertInTransaction(Uri uri, ContentValues values) {
        // The business database is opened for every insert, whatever the URI.
        SQLiteDatabase db = mBusinessOpenHelper.getWritableDatabase();
        long rowId = 0;
        try {
            switch (URI_MATCHER.match(uri)) {
                case LOCATION_AUTO_SUGGEST:
                    rowId = mLocationOpenHelper.getWritableDatabase().insert(LocationSuggestion.Provider.TABLE_NAME, null, values);
                    break;
                case NEAREST_NEIGHBORHOOD:
                    // Nothing is inserted; rowId stays 0 and the log still reports success.
                    break;
                case BUSINESS_AUTO_SUGGEST:
                    rowId = db.insert(BusinessSuggestion.Provider.TABLE_NAME, null, values);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            WPLog.i(TAG, "Insert succeed: " + uri.toString() + " Values: " + values.toString()
                    + " Row: " + Long.toString(rowId));
        } catch (Exception ex) {
            WPLog.e(TAG, "Insert failed: " + ex.toString());
            ex.printStackTrace();
        }
        // The request URI comes back unchanged, whether or not a row was added.
        return uri;
    }

    @Override
    public int deleteInTransaction(Uri uri, String where, String[] whereArgs) {
        // The business database is opened for every delete, whatever the URI.
        SQLiteDatabase db = mBusinessOpenHelper.getWritableDatabase();
        int count = 0;
        try {
            switch (URI_MATCHER.match(uri)) {
                case LOCATION_AUTO_SUGGEST:
                    count = mLocationOpenHelper.getWritableDatabase().delete(LocationSuggestion.Provider.TABLE_NAME, where, whereArgs);
                    break;
                case NEAREST_NEIGHBORHOOD:
                    // don't do anything for now.
                    break;
                case BUSINESS_AUTO_SUGGEST:
                    count = db.delete(BusinessSuggestion.Provider.TABLE_NAME, where, whereArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            WPLog.i(TAG, "Delete succeed: " + uri.toString() + " Selection: " + where
                    + " selectionArgs: " + whereArgs[0].toString() + " Row removed: "
                    + Integer.toString(count));
        } catch (Exception ex) {
            WPLog.e(TAG, "Delete failed: " + ex.toString());
            ex.printStackTrace();
        }
        // Stays 0 for nearest-neighborhood URIs and for deletes that fail before returning a
        // count.
        return count;
    }

    // Change notifications are not sent.
    @Override
    protected void notifyChange(Uri changedUri) {
    }

    @Override
    public String getType(Uri uri) {
        String m;
        // Both location paths share the location MIME type.
        switch (URI_MATCHER.match(uri)) {
            case LOCATION_AUTO_SUGGEST:
            case NEAREST_NEIGHBORHOOD:
                m = LocationSuggestion.Provider.CONTENT_TYPE;
                break;
            case BUSINESS_AUTO_SUGGEST:
                m = BusinessSuggestion.Provider.CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return m;
    }
}
