/*
 * Checks the autosuggest content provider end to end through the ContentResolver. A business term
 * and then a location are each inserted, counted with a LIKE query, and deleted again, after which
 * the counts return to where they started. The authority comes from LibPreferenceUtil, so the URIs
 * follow whatever authority the app is set to.
 */
package com.galvanor.search.data.autosuggest;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galvanor.search.AppHost;
import com.galvanor.util.LibPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Business and location suggestions: query, insert and delete through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class AutoSuggestContentProviderTest {

    /**
     * Counts the rows whose column matches a LIKE pattern, such as "Pizz%"; the cursor is closed
     * by try-with-resources.
     */
    private static int count(Uri uri, String column, String value) {
        try (Cursor c = AppHost.app().getContentResolver().query(uri, new String[] {column},
                column + " LIKE ?", new String[] {value}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void businessAndLocationSuggestions() {
        ContentResolver resolver = AppHost.app().getContentResolver();
        String authority = LibPreferenceUtil.getInstance(AppHost.app()).getAutosuggestAuthority();
        Uri business = Uri.parse("content://" + authority + "/businessautosuggest");
        Uri location = Uri.parse("content://" + authority + "/locationautosuggest");

        // The provider already holds two business terms starting with "Pizz".
        assertEquals(2, count(business, "term", "Pizz%"));
        ContentValues term = new ContentValues();
        term.put("term", "Pizzeria Uno");
        // Type 2 is the same business-term type that the settings test reads from the table.
        term.put("type", 2);
        resolver.insert(business, term);
        assertEquals(3, count(business, "term", "Pizz%"));
        // delete returns the number of rows removed, which must be exactly the one inserted.
        assertEquals(1, resolver.delete(business, "term = ?", new String[] {"Pizzeria Uno"}));
        assertEquals(2, count(business, "term", "Pizz%"));

        // The location count is read first rather than fixed, so the check holds whatever places
        // are already stored.
        int before = count(location, "name", "Seattle%");
        ContentValues place = new ContentValues();
        place.put("name", "Seattle Center, WA");
        place.put("city_name", "Seattle");
        place.put("state_code", "WA");
        // lat and lng are given as strings.
        place.put("lat", "47.62");
        place.put("lng", "-122.35");
        resolver.insert(location, place);
        assertEquals(before + 1, count(location, "name", "Seattle%"));
        assertEquals(1, resolver.delete(location, "name = ?", new String[] {"Seattle Center, WA"}));
        assertEquals(before, count(location, "name", "Seattle%"));
    }
}
