/*
 * Writes go through the subclass's helper and hooks; queries are not routed here. Observers are
 * notified only after endTransaction returns, so they never see uncommitted rows. A hook that
 * throws skips both the commit and the notification.
 */
package com.galvanor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * ContentProvider over a SQLite database. insert, update and delete open the writable database
 * into mDb, run the subclass's ...InTransaction method inside a transaction and, when something
 * changed, call notifyChange with the request URI.
 */
public abstract class SQLiteContentProviderBase extends ContentProvider {

    protected SQLiteOpenHelper mOpenHelper;
    protected SQLiteDatabase mDb;

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    protected abstract void notifyChange(Uri uri);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        // The database is opened before beginTransaction, because mDb must point at a writable
        // database before any transaction can start.
        openDatabase();
        mDb.beginTransaction();
        try {
            result = insertInTransaction(uri, values);
            // Reached only if the hook returned normally. If it throws, this is skipped,
            // endTransaction rolls the work back, and the exception leaves insert without any
            // notification.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }

        // A null URI is the hook's way of saying nothing was inserted, so observers are not told.
        if (result != null) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        openDatabase();
        mDb.beginTransaction();
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }

        // A count of zero, such as an update whose selection matches no row, means nothing
        // changed, so there is no notification.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        openDatabase();
        mDb.beginTransaction();
        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }

        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void openDatabase() {
        // The helper is requested from the subclass on every write rather than cached once, so
        // mOpenHelper and mDb follow whatever getDatabaseHelper returns at that moment.
        mOpenHelper = getDatabaseHelper(getContext());
        mDb = mOpenHelper.getWritableDatabase();
    }
}
