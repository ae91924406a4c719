/*
 * Lazily created single instance that looks up whitelist names by category id in an asset-backed
 * database. getInstance builds it once through DatabaseHelper and keeps the writable handle.
 * getWhitelistName queries the whitelist table through that handle.
 */
package com.galvanor.search.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WhitelistCategories {

	public static final String DATABASE_NAME = "whiteList.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TAG = "WhitelistCategories";
	public static final String DB_ASSET_FILE = "Whitelist_AUG_25_2014.sqlite";
	private static final String TABLE_NAME = "whitelist";

	private SQLiteDatabase db;

	private static Object sync= new Object();
	/**
	 * Being volatile, together with the double-checked lock in getInstance, lets later calls skip
	 * the lock once the instance is set; only the Context from the first call is used.
	 */
	private static volatile WhitelistCategories instance;
    private WhitelistCategories(Context ctx) {
		final DatabaseHelper dbHelper = new DatabaseHelper(ctx,
				DATABASE_VERSION, DATABASE_NAME, TAG, DB_ASSET_FILE);
		db = dbHelper.getWritableDatabase();
	}
	
	public static WhitelistCategories getInstance(Context ctx){
		if (instance == null){
			synchronized (sync) {
				if (instance == null){
					instance = new WhitelistCategories(ctx);
				}
			}
		}
		return instance;
	}

	/**
	 * Synchronized so queries on the shared handle run one at a time. Returns the name column of
	 * the first row whose category_id equals term, or null when no row matches; the cursor is
	 * closed in every case.
	 */
	public synchronized String getWhitelistName(String term) {
		String whiteListName = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, null, "category_id = ? ",
					new String[] { term }, null, null, null);
			if (c != null && c.moveToNext()) {
				whiteListName = c.getString(c.getColumnIndex("name"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return whiteListName;
	}

}
