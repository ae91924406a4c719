/*
 * Serves search suggestions as a read-only content provider. onCreate finds this provider's
 * authority among the package's provider entries and registers the query and shortcut paths on the
 * shared static matcher; query then answers both path kinds through searchQuery. Input that
 * FormattingUtil accepts as a number yields one search row. Text is prefix-matched against another
 * provider's business suggestions, whose authority comes from preferences. Every returned row has
 * an id, display text and query value.
 */
package com.galvanor.search.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.galvanor.search.R;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.util.FormattingUtil;
import com.galvanor.util.LibPreferenceUtil;

public class GalvanorSearchProvider extends ContentProvider
{

    private static final String TAG = "GalvanorSearchProvider";
    private static final String GALVANOR_SEARCH_PROVIDER = "com.galvanor.search.provider.GalvanorSearchProvider";
    /**
     * rank is aliased to _id.
     */
    private static final String[] BUSINESS_SUGGEST_PROJECTION =
            new String[] {"term",
                          "rank as _id",
                          "type"};

    /**
     * Output columns of every suggestion cursor: the row id, the display text, and the query value
     * for the row.
     */
    private static final String[] COLUMNS = new String[] {"_id", android.app.SearchManager.SUGGEST_COLUMN_TEXT_1, android.app.SearchManager.SUGGEST_COLUMN_QUERY};
    private static final String DEFAULT_AUTHORITY = GALVANOR_SEARCH_PROVIDER;

    private static final int SEARCH_SUGGEST = 0;
    private static final int SEARCH_SHORTCUT = 1;

    /**
     * Static and filled in onCreate, so paths match only after a provider instance has been
     * created.
     */
    private static final UriMatcher mMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        // Kept when the package lookup throws or when no provider's class name starts with this
        // class's name. When several names match, the last one wins.
        String authority = DEFAULT_AUTHORITY;
        try
        {
            PackageManager pManager = context.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = pInfo.providers;

            for (ProviderInfo providerInfo : providers)
            {
                if (providerInfo.name.startsWith(GALVANOR_SEARCH_PROVIDER))
                {
                    authority = providerInfo.authority;
                }
            }

        }
        catch (Exception e) {}

        // Both the bare path and a path with one trailing segment match; getQuery reads that
        // segment as the typed text.
        mMatcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);
        mMatcher.addURI(authority, "search_suggest_query/*", SEARCH_SUGGEST);
        mMatcher.addURI(authority, "search_suggest_shortcut", SEARCH_SHORTCUT);
        mMatcher.addURI(authority, "search_suggest_shortcut/*", SEARCH_SHORTCUT);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String query = getQuery(uri);
        Cursor cursor;
        // Suggestion and shortcut requests are answered in the same way.
        switch (mMatcher.match(uri))
        {
            case SEARCH_SUGGEST:
                cursor = searchQuery(query);
                break;
            case SEARCH_SHORTCUT:
                cursor = searchQuery(query);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    private String getQuery(Uri uri)
    {
        // The last segment is the query only when there are two or more segments. For example,
        // search_suggest_query/pizza gives pizza, and a bare search_suggest_query gives an empty
        // string.
        return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
    }

    private Cursor searchQuery(String query)
    {
        Log.d(TAG, "Performing search: " + query);
        MatrixCursor c;

        // Number-like input skips the suggestion lookup and returns one row offering a search for
        // that number.
        if (FormattingUtil.isValidNumber(query))
        {
            Log.d(TAG, "Search for a phone number: " + query);
            c = new MatrixCursor(COLUMNS);
            c.addRow(ColumnValuesOfPhoneSearch(0, query));
        }
        else
        {
            String authority = LibPreferenceUtil.getInstance(getContext()).getAutosuggestAuthority();
            
            Log.d(TAG, "Search for a term: " + query);
            Uri baseUri = Uri.parse("content://" + authority);
            Uri uri = Uri.withAppendedPath(baseUri, "businessautosuggest");
            StringBuilder selection = null;
            String[] selectionArgs = null;
            if (query != null)
            {
                selection = new StringBuilder();
                selection.append("term");
                selection.append(" LIKE ?");
                // The trailing % makes LIKE a prefix match, so piz matches pizza and pizzeria.
                selectionArgs = new String[] {query + "%"};
            }

            Cursor cursor = getContext().getContentResolver().query(BusinessSuggestion.Provider.getContentUriForAuthority(authority), BUSINESS_SUGGEST_PROJECTION,
                    selection == null ? null : selection.toString(), selectionArgs,
                    "rank ASC");

            c = new MatrixCursor(COLUMNS);

            // Row ids count up from 0 in rank order. A row is skipped without taking an id when
            // the term column index is missing.
            long i = 0;
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                do
                {
                    int index = cursor.getColumnIndex("term");

                    if (index > -1 && index < cursor.getColumnCount())
                        c.addRow(ColumnValuesOfSuggestion(i++, cursor.getString(index)));
                } while (cursor.moveToNext());

            }
            else
            {
                // If there is no suggestion, offer a plain search for the query
                c.addRow(ColumnValuesOfPhoneSearch(i, query));
            }
            if (cursor != null)
                cursor.close();
        }
        return c;
    }

    private Object[] ColumnValuesOfSuggestion(long id, String actionName)
    {
        String suggest = actionName;
        return new Object[] {id, suggest, actionName};
    }

    private Object[] ColumnValuesOfPhoneSearch(long id, String phoneNumber)
    {
        // Display text is the search_for string formatted with the app name, then a space and the
        // number; the query column carries the bare number.
        String suggest = String.format(getContext().getResources().getString(R.string.search_for),
                getContext().getResources().getString(R.string.app_name)) + " " + phoneNumber;
        return new Object[] {id, suggest, phoneNumber};
    }

    static
    {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    public static Uri getSearchUriForAuthority(String authority)
    {
        String uriStr = "content://" + authority + "/search_suggest_query";
        return Uri.parse(uriStr);
    }
}
