/*
 * Persists deferred check-ins in one SQLite table and reads them back. A single store per process
 * is created lazily by getDeferredCheckinStore, which opens the database through the inner open
 * helper, and every method then works on that one writable connection. Writes (create, update,
 * delete) match rows by auth_token plus listing_id. The list queries build WHERE clauses from a
 * location box, the PENDING state and an optional time window, then pass them to
 * executeSelectQuery, which turns each cursor row into a DeferredCheckin through
 * buildDeferredCheckinFromCursor.
 */
package com.galvanor.geoservices.checkin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.Date;

public class DeferredCheckinStore {
    private static final String CHECKIN_TABLE_NAME = "table_deferred_checkin";
    private static final String DATABASE_NAME = "db_deferred_checkins";
    /**
     * Raising this above the installed version makes SQLiteOpenHelper call onUpgrade with the old
     * and new numbers the next time the database is opened; a fresh install goes through onCreate
     * instead.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "DeferredCheckinStore";

    /**
     * Guards the lazy creation of DCStore so that concurrent first calls build only one instance.
     */
    private static Object storeLock = new Object();
    private static DeferredCheckinStore DCStore = null;

    /**
     * Every method uses this one connection; it stays open until close is called.
     */
    private SQLiteDatabase DeferredDB;

    private DeferredCheckinStore(Context ctx) {

        DeferredCheckinOpenHelper dbHelper = new DeferredCheckinOpenHelper(ctx);
        // Opening the writable database here runs onCreate or onUpgrade as needed. Schema setup
        // therefore happens on the thread that first asks for the store, and a failure to open
        // surfaces from getDeferredCheckinStore.
        DeferredDB = dbHelper.getWritableDatabase();

    }

    /**
     * Only the first caller's Context is used to open the database; later calls return the same
     * instance whatever context they pass.
     */
    public static DeferredCheckinStore getDeferredCheckinStore(Context context) {
        synchronized (storeLock) {
            if (DCStore == null) {
                DCStore = new DeferredCheckinStore(context);
            }
        }
        return DCStore;
    }

    /**
     * Closes the one connection shared by every holder of the instance returned by
     * getDeferredCheckinStore.
     */
    public void close() {
        WPLog.d(TAG, "Executing DeferredCheckinStore.close ");
        DeferredDB.close();
    }

    public synchronized void create(DeferredCheckin dc) {
        ContentValues cv = dc.toContentValues();
        WPLog.d(TAG, "Executing create with ConentValue: " + cv.toString());
        // The schema declares no uniqueness on auth_token and listing_id, so inserting the same
        // pair twice stores two rows; isCreated tells whether the pair is already present.
        DeferredDB.insert(CHECKIN_TABLE_NAME, null, cv);
    }

    public synchronized void update(DeferredCheckin dc) {
        ContentValues cv = dc.toContentValues();
        String whereClause = generateWhereClauseForSelect(dc);
        WPLog.d(TAG, "Executing update with ConentValue: " + cv.toString());
        // Every row with the same auth_token and listing_id receives all the values from
        // toContentValues. The selection arguments are null because the values are already written
        // into the clause.
        DeferredDB.update(CHECKIN_TABLE_NAME, cv, whereClause, null);
    }

    /**
     * Returns true when at least one row matches the check-in's auth_token and listing_id. A
     * failed query is logged and reported as false instead of being thrown.
     */
    public boolean isCreated(DeferredCheckin dc) {
        String whereClause = generateWhereClauseForSelect(dc);
        WPLog.d(TAG, "Executing isCreated");
        Cursor cursor = null;
        try {
            cursor =
                DeferredDB.query(CHECKIN_TABLE_NAME, null, whereClause, null, null, null, null);
        } catch (Throwable ex) {
            WPLog.e(TAG, "Error executing query for: isCreated \nExeption: " + ex.toString());
            return false;
        }
        try {
            return (cursor.getCount() > 0);
        } finally {
            cursor.close();
        }
    }

    public synchronized void delete(DeferredCheckin dc) {
        String whereClause = generateWhereClauseForSelect(dc);
        WPLog.d(TAG, "Executing delete");
        // Removes every row for the pair, whatever its state.
        DeferredDB.delete(CHECKIN_TABLE_NAME, whereClause, null);
    }

    public synchronized void deleteAll() {
        WPLog.d(TAG, "Executing deleteAll: ");
        // A null WHERE clause deletes every row in the table.
        DeferredDB.delete(CHECKIN_TABLE_NAME, null, null);
    }

    // Values are escaped as SQL string literals
    protected String generateWhereClauseForSelect(DeferredCheckin dc) {
        // Example: token abc and listing 42 give auth_token= 'abc' AND listing_id= '42', so both
        // columns are compared as text.
        String whereClause =
            "auth_token= " + DatabaseUtils.sqlEscapeString(String.valueOf(dc.getAuthenticationToken()))
                + " AND listing_id= "
                + DatabaseUtils.sqlEscapeString(String.valueOf(dc.getListingId()));
        return whereClause;
    }

    /**
     * Returns PENDING check-ins whose stored position lies strictly inside the bounds that
     * BoxOfLocation gives for the point and range. When targetTime is set, results are also
     * limited to target times near it. Query errors propagate to the caller.
     */
    public ArrayList<DeferredCheckin> getCheckinListByLocationAndTime(double curLat,
        double curLong, long curRange, String userToken, Date targetTime) throws Throwable {
        WPLog.d(TAG, "Executing getCheckinListByLocationAndTime with param: " + curLat + ", "
            + curLong + ", " + curRange + ", "
            + ((targetTime != null) ? targetTime : "Not Define"));

        ArrayList<DeferredCheckin> checkinList = new ArrayList<DeferredCheckin>();

        // Only the time window comes from the user's preferences; userToken does not filter rows
        // by auth_token here.
        CheckInPreference cPref = new CheckInPreference(userToken);
        BoxOfLocation boxLoc = new BoxOfLocation(curLat, curLong, curRange);
        // The comparisons are strict, so a row lying exactly on an edge of the box is excluded.
        String whereClause =
            " latitude>" + boxLoc.getMinLatitude() + " AND latitude<" + boxLoc.getMaxLatitude()
                + " AND longitude>" + boxLoc.getMinLongitude() + " AND longitude<"
                + boxLoc.getMaxLongitude() + " AND state= '"
                + DeferredCheckin.CheckinState.PENDING.toString() + "'";

        if (targetTime != null) {
            // Example: a targetTime of 1,000,000 ms with a window of 300,000 keeps rows whose
            // target_time is strictly between 700,000 and 1,300,000.
            long minTime = targetTime.getTime() - cPref.getTimeWindow();
            long maxTime = targetTime.getTime() + cPref.getTimeWindow();

            whereClause +=
                " AND target_time>" + minTime + " AND target_time<" + maxTime + " ";
        }

        WPLog.d(TAG, "Executing getCheckinListByLocationAndTime with whereClause: " + whereClause);
        executeSelectQuery(checkinList, whereClause);
        WPLog.d(TAG, "Executing getCheckinListByLocationAndTime with total findings: "
            + checkinList.size());

        return checkinList;

    }

    public ArrayList<DeferredCheckin> getCheckinListByLocationAndTime(double curLat,
        double curLong, String userToken, Date targetTime) throws Throwable {

        // Takes the range from CheckinTimeUtil's check-in radius.
        long curRange = CheckinTimeUtil.getCheckinRadius();
        return getCheckinListByLocationAndTime(curLat, curLong, curRange, userToken, targetTime);
    }

    // No time reference
    public ArrayList<DeferredCheckin> getCheckinListByLocationAndTime(double curLat,
        double curLong, String userToken) throws Throwable {
        // A null targetTime skips the target_time condition, so every PENDING row in the box is
        // returned.
        return getCheckinListByLocationAndTime(curLat, curLong, userToken, null);
    }

    /**
     * Unlike the location queries, this method logs errors and swallows them. The list holds
     * whatever was read before the failure, which is empty if the query itself failed.
     */
    public ArrayList<DeferredCheckin> getAllPendingCheckinList() {
        WPLog.d(TAG, "Executing getAllPendingCheckinList");

        ArrayList<DeferredCheckin> checkinList = new ArrayList<DeferredCheckin>();

        String whereClause =
            " state= '" + DeferredCheckin.CheckinState.PENDING.toString() + "' ";

        WPLog.d(TAG, "Executing getAllPendingCheckinList with whereClause: " + whereClause);

        try {
            executeSelectQuery(checkinList, whereClause);
        } catch (Throwable ex) {
            WPLog.e(TAG, "Error executing query for: getAllPendingCheckinList \nExeption: "
                + ex.toString());
        }
        WPLog.d(TAG, "Executing getAllPendingCheckinList with total findings: "
            + checkinList.size());

        return checkinList;
    }

    public ArrayList<DeferredCheckin> getAllPendingCheckinListForUser(String userToken) {
        return null;
    }

    public ArrayList<DeferredCheckin> getAllPendingCheckinListForListingID(String listingID) {
        WPLog.d(TAG, "Executing getAllPendingCheckinListForListingID");

        ArrayList<DeferredCheckin> checkinList = new ArrayList<DeferredCheckin>();

        // String.valueOf turns a null listingID into the literal 'null', which matches only rows
        // that store that text.
        String whereClause =
            " listing_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(listingID)) + " AND "
                + " state= '" + DeferredCheckin.CheckinState.PENDING.toString() + "' ";

        WPLog.d(TAG, "Executing getAllPendingCheckinListForListingID with whereClause: "
            + whereClause);

        try {
            executeSelectQuery(checkinList, whereClause);
        } catch (Throwable ex) {
            WPLog.e(TAG,
                "Error executing query for: getAllPendingCheckinListForListingID \nExeption: "
                    + ex.toString());
        }
        WPLog.d(TAG, "Executing getAllPendingCheckinListForListingID with total findings: "
            + checkinList.size());

        return checkinList;
    }

    /**
     * Appends one DeferredCheckin per matching row to the caller's list, so results accumulate if
     * a non-empty list is passed in. A failed query is logged and rethrown.
     */
    protected void executeSelectQuery(ArrayList<DeferredCheckin> checkinList, String whereClause)
        throws Throwable {

        WPLog.d(TAG, "Executing executeSelectQuery with whereClause: " + whereClause);

        Cursor resultCursor;
        try {
            resultCursor =
                DeferredDB.query(CHECKIN_TABLE_NAME, null, whereClause, null, null, null, null);
        } catch (Throwable ex) {
            WPLog.e(TAG, "Error executing query for: executeSelectQuery \nExeption: "
                + ex.toString());
            throw ex;
        }

        resultCursor.moveToFirst();
        // The count check keeps an empty result, where moveToFirst fails, from reading a row. The
        // loop also stops as soon as moveToNext reports no further row.
        while (!resultCursor.isAfterLast() && resultCursor.getCount() > 0) {

            DeferredCheckin dcObj = buildDeferredCheckinFromCursor(resultCursor);
            checkinList.add(dcObj);
            if (!resultCursor.moveToNext()) {
                break;
            }
        }
        resultCursor.close();
    }

    protected DeferredCheckin buildDeferredCheckinFromCursor(Cursor resultCursor) {

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so these
        // six reads need the full row shape. The state, actual_time and create_time columns are
        // stored but not read back.
        int colIndex = resultCursor.getColumnIndexOrThrow("auth_token");
        String authToken = resultCursor.getString(colIndex);
        colIndex = resultCursor.getColumnIndexOrThrow("latitude");
        double lat = resultCursor.getDouble(colIndex);
        colIndex = resultCursor.getColumnIndexOrThrow("longitude");
        double lng = resultCursor.getDouble(colIndex);
        colIndex = resultCursor.getColumnIndexOrThrow("listing_id");
        String listingID = resultCursor.getString(colIndex);
        colIndex = resultCursor.getColumnIndexOrThrow("listing_name");
        String listingName = resultCursor.getString(colIndex);
        colIndex = resultCursor.getColumnIndexOrThrow("target_time");
        // The long stored in target_time is used as the Date's epoch milliseconds.
        Date targTime = new Date(resultCursor.getLong(colIndex));
        
        String eventPackageStr = null;
        // A cursor without the event_package column gives -1, which leaves eventPackageStr null.
        colIndex = resultCursor.getColumnIndex("event_package");
        if (colIndex != -1) {
            try {
                eventPackageStr = resultCursor.getString(colIndex);
            } catch (NullPointerException e) {
                // ignored
            }
        }

        DeferredCheckin dcObj =
            new DeferredCheckin(authToken, lat, lng, listingID, listingName, targTime,
                eventPackageStr);
        return dcObj;
    }

    /**
     * Non-static inner class, so it reaches the outer constants. It defines the schema for a fresh
     * database and migrates a version 1 database by adding event_package.
     */
    private class DeferredCheckinOpenHelper extends SQLiteOpenHelper {

        private String LatitutdeIndex = "LatitutdeIndex";
        private String LongitudeIndex = "LongitudeIndex";
        private String CreatedTimeIndex = "CreatedTimeIndex";
        private String TargetedTimeIndex = "TargetedTimeIndex";
        private String ListingIDIndex = "ListingIDIndex";

        public DeferredCheckinOpenHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            WPLog.d(TAG, "DeferredCheckinOpenHelper - onCreate " + DATABASE_NAME + ":"
                + DATABASE_VERSION + ":" + CHECKIN_TABLE_NAME);
            // The time columns are declared LONG, which SQLite gives NUMERIC affinity.
            // event_package is the only nullable column.
            String sqlTableCreation = "CREATE TABLE IF NOT EXISTS " + CHECKIN_TABLE_NAME
                + " (" + "auth_token" + " TEXT NOT NULL, "
                + "latitude" + " REAL NOT NULL, "
                + "longitude" + " REAL NOT NULL, "
                + "listing_id" + " TEXT NOT NULL, "
                + "listing_name" + " TEXT NOT NULL, "
                + "state" + " TEXT NOT NULL, "
                + "target_time" + " LONG NOT NULL, "
                + "actual_time" + " LONG NOT NULL, "
                + "create_time" + " LONG NOT NULL, "
                + "event_package" + " TEXT" + ")";

            db.execSQL(sqlTableCreation);

            // Single-column indexes back the latitude and longitude range filters, the target_time
            // window and listing_id lookups, plus create_time. IF NOT EXISTS makes running these
            // statements again harmless.
            String sqlLatitudeIndex = "CREATE INDEX IF NOT EXISTS " + LatitutdeIndex + " ON "
                + CHECKIN_TABLE_NAME + "(" + "latitude" + ")";
            String sqlLongitudeIndex = "CREATE INDEX IF NOT EXISTS " + LongitudeIndex + " ON "
                + CHECKIN_TABLE_NAME + "(" + "longitude" + ")";
            String sqlCreatedTimeIndex = "CREATE INDEX IF NOT EXISTS " + CreatedTimeIndex + " ON "
                + CHECKIN_TABLE_NAME + "(" + "create_time" + ")";
            String sqlTargetedTimeIndex = "CREATE INDEX IF NOT EXISTS " + TargetedTimeIndex + " ON "
                + CHECKIN_TABLE_NAME + "(" + "target_time" + ")";
            String sqlListingIDIndex = "CREATE INDEX IF NOT EXISTS " + ListingIDIndex + " ON "
                    + CHECKIN_TABLE_NAME + "(" + "listing_id" + ")";

            WPLog.d(TAG, "DeferredCheckinOpenHelper - onCreate - create indexes ");
            db.execSQL(sqlLatitudeIndex);
            db.execSQL(sqlLongitudeIndex);
            db.execSQL(sqlCreatedTimeIndex);
            db.execSQL(sqlTargetedTimeIndex);
            db.execSQL(sqlListingIDIndex);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only the step from version 1 to 2 is handled. It adds the nullable event_package
            // column, so existing rows read back with a null event package.
            switch (oldVersion) {
                case 1:
                    switch (newVersion) {
                        case 2:
                            db.execSQL("ALTER TABLE " + CHECKIN_TABLE_NAME + " ADD COLUMN "
                                + "event_package" + " TEXT");
                        default:
                            break;
                    }
            }
        }

    }

}
