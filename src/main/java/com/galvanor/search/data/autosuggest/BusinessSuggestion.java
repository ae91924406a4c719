/*
 * Models a business suggestion term and wraps the business table of the auto-suggest provider in
 * three operations: checking whether a prefix already exists, adding a user-entered term, and
 * removing all user-entered terms. Each operation creates an AutoSuggestContentProvider with new,
 * builds its business helper through setBusinessDatabaseHelper, calls the provider method directly
 * with the content URI for the preference authority, and closes the helper afterwards. Provider
 * holds the column names, MIME types and the ContentValues and Cursor mapping. Where clauses and
 * their arguments pass through static fields shared by every call.
 */
package com.galvanor.search.data.autosuggest;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galvanor.search.data.DatabaseHelper;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;

public class BusinessSuggestion {

    private static final String TAG = "BusinessSuggestion";

    // This is user entered business.
    private static final int BUSINESS_TYPE_USER_ENTERED = 2;

    /**
     * Static and rebuilt at the start of isSuggestionExisted and
     * removeUserInputBusinessSuggestion, so every caller shares one instance.
     */
    private static StringBuilder selection = null;

    private static String[] selectionArgs = null;

    /**
     * Renaming rank to _id gives the cursor the BaseColumns id column.
     */
    private static final String[] BUSINESS_SUGGEST_PROJECTION = new String[] {
            IDataBaseColumns.NAME, IDataBaseColumns.RANK + " as " + BaseColumns._ID,
            IDataBaseColumns.TYPE,
    };

    public String businessName;

    public int businessType;

    interface IDataBaseColumns {
        // Business name
        public static final String NAME = "term";

        // Ranking
        public static final String RANK = "rank";

        // Business type; 2 marks a user entered term.
        public static final String TYPE = "type";
    }

    public static final class Provider implements BaseColumns, IDataBaseColumns {

        public static final String TABLE_NAME = "autoSuggestTerms";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.galvanor.businessautosuggest";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.galvanor.businessautosuggest";

        // Built once from the first authority passed in.
        private static Uri contentUri = null;
        private static Object sync = new Object();

        /**
         * The first authority passed in fixes the URI; later calls return it even if they pass a
         * different authority.
         */
        public static Uri getContentUriForAuthority(String autoSuggestAuthority) {
            if (contentUri == null) {
                synchronized (sync) {
                    if (contentUri == null) {
                        contentUri = Uri.parse("content://" + autoSuggestAuthority
                                + "/businessautosuggest");
                    }
                }
            }
            return contentUri;
        }

        /**
         * A null name is left out, but the type is always put, as 0 if it was never set.
         */
        public static ContentValues getContentValues(BusinessSuggestion wpBusinessAutoSuggest) {
            ContentValues values = new ContentValues();
            if (wpBusinessAutoSuggest.businessName != null) {
                values.put(Provider.NAME, wpBusinessAutoSuggest.businessName);
            }
            values.put(Provider.TYPE, wpBusinessAutoSuggest.businessType);
            return values;
        }

        /**
         * Only the name is read; businessType stays 0 whatever the row holds.
         */
        public static BusinessSuggestion fromCursor(Cursor c) {
            BusinessSuggestion wpBusinessAutoSuggest = new BusinessSuggestion();
            // query term
            int nameColumn = c.getColumnIndex(Provider.NAME);
            if (nameColumn != -1) {
                wpBusinessAutoSuggest.businessName = c.getString(nameColumn);
            }
            return wpBusinessAutoSuggest;
        }
    }

    /**
     * Returns true if a business suggestion starting with the search text is already in the
     * database, false if none is found. Returns true when the lookup can't be made.
     */
    public static boolean isSuggestionExisted(Activity act, String search) {
        // Starts true, so a null act or search, or a null cursor from a failed query, all count as
        // already existing.
        boolean result = true;
        // Build where clause
        selection = new StringBuilder();
        selection.append(IDataBaseColumns.NAME);
        selection.append(" LIKE ?");

        // The prefix pattern for search "pizza" is "pizza%", which also matches stored terms such
        // as "pizza place".
        selectionArgs = new String[] {
            search + "%"
        };
        if (act != null && search != null) {
            AutoSuggestContentProvider asProvider = new AutoSuggestContentProvider();
            // The fresh provider never had onCreate called, so the business helper must be built
            // here before query can use it.
            DatabaseHelper helper = asProvider.setBusinessDatabaseHelper(act);
            // Query database
            Cursor cur = asProvider
                    .query(Provider.getContentUriForAuthority(LibPreferenceUtil.getInstance(act)
                            .getAutosuggestAuthority()), BUSINESS_SUGGEST_PROJECTION, selection == null ? null
                            : selection.toString(), selectionArgs, IDataBaseColumns.RANK + " ASC");
            if (cur != null) {
                int count = cur.getCount();
                // Only whether any row matched matters; the provider caps results at twenty rows
                // anyway.
                if (count > 0) {
                    WPLog.w(TAG, "Suggestion exists: " + search);
                    result = true;
                } else {
                    WPLog.w(TAG, "Suggestion not exists:" + search);
                    result = false;
                }
                cur.close();
            }
            helper.close();
        }
        return result;
    }

    public static boolean addBusinessSuggestion(Activity act, String search) {
        ContentValues values = new ContentValues();
        values.put(IDataBaseColumns.NAME, search);
        // Type 2 tags the row as user entered, which is what removeUserInputBusinessSuggestion
        // deletes by.
        values.put(IDataBaseColumns.TYPE, BUSINESS_TYPE_USER_ENTERED);
        // Returns true whenever act and search are non-null, even if the insert failed, because
        // the provider logs and swallows insert errors.
        if (act != null && search != null) {
            AutoSuggestContentProvider asProvider = new AutoSuggestContentProvider();
            DatabaseHelper helper = asProvider.setBusinessDatabaseHelper(act);
            asProvider.insertInTransaction(Provider.getContentUriForAuthority(LibPreferenceUtil
                    .getInstance(act).getAutosuggestAuthority()), values);
            helper.close();
            return true;
        } else {
            return false;
        }
    }

    public static boolean removeUserInputBusinessSuggestion(Activity act) {
        // Build where clause
        selection = new StringBuilder();
        selection.append(IDataBaseColumns.TYPE);
        // Compares the type column with the MATCH operator against the text "2".
        selection.append(" MATCH ?");

        selectionArgs = new String[] {
            Integer.toString(BUSINESS_TYPE_USER_ENTERED)
        };
        // Returns true for any non-null act, however many rows were removed.
        if (act != null) {
            AutoSuggestContentProvider asProvider = new AutoSuggestContentProvider();
            DatabaseHelper helper = asProvider.setBusinessDatabaseHelper(act);
            asProvider.deleteInTransaction(Provider.getContentUriForAuthority(LibPreferenceUtil
                    .getInstance(act).getAutosuggestAuthority()), selection.toString(),
                    selectionArgs);
            helper.close();
            return true;
        } else {
            return false;
        }
    }
}
