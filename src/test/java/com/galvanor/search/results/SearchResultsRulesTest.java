/*
 * Runs searches through the home screen, then inspects the results activities' own state (loaded
 * count, request state, listings, map markers) and CategoryTracker to pin down behaviour the job
 * tests only see on screen. The search helper always sets the place field and returns once the
 * named activity's list is non-empty. The mStarted flag means the device starts once per test. The
 * last test waits until the whitelist database holds rows before it counts categories.
 */
package com.galvanor.search.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.activity.LocationPicker;
import com.galvanor.search.details.BusinessListingDetails;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.widget.WPActionEditView;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Person;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The rules the results jobs rest on: paging, premium ordering, grouping, refinement, categories. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsRulesTest {
    private boolean mStarted;

    private <T extends Activity> T search(int button, String what, String where, Class<T> cls) throws Exception {
        if (!mStarted) {
            AppHost.startDevice();
            mStarted = true;
        }
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        home.findViewById(button).performClick();
        WPActionEditView top = home.findViewById(R.id.input_area_text_edit);
        top.getEditTextView().requestFocus();
        AppHost.runUntil(() -> home.findViewById(R.id.input_overlay_text_edit) != null);
        top.getEditTextView().setText(what);
        ((WPActionEditView) home.findViewById(R.id.input_overlay_text_edit)).getEditTextView().setText(where);
        top.getEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        T a = AppHost.next(cls);
        // The wait's result is not asserted, so a screen that finishes at once, as with a single
        // result, is still returned.
        AppHost.runUntil(() -> a.findViewById(R.id.listview) != null && ((ListView) a.findViewById(R.id.listview)).getCount() > 0);
        return a;
    }

    private static String text(Activity a) {
        return AppHost.screenText(a.getWindow().getDecorView());
    }

    /**
     * Advances the main looper clock one second so the map open and close transitions can run.
     */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void nextPageLoadsAtTheListEndOnlyWhileTheListShowsAndStopsAtTheTotal() throws Exception {
        BusinessSearchResults results = search(R.id.home_button_2, "Coffee Shops", "Seattle, WA", BusinessSearchResults.class);
        ListView list = results.findViewById(R.id.listview);
        // With the map open, reaching row 20 starts no request and the count stays at 21: paging
        // is held while the list is hidden.
        results.findViewById(R.id.results_map_open).performClick();
        pause();
        list.setSelection(20);
        AppHost.runUntil(() -> list.getLastVisiblePosition() >= 20);
        assertFalse(results.mBusinessSearch.requestActive());
        assertEquals(21, results.getNumberOfAvailableSearchResults());
        results.findViewById(R.id.results_map_close).performClick();
        pause();
        list.setSelection(0);
        AppHost.runUntil(() -> list.getFirstVisiblePosition() == 0);
        // Back on the list, the footer shows the loading message because more results remain.
        assertEquals("Loading more results…", ((TextView) results.findViewById(R.id.footer_text)).getText().toString());
        list.setSelection(20);
        assertTrue(AppHost.runUntil(() -> results.getNumberOfAvailableSearchResults() == 23));
        list.setSelection(22);
        AppHost.runUntil(() -> list.getLastVisiblePosition() >= 22);
        assertFalse(results.mBusinessSearch.requestActive());
        // At the total of 23 no request is made, and the footer is gone from the layout, so
        // findViewById returns null.
        assertEquals(null, results.findViewById(R.id.footer_text));
    }

    @Test
    public void premiumListingsComeFirstWithoutPinAndStayOffTheMap() throws Exception {
        BusinessSearchResults results = search(R.id.home_button_2, "Coffee Shops", "Seattle, WA", BusinessSearchResults.class);
        assertTrue(results.isListingPremium(results.getListingAt(0)));
        assertFalse(results.isListingPremium(results.getListingAt(1)));
        String screen = text(results);
        // The premium Blue Door Cafe row shows Sponsored and no pin number, while Pine Street
        // Coffee, the first ordinary row, shows pin 1.
        assertTrue(screen, screen.contains("Blue Door Cafe\nBreakfast all day\n2 reviews\n Pike St\nSeattle, WA\nSponsored\nPine Street Coffee"));
        assertTrue(screen, screen.contains("Pine Street Coffee\nEspresso bar\n1 review\n Pine St\nSeattle, WA\n1\n"));
        List<Marker> pins = SearchResultsJobsTest.markers(results.mMapFragment.getMap());
        // There are 20 pins for 21 loaded listings because the premium one is left off, so the
        // first pin belongs to the listing at row 1.
        assertEquals(20, pins.size());
        assertEquals(results.getListingAt(1).geoData.latitude, pins.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void listingsAtOnePointShareARowNamedForTheirSurname() throws Exception {
        PeopleSearchResults results = search(R.id.home_button_1, "Okafor", "Seattle, WA", PeopleSearchResults.class);
        // The grouped row is titled with the shared surname and shows the address, its pin number
        // and both names.
        assertTrue(text(results), text(results).contains("Okafor\n Alder St Apt 1\nSeattle, WA\n1\nAda Okafor, Ben Okafor\n"));
        assertTrue(results.getListingAt(0).containsMultipleListings());
        // Three people and two markers: the grouped row has one pin.
        assertEquals(2, SearchResultsJobsTest.markers(results.mMapFragment.getMap()).size());

        // Builds a group by hand from four listings, each with one primary person.
        GroupedPeopleListing group = new GroupedPeopleListing();
        String[][] names = {{"Ann", "Lee"}, {"Bo", "Ray"}, {"Cy", "Ray"}, {"Di", "Ray"}};
        for (String[] name : names) {
            Listing listing = new Listing();
            listing.type = "home";
            listing.displayName = name[0] + " " + name[1];
            Person person = new Person();
            person.rank = "primary";
            person.firstName = name[0];
            person.lastName = name[1];
            listing.people = new Person[] {person};
            group.add(listing);
        }
        assertEquals("4 listings", group.getBestListingName(results));
        // With four members the title becomes a count, and the member string names the first three
        // and counts the rest: 4 - 3 = 1 more.
        assertEquals("Ann Lee, Bo Ray, Cy Ray and 1 more", group.getHouseholdMemberString(results));
    }

    @Test
    public void oneResultOpensItsDetailsAndClosesTheList() throws Exception {
        PeopleSearchResults people = search(R.id.home_button_1, "Chen", "Portland, OR", PeopleSearchResults.class);
        // A single result finishes the list screen and starts the details screen from it, for
        // people and businesses alike.
        assertTrue(people.isFinishing());
        assertEquals(PersonListingDetails.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());
        BusinessSearchResults shop = search(R.id.home_button_2, "Hardware Stores", "Seattle, WA", BusinessSearchResults.class);
        assertTrue(shop.isFinishing());
        assertEquals(BusinessListingDetails.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedPlaceIsStoredAndSearchedWhileCancellingClosesTheResults() throws Exception {
        BusinessSearchResults results = search(R.id.home_button_2, "Restaurants", "Springfield", BusinessSearchResults.class);
        // The picker request is captured before choosing, so that its result can be fed back to
        // this screen.
        Intent asked = shadowOf(results).getNextStartedActivityForResult().intent;
        LocationPicker picker = AppHost.next(LocationPicker.class);
        picker.getListView().performItemClick(null, 1, 0);
        // Choosing row 1 stores Springfield, MO as the last location even before the result
        // reaches the search.
        assertEquals("Springfield, MO", AppPreferenceUtil.getInstance(AppHost.app()).getLastLocationEntry().name);
        // The result is handed over by hand because Robolectric does not deliver it between
        // activities.
        shadowOf(results).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.runUntil(() -> results.isFinishing());
        Intent details = shadowOf(results).getNextStartedActivity();
        // Run again for the picked place, the search finds only Ozark Diner and opens its details.
        assertEquals("Ozark Diner", ((com.galvanor.service.data.BusinessListing) details.getParcelableExtra(
                "com.galvanor.ui.intent.LISTING")).displayName);

        PeopleSearchResults people = search(R.id.home_button_1, "Smith", "Springfield", PeopleSearchResults.class);
        Intent again = shadowOf(people).getNextStartedActivityForResult().intent;
        // Cancelling the picker closes the results screen without searching.
        shadowOf(people).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(people.isFinishing());
    }

    @Test
    public void onlyWhitelistedCategoriesAreCounted() throws Exception {
        // the Application copies the whitelist on a worker thread; a user's first tap comes later
        java.io.File whitelist = AppHost.app().getDatabasePath("whiteList.db");
        // Opening can throw until the file exists, so a RuntimeException counts as not ready; the
        // copy counts as ready once the whitelist table has a row.
        assertTrue(AppHost.runUntil(() -> {
            try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                    whitelist.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY)) {
                return android.database.DatabaseUtils.queryNumEntries(db, "whitelist") > 0;
            } catch (RuntimeException notYet) {
                return false;
            }
        }));
        CategoryTracker tracker = CategoryTracker.getInstance();
        tracker.registerCategoryUsage(AppHost.app(), "hardware");
        tracker.registerCategoryUsage(AppHost.app(), "pharmacies");
        // Both categories were used but only pharmacies comes back, with its display name, so
        // hardware was not counted.
        assertEquals("[pharmacies Pharmacies]", categories(tracker));
        tracker.removeCategoryUsage(AppHost.app(), "pharmacies");
        assertEquals("[]", categories(tracker));
    }

    private static String categories(CategoryTracker tracker) {
        List<String> found = new java.util.ArrayList<String>();
        for (BusinessCategory category : tracker.getTopResultCategories(AppHost.app())) {
            // Leaves coffee out so any coffee usage the tracker singleton already holds does not
            // change the result.
            if (!"coffee".equals(category.id)) {
                found.add(category.id + " " + category.name);
            }
        }
        return found.toString();
    }
}
