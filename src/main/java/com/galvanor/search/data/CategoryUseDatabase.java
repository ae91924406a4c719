/*
 * Keeps a usage count per business category in one SQLite table, one row per category id, with its
 * name and the time it was last used. A lazily created process-wide instance wraps the open
 * helper. incrementCategoryUsage writes the counts, removeCategoryUsage drops a row, and
 * getTopEntries reads them back ranked by count and recency as BusinessCategory objects. The
 * instance methods are synchronized on the instance, so calls through it run one at a time.
 */
package com.galvanor.search.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvanor.service.data.BusinessCategory;

import java.util.ArrayList;

/**
 * Counts how often each business category is used, so the most used ones can be offered first.
 */
public class CategoryUseDatabase {

    private static final String DATABASE_NAME = "category_use.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "category_use";

    private static final String COLUMN_CATEGORY_ID = "category_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_USE_COUNT = "use_count";
    private static final String COLUMN_LAST_USED = "last_used";

    private static final Object sync = new Object();
    private static CategoryUseDatabase instance;

    private final CategoryUseDatabaseHelper mOpenHelper;

    private CategoryUseDatabase(Context context) {
        mOpenHelper = new CategoryUseDatabaseHelper(context);
    }

    public static CategoryUseDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the shared
                    // instance does not hold on to an Activity.
                    instance = new CategoryUseDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Adds one use of the category, storing it with a count of 1 the first time. The name is
     * updated to the one given.
     */
    public synchronized void incrementCategoryUsage(String categoryId, String name) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long now = System.currentTimeMillis();

        // The update and the insert commit together; if either throws, endTransaction runs without
        // setTransactionSuccessful and both are rolled back.
        db.beginTransaction();
        try {
            // Runs before the insert on purpose. For a known id it bumps the count, e.g. 3 to 4,
            // and the insert below then hits the primary key and is ignored. For a new id it
            // matches no row, and the insert adds it with count 1. Inserting first would make a
            // new category start at 2.
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_USE_COUNT + " = " + COLUMN_USE_COUNT + " + 1, "
                    + COLUMN_NAME + " = ?, " + COLUMN_LAST_USED + " = ? WHERE " + COLUMN_CATEGORY_ID + " = ?",
                    new Object[] { name, now, categoryId });

            ContentValues values = new ContentValues();
            values.put(COLUMN_CATEGORY_ID, categoryId);
            values.put(COLUMN_NAME, name);
            values.put(COLUMN_USE_COUNT, 1);
            values.put(COLUMN_LAST_USED, now);
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void removeCategoryUsage(String categoryId) {
        mOpenHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_CATEGORY_ID + " = ?",
                new String[] { categoryId });
    }

    /**
     * At most maxEntries categories, most used first; equal counts put the latest used first.
     */
    public synchronized ArrayList<BusinessCategory> getTopEntries(int maxEntries) {
        ArrayList<BusinessCategory> categories = new ArrayList<BusinessCategory>();

        // Only id and name are read, so the returned categories carry nothing else; the column
        // indexes 0 and 1 below follow this projection order.
        Cursor c = mOpenHelper.getReadableDatabase().query(TABLE_NAME,
                new String[] { COLUMN_CATEGORY_ID, COLUMN_NAME }, null, null, null, null,
                COLUMN_USE_COUNT + " DESC, " + COLUMN_LAST_USED + " DESC", Integer.toString(maxEntries));
        try {
            while (c.moveToNext()) {
                BusinessCategory category = new BusinessCategory();
                category.id = c.getString(0);
                category.name = c.getString(1);
                categories.add(category);
            }
        } finally {
            c.close();
        }
        return categories;
    }

    private static class CategoryUseDatabaseHelper extends SQLiteOpenHelper {
        private static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_CATEGORY_ID + " TEXT PRIMARY KEY, " +
                COLUMN_NAME + " TEXT, " +
                COLUMN_USE_COUNT + " INTEGER NOT NULL, " +
                COLUMN_LAST_USED + " INTEGER NOT NULL)";

        CategoryUseDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and all its counts before recreating it, so usage
            // ranking starts again from empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
