/*
 * Keeps two kinds of per-message records, viewed messages and delayed messages, in a small SQLite
 * database exposed through a content provider whose authority comes from preferences. onCreate
 * builds the database helper and registers both table paths on the shared matcher. Insert and
 * delete resolve the table through that matcher. Query cursors watch a notification URI built by
 * UserMessagesContract, and notifyChange reports changes to the content resolver. Updates change
 * no rows and return 0.
 */
package com.galvanor.search.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galvanor.provider.SQLiteContentProviderBase;
import com.galvanor.provider.UserMessagesContract;
import com.galvanor.util.LibPreferenceUtil;

public class UserMessagesProvider extends SQLiteContentProviderBase
{

    private static final int VIEWED_MESSAGES = 1;
    private static final int DELAYED_MESSAGES = 2;

    /**
     * Static and shared by every instance; its paths are added in setupAuthority.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Authority read from preferences; the notification URIs of both tables are built from it.
     */
    private String mAuthority;

    private ContentResolver mContentResolver;

    /**
     * Must run before any URI is matched, because the matcher holds no paths until then. The
     * authority is fixed when this runs.
     */
    private void setupAuthority(Context context)
    {
        LibPreferenceUtil libPreferenceUtil = LibPreferenceUtil.getInstance(context);
        mAuthority = libPreferenceUtil.getUserMessagesAuthority();

        sUriMatcher.addURI(mAuthority, "viewed_messages", VIEWED_MESSAGES);
        sUriMatcher.addURI(mAuthority, "delayed_messages", DELAYED_MESSAGES);

    }
    @Override
    public SQLiteOpenHelper getDatabaseHelper(Context context)
    {
        // Returns the helper built in onCreate; the context argument is not used.
        return mOpenHelper;
    }

    @Override
    public boolean onCreate()
    {
        mOpenHelper = new MainDatabaseHelper(getContext());
        mContentResolver = getContext().getContentResolver();

        // The authority and matcher paths are set up only when no authority is held yet.
        if (mAuthority == null) {
            setupAuthority(getContext());
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String groupBy = null;
        String limit = null;
        Uri notifiedUri = null;

        int match = sUriMatcher.match(uri);
        // Each match picks the table and the contract URI whose changes the returned cursor will
        // watch.
        switch (match)
        {
            case VIEWED_MESSAGES:
                qb.setTables(MainDatabaseHelper.VIEWED_MESSAGES_TABLE);
                notifiedUri = UserMessagesContract.ViewedMessages.getContentUri(mAuthority);
                break;
            case DELAYED_MESSAGES:
                qb.setTables(MainDatabaseHelper.DELAYED_MESSAGES_TABLE);
                notifiedUri = UserMessagesContract.DelayedMessages.getContentUri(mAuthority);
                break;
        }

        // groupBy and limit are null here, so the query returns every matching row without
        // grouping or limit.
        return query(db, qb, projection, selection, selectionArgs, sortOrder, groupBy, limit, notifiedUri);
    }

    @Override
    public String getType(Uri uri)
    {
        // Each table has its own MIME type. Any other URI throws here as unknown.
        int match = sUriMatcher.match(uri);
        switch (match)
        {
            case VIEWED_MESSAGES:
                return "vnd.android.cursor.dir/vnd.com.galvanor.provider.viewed_messages";
            case DELAYED_MESSAGES:
                return "vnd.android.cursor.dir/vnd.com.galvanor.provider.delayed_messages";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs)
    {
        int delCount = 0;
        int match = sUriMatcher.match(uri);
        switch (match)
        {
            case VIEWED_MESSAGES:
                // Selection and arguments go straight to the table. A null selection deletes every
                // row, as SQLiteDatabase.delete does.
                delCount = mDb.delete(MainDatabaseHelper.VIEWED_MESSAGES_TABLE, selection, selectionArgs);
                break;
            case DELAYED_MESSAGES:
                delCount = mDb.delete(MainDatabaseHelper.DELAYED_MESSAGES_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return delCount;
    }

    private Cursor query(
            SQLiteDatabase db, SQLiteQueryBuilder qb,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder, String groupBy, String limit, Uri notifiedUri)
    {
        // The having clause is passed as null.
        Cursor ret = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);

        if (ret != null)
        {
            // Registers the cursor on notifiedUri, so a later change notice on that URI marks the
            // cursor changed.
            ret.setNotificationUri(mContentResolver, notifiedUri);
        }

        return ret;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    protected void notifyChange(Uri uri)
    {
        // A null observer means no observer is left out of the notice, and false means no sync to
        // the network is requested.
        mContentResolver.notifyChange(uri, null, false);
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values)
    {
        // rowId stays 0 for an unknown URI, and SQLiteDatabase.insert returns -1 on failure; in
        // both cases null is returned instead of a row URI.
        long rowId = 0;
        int match = sUriMatcher.match(uri);
        switch (match)
        {
            case VIEWED_MESSAGES:
            {
                rowId = mDb.insert(MainDatabaseHelper.VIEWED_MESSAGES_TABLE, null, values);
                break;
            }
            case DELAYED_MESSAGES:
            {
                rowId = mDb.insert(MainDatabaseHelper.DELAYED_MESSAGES_TABLE, null, values);
                break;
            }

        }

        if (rowId <= 0)
        {
            return null;
        }

        // Appends the new row id to the request URI; for example, .../viewed_messages with row 5
        // gives .../viewed_messages/5.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Opens user_messages.db at version 1 and creates both tables when the file is first created.
     */
    protected final static class MainDatabaseHelper extends SQLiteOpenHelper
    {
        private static final String VIEWED_MESSAGES_TABLE = "viewed_messages";
        private static final String DELAYED_MESSAGES_TABLE = "delayed_messages";

        /**
         * Records which message was viewed under which app_version. Both columns are NOT NULL, so
         * an insert missing either one fails and returns null.
         */
        private static final String SQL_CREATE_VIEWED_MESSAGES_TABLE =
                "CREATE TABLE " + VIEWED_MESSAGES_TABLE + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "message_id UUID NOT NULL, " +
                "app_version VARCHAR(10) NOT NULL)";

        /**
         * Records a message id with its new_launch_count; both columns are required.
         */
        private static final String SQL_CREATE_DELAYED_MESSAGES_TABLE =
                "CREATE TABLE " + DELAYED_MESSAGES_TABLE + " ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "message_id UUID NOT NULL, " +
                        "new_launch_count INTEGER NOT NULL)";

        public static final String DB_NAME = "user_messages.db";



        public MainDatabaseHelper(Context context){
            super(context, DB_NAME, null, 1);
        }

        /**
         * Runs only when the database file is first created, and creates both tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(SQL_CREATE_VIEWED_MESSAGES_TABLE);
            db.execSQL(SQL_CREATE_DELAYED_MESSAGES_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }

    }
}
