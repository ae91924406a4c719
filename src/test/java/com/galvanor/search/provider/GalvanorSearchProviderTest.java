/*
 * Checks the search provider's suggestions for typed text: a known term yields one row per match,
 * while a number or unmatched text yields a single plain-search row. The helper appends the text
 * to the provider's search URI, queries through the app's content resolver, and joins each row's
 * display text and query with an arrow, one line per row.
 */
package com.galvanor.search.provider;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.galvanor.search.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick search box asks the app's search suggestion provider for the typed text. */
@RunWith(RobolectricTestRunner.class)
public class GalvanorSearchProviderTest {

    private static String suggestions(String typed) {
        Uri uri = Uri.withAppendedPath(GalvanorSearchProvider.getSearchUriForAuthority(
                "com.galvanor.search.provider.GalvanorSearchProvider"), typed);
        StringBuilder rows = new StringBuilder();
        // Try-with-resources closes the cursor even when getColumnIndexOrThrow throws because the
        // provider left out a suggestion column.
        try (Cursor c = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))).append(" -> ")
                        .append(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY))).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void searchBoxSuggestions() {
        assertEquals("Pizza -> Pizza\nPizza Hut -> Pizza Hut\n", suggestions("Piz"));
        assertEquals("Search Galvanor Search for 2065550100 -> 2065550100\n", suggestions("2065550100"));
        // no term matches: a plain search for the text
        assertEquals("Search Galvanor Search for qqzz -> qqzz\n", suggestions("qqzz"));
    }
}
