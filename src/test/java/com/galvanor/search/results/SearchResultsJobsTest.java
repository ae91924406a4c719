/*
 * Drives each search results flow from the home screen through typed input to the results activity
 * the app opens. It checks headings, row counts, paging, what a row click starts, map behaviour,
 * entry intents from outside, menus and error messages. The search helper types the query into the
 * top edit view and the optional place into the overlay view that appears once the top one has
 * focus, then fires the IME search action. results and loaded return a screen only after it shows
 * its error box or a non-empty list. nextIntent takes the next started intent off the queue, so
 * each check reads what the preceding click started.
 */
package com.galvanor.search.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.LocationPicker;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.activity.StartupView;
import com.galvanor.search.details.BusinessListingDetails;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.widget.WPActionEditView;
import com.galvanor.service.data.Address;
import com.galvanor.ui.intent.BusinessSearchIntent;
import com.galvanor.ui.intent.GenericSearchIntent;
import com.galvanor.util.SDKConfig;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/** The search results jobs, each followed from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsJobsTest {

    /**
     * JUnit builds a new instance for each test, so this flag makes each test start the device
     * once, however many searches it runs.
     */
    private boolean mStarted;

    /** Home screen, then a search of the given type (home button) typed as a user would. */
    Activity search(int button, String what, String where) throws Exception {
        if (!mStarted) {
            AppHost.startDevice();
            mStarted = true;
        }
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        home.findViewById(button).performClick();
        WPActionEditView top = home.findViewById(R.id.input_area_text_edit);
        top.getEditTextView().requestFocus();
        // The overlay edit view appears only after the top one gains focus, so the place cannot be
        // set before this wait.
        AppHost.runUntil(() -> home.findViewById(R.id.input_overlay_text_edit) != null);
        top.getEditTextView().setText(what);
        // A null place leaves the overlay empty, as the reverse phone searches pass only the
        // number.
        if (where != null) {
            ((WPActionEditView) home.findViewById(R.id.input_overlay_text_edit)).getEditTextView().setText(where);
        }
        top.getEditTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return home;
    }

    /** The results screen the app opened, once its list or message shows. */
    static <T extends Activity> T results(Class<T> cls) throws Exception {
        return loaded(AppHost.next(cls));
    }

    /**
     * Ready means the error view exists and is either visible or the list has rows; the list is
     * read without a null check, so a screen with the error view must also have the list.
     */
    static <T extends Activity> T loaded(T a) throws Exception {
        AppHost.runUntil(() -> {
            View box = a.findViewById(R.id.results_error_view);
            ListView list = a.findViewById(R.id.listview);
            return box != null && (box.getVisibility() == View.VISIBLE || list.getCount() > 0);
        });
        return a;
    }

    static String text(Activity a) {
        return AppHost.screenText(a.getWindow().getDecorView());
    }

    /**
     * getChildAt counts from the first visible row, so the position must be on screen, and must be
     * the first visible row's index or later.
     */
    static void clickRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /**
     * Removes the intent from Robolectric's started-activity queue, so each call sees the next
     * one.
     */
    static Intent nextIntent() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void peopleSearchGroupsByPlaceAndOpensGroupOrDetails() throws Exception {
        search(R.id.home_button_1, "Okafor", "Seattle, WA");
        PeopleSearchResults results = results(PeopleSearchResults.class);
        String screen = text(results);
        assertTrue(screen, screen.contains("3 results for Okafor in Seattle, WA"));
        // Three people are found but only two rows show, because two share an address and are
        // grouped; row 0 is that group and opens the multi-person screen, and row 1 opens a single
        // person.
        assertEquals(2, ((ListView) results.findViewById(R.id.listview)).getAdapter().getCount());
        clickRow(results, 1);
        assertEquals(PersonListingDetails.class.getName(), nextIntent().getComponent().getClassName());
        clickRow(results, 0);
        MultiPeopleSearchResults building = results(MultiPeopleSearchResults.class);
        screen = text(building);
        assertTrue(screen, screen.contains("2 people at Alder St Apt 1 Seattle, WA"));
        assertTrue(screen, screen.contains("Ada Okafor") && screen.contains("Ben Okafor"));
        clickRow(building, 1);
        assertEquals(PersonListingDetails.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void businessSearchPutsPremiumFirstPagesAndRecordsCategory() throws Exception {
        search(R.id.home_button_2, "Coffee Shops", "Seattle, WA");
        BusinessSearchResults results = results(BusinessSearchResults.class);
        assertTrue(text(results).contains("23 results for Coffee Shops in Seattle, WA"));
        // The heading shows the full 23 while the first load holds 21 entries, premium row 0 among
        // them; selecting row 20 brings in the rest.
        assertEquals(21, results.getNumberOfAvailableSearchResults());
        assertEquals("Blue Door Cafe", results.getListingAt(0).displayName);
        ListView list = results.findViewById(R.id.listview);
        list.setSelection(20);
        assertTrue(AppHost.runUntil(() -> results.getNumberOfAvailableSearchResults() == 23));
        list.setSelection(22);
        AppHost.runUntil(() -> text(results).contains("Sponsored listing"));
        assertTrue(text(results), text(results).contains("Sponsored listing"));
        // Viewing coffee shop results makes coffee the top category in CategoryTracker.
        assertEquals("coffee", CategoryTracker.getInstance().getTopResultCategories(results).get(0).id);
        clickRow(results, 22);
        assertEquals(BusinessListingDetails.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void reversePhoneOpensDetailsOrShowsNoResults() throws Exception {
        search(R.id.home_button_3, "206-555-0102", null);
        AppHost.next(ReversePhoneSearchResults.class);
        assertEquals(PersonListingDetails.class.getName(), nextIntent().getComponent().getClassName());
        // The first number's single match skipped the list and opened details; this one has no
        // match, so the results screen stays with its message.
        search(R.id.home_button_3, "206-155-0000", null);
        ReversePhoneSearchResults none = results(ReversePhoneSearchResults.class);
        assertTrue(text(none), text(none).contains("No results found."));
    }

    @Test
    public void reverseAddressListsTheHouseholdsAtTheStreet() throws Exception {
        search(R.id.home_button_4, "1200 Alder St", "Seattle, WA");
        ReverseAddressSearchResults results = results(ReverseAddressSearchResults.class);
        assertTrue(text(results), text(results).contains("2 results for 1200 Alder St in Seattle, WA"));
        clickRow(results, 0);
        MultiPeopleSearchResults building = results(MultiPeopleSearchResults.class);
        // The building screen reached from a reverse address search is headed by that search type.
        assertTrue(text(building), text(building).startsWith("Reverse Address"));
    }

    @Test
    public void nearbyPeopleAndNearbyBusinessesWithCategoryPicker() throws Exception {
        // Starts the device directly because the nearby buttons do not go through the search
        // helper.
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        home.findViewById(R.id.nearby_people).performClick();
        NearbyPeople people = results(NearbyPeople.class);
        assertTrue(text(people), text(people).contains("5 people near your current location"));
        home.findViewById(R.id.nearby_business).performClick();
        NearbyBusinesses shops = results(NearbyBusinesses.class);
        // The category line starts at Popular; picking the third picker row narrows the nearby
        // list to coffee shops and recounts it.
        assertTrue(text(shops), text(shops).contains("24 businesses near your current location\nPopular"));
        shops.findViewById(R.id.search_category_text).performClick();
        ListView picker = shops.findViewById(R.id.search_results_categories_picker_list);
        // Picker rows can arrive later, so this waits for more than two children before child 2 is
        // read.
        AppHost.runUntil(() -> picker.getChildCount() > 2);
        picker.performItemClick(picker.getChildAt(2), 2, 0);
        assertTrue(AppHost.runUntil(() -> text(shops).contains("23 businesses near your current location\nCoffee Shops")));
    }

    @Test
    public void ambiguousPlaceIsPickedAndTheSearchRunsAgain() throws Exception {
        search(R.id.home_button_1, "Smith", "Springfield");
        PeopleSearchResults results = AppHost.next(PeopleSearchResults.class);
        LocationPicker picker = AppHost.next(LocationPicker.class);
        assertTrue(text(picker), text(picker).contains("Springfield, IL\nSpringfield, MO"));
        // Robolectric does not deliver activity results by itself, so the captured request and the
        // picker's result are handed back to the results screen below.
        Intent asked = shadowOf(results).getNextStartedActivityForResult().intent;
        picker.getListView().performItemClick(null, 1, 0);
        assertTrue(picker.isFinishing());
        shadowOf(results).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the second Springfield is picked, the search runs again and, with a single match,
        // finishes the list and opens details.
        AppHost.runUntil(() -> results.isFinishing());
        Intent details = nextIntent();
        assertEquals(PersonListingDetails.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void mapShowsPinsExpandsAndSearchesAgainWhereItWasMoved() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        AppHost.next(GalvanorSearchActivity.class).findViewById(R.id.nearby_people).performClick();
        NearbyPeople people = results(NearbyPeople.class);
        GoogleMap map = people.mMapFragment.getMap();
        assertEquals(4, markers(map).size());
        people.findViewById(R.id.results_map_open).performClick();
        // Advancing the main looper one second lets the map open transition run before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, people.findViewById(R.id.results_map_close).getVisibility());
        // Moving the camera is what brings up the search-again button; searching there leaves one
        // marker and Robert Smith on screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.7990, -89.6440), 14));
        View again = people.findViewById(R.id.results_map_search_again);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        assertTrue(AppHost.runUntil(() -> markers(map).size() == 1));
        assertTrue(text(people), text(people).contains("Robert Smith"));
        people.findViewById(R.id.results_map_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(people.isListVisible());
        assertEquals(View.GONE, people.findViewById(R.id.results_map_close).getVisibility());
        // Closing the map recentres it on the first remaining marker.
        assertEquals(markers(map).get(0).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void outsideIntentsOpenTheRightResults() throws Exception {
        AppHost.startDevice();
        Address seattle = new Address();
        seattle.city = "Seattle";
        seattle.state = "WA";
        AppHost.start(new Intent(AppHost.app(), GenericSearch.class).putExtra("com.galvanor.ui.intent.QUERY_KEY", "Okafor")
                .putExtra("com.galvanor.ui.intent.WHERE_STRING_KEY", seattle)
                .putExtra("com.galvanor.ui.intent.PRIORITY_KEY", GenericSearchIntent.ResultPriority.People.name()));
        // GenericSearch with People priority routes to people results for the query and the
        // Address given.
        PeopleSearchResults people = results(PeopleSearchResults.class);
        assertTrue(text(people), text(people).contains("3 results for Okafor in Seattle, WA"));
        // other apps build this intent, so the screen must be open to them
        assertTrue(AppHost.app().getPackageManager().getActivityInfo(new ComponentName(AppHost.app(), GenericSearch.class), 0).exported);
        AppHost.start(new Intent(AppHost.app(), GenericSearch.class).putExtra("com.galvanor.ui.intent.QUERY_KEY", "pizza")
                .putExtra("com.galvanor.ui.intent.WHERE_STRING_KEY", new Address())
                .putExtra("com.galvanor.ui.intent.PRIORITY_KEY", GenericSearchIntent.ResultPriority.Business.name()));
        // A business-priority request with an empty Address sends the user to the home activity
        // instead of results.
        assertEquals(GalvanorSearchActivity.class.getName(), nextIntent().getComponent().getClassName());
        // An ACTION_SEARCH intent sent to StartupView with a phone number runs a reverse phone
        // search, which with one match goes on to open details.
        AppHost.start(new Intent(Intent.ACTION_SEARCH).setClass(AppHost.app(), StartupView.class)
                .putExtra(SearchManager.QUERY, "2065550102"));
        AppHost.next(ReversePhoneSearchResults.class);
        assertEquals(PersonListingDetails.class.getName(), nextIntent().getComponent().getClassName());
        // AppHost.start returns the started activity, so loaded waits on it directly.
        BusinessSearchResults shops = loaded(AppHost.start(new BusinessSearchIntent("Coffee Shops", "Seattle, WA")));
        assertTrue(text(shops), text(shops).contains("23 results for Coffee Shops in Seattle, WA"));
    }

    @Test
    public void menuAndActionBarOfAResultsScreen() throws Exception {
        search(R.id.home_button_1, "Okafor", "Seattle, WA");
        PeopleSearchResults results = results(PeopleSearchResults.class);
        Object[][] items = {{"My Account", AccountActivity.class}, {"Home", GalvanorSearchActivity.class},
                {"History", RecentResults.class}, {"Help", HelpView.class}, {"About", About.class},
                {"Settings", Preferences.class}};
        ViewGroup bar = results.findViewById(R.id.ics_action_bar_right_box);
        for (Object[] item : items) {
            // The overflow button is the last child of the action bar's right box; each pass opens
            // it again and reads the newest popup window.
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            ListView menu = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
            int at = 0;
            // Finds the item's position by its title text; a title not in the menu runs past the
            // end and throws.
            while (!item[0].equals(((MenuItem) menu.getItemAtPosition(at)).getTitle().toString())) {
                at++;
            }
            menu.performItemClick(null, at, 0);
            assertEquals(((Class<?>) item[1]).getName(), nextIntent().getComponent().getClassName());
        }
        // The first child of the right box leads home, and the back image finishes the results
        // screen.
        bar.getChildAt(0).performClick();
        assertEquals(GalvanorSearchActivity.class.getName(), nextIntent().getComponent().getClassName());
        results.findViewById(R.id.ics_action_bar_back_img).performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void errorsShowTheirMessages() throws Exception {
        search(R.id.home_button_1, "", "Seattle, WA");
        // An empty name stops at an alert on the home screen; no results screen is awaited.
        assertEquals("Please enter a name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        search(R.id.home_button_1, "Smith", "Atlantis, ZZ");
        PeopleSearchResults nowhere = results(PeopleSearchResults.class);
        assertTrue(text(nowhere), text(nowhere).contains("Please enter a valid city, state or ZIP code."));
        // Port 0 asks the OS for any free port; once it is closed nothing listens there, so
        // pointing both custom servers at it makes requests fail to connect, which the screen
        // reports as service unavailable.
        ServerSocket free = new ServerSocket(0);
        String dead = "http://127.0.0.1:" + free.getLocalPort();
        free.close();
        SDKConfig.getInstance(AppHost.app()).setCustomEnvironmentServers(dead, dead);
        search(R.id.home_button_1, "Smith", "Portland, OR");
        PeopleSearchResults down = results(PeopleSearchResults.class);
        assertTrue(text(down), text(down).contains("The service is unavailable right now."));
        // With the network off, the message is the no-connection one even though the servers are
        // still the unreachable ones set above.
        AppHost.setOnline(false);
        search(R.id.home_button_1, "Smith", "Seattle, WA");
        PeopleSearchResults offline = results(PeopleSearchResults.class);
        assertTrue(text(offline), text(offline).contains("No network connection."));
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("mMarkers");
        f.setAccessible(true);
        return (List<Marker>) f.get(map);
    }
}
