/*
 * Supplies a SQLite database by copying a prebuilt file out of the app's assets instead of
 * building a schema. The constructor takes the database name, version, log tag and asset path.
 * createDataBase asks checkDataBase whether a file already exists at the given version and copies
 * the asset only when it does not. onCreate does nothing, and onUpgrade deletes the database file.
 */
package com.galvanor.search.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvanor.util.WPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Copied from the constructor arguments; the super constructor receives the same name and
	 * version.
	 */
	private String DATABASE_NAME;
	private int DATABASE_VERSION;
	private String TAG;
	private String DB_ASSET_FILE;

	private final Context mContext;

	public DatabaseHelper(Context context, int version, String dbname,
			String tag, String assetFile) {
		super(context, dbname, null, version);
		this.mContext = context;
		this.DATABASE_VERSION = version;
		this.DATABASE_NAME = dbname;
		this.TAG = tag;
		this.DB_ASSET_FILE = assetFile;

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// do nothing - database is copied from assets
	}

	/**
	 * Copies the asset only when checkDataBase reports no usable file. getReadableDatabase runs
	 * first so the framework creates the file and its directory before the copy overwrites it. On
	 * an IOException the partly written file is deleted, and close runs in every case.
	 */
	public void createDataBase() {

		WPLog.i(TAG, "Creating database: " + DATABASE_NAME + " (v"
				+ DATABASE_VERSION + ")");
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				WPLog.e(DATABASE_NAME, "error", e);
				mContext.deleteDatabase(DATABASE_NAME);
			} finally {
				this.close();
			}
		}

	}

	/**
	 * Returns true only when the file exists, opens, and already has DATABASE_VERSION. On a
	 * version mismatch it stamps the new version, then closes and nulls the handle, so it returns
	 * false and createDataBase copies the asset over the file. An open failure also returns false.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			File dbFile = mContext.getDatabasePath(DATABASE_NAME);
			if (dbFile.exists()) {
				checkDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				if (checkDB != null && checkDB.getVersion() != DATABASE_VERSION) {
					checkDB.setVersion(DATABASE_VERSION);
					checkDB.close();
					checkDB = null;
				}
			}
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	private void copyDataBase() throws IOException {
		String outFileName = mContext.getDatabasePath(DATABASE_NAME).getPath();
		AssetManager am = mContext.getAssets();

		OutputStream os = new FileOutputStream(outFileName);
		InputStream is = null;
		try {
			// Copies in 1024-byte chunks; write uses length because the last read may fill only
			// part of the buffer.
			byte[] buffer = new byte[1024];
			int length;
			is = am.open(DB_ASSET_FILE);
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		} finally {
			// The nested finally closes the output stream even when closing the input stream
			// throws.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				os.close();
			}
		}
	}

	/**
	 * Deletes the database file when the framework finds an older stored version; onCreate does
	 * nothing, so no tables are built here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mContext.deleteDatabase(DATABASE_NAME);
		this.onCreate(db);
	}

}
