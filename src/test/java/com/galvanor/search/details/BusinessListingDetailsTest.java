/*
 * Covers the business details screen with listings from a real BusinessSearch run answered by
 * StubApiServer. search picks a listing by name, open builds the details intent the way
 * BusinessSearchResults does and starts it through AppHost, and button finds a nearby action by
 * its label. The first test checks the refetch of a non-premium listing, review paging and the
 * website link. The second checks that a report made offline is held and then sent once when
 * connectivity returns. The third checks menu switching and a menu screen whose download fails.
 */
package com.galvanor.search.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.widget.WPImageButton;
import com.galvanor.service.BusinessSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.BusinessSearchResult;
import com.galvanor.service.data.Result;
import com.galvanor.stubserver.StubApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Business details, started with the intent BusinessSearchResults builds for a listing the app's
 * own business search got from the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessListingDetailsTest {
    @Before
    public void setUp() throws Exception {
        AppHost.startDevice();
    }

    /** The named business among the results (premium ones first) of a keyword search. */
    public static BusinessListing search(String what, String where, String name) throws Exception {
        // A single slot receives the first result, the exception or the suggestion list, whichever
        // callback fires.
        final Object[] got = new Object[1];
        BusinessSearch.BusinessSearchParams params = new BusinessSearch.BusinessSearchParams();
        params.searchKey = what;
        params.where = where;
        new BusinessSearch(AppConfigUtil.getSearchConfig(AppHost.app())).businessSearch(new SearchListener<BusinessSearchResult>() {
            public void searchSucceeded(ArrayList<BusinessSearchResult> results) {
                // Only the first result object is kept; it holds all the listings.
                got[0] = results.get(0);
            }

            public void searchFailed(int code, Exception e) {
                got[0] = e;
            }

            public void searchRequiresRefinement(ArrayList<Result> suggestions, int type) {
                got[0] = suggestions;
            }
        }, params);
        AppHost.runUntil(() -> got[0] != null);
        // A failure or refinement leaves an Exception or a list in the slot, so this cast throws.
        // If nothing arrived, the slot is null and the field reads below throw.
        BusinessSearchResult result = (BusinessSearchResult) got[0];
        List<BusinessListing> all = new ArrayList<BusinessListing>();
        // Premium listings may be absent; when present they are searched before the ordinary ones.
        if (result.premiumListings != null) {
            all.addAll(java.util.Arrays.asList(result.premiumListings));
        }
        all.addAll(java.util.Arrays.asList(result.listings));
        for (BusinessListing listing : all) {
            if (name.equals(listing.displayName)) {
                return listing;
            }
        }
        // Fails the test when no listing has that exact display name.
        throw new AssertionError(name + " not found");
    }

    static BusinessListingDetails open(BusinessListing listing) throws Exception {
        return AppHost.start(BusinessListingDetails.CreateBusinessListingDetailsIntent(AppHost.app(),
                SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_BUSINESS_SEARCH, listing));
    }

    static String text(View view) {
        return AppHost.screenText(view);
    }

    static WPImageButton button(BusinessListingDetails details, int textId) {
        // The four nearby slots hold different actions for different listings, so the button is
        // found by being visible and having this label.
        for (int id : new int[] {R.id.details_nearby_R1C1, R.id.details_nearby_R1C2, R.id.details_nearby_R2C1, R.id.details_nearby_R2C2}) {
            WPImageButton button = (WPImageButton) details.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().equals(details.getString(textId))) {
                return button;
            }
        }
        throw new AssertionError("no button " + details.getString(textId));
    }

    @Test
    public void businessDetailsShowTheListingAndFetchItAgainWhenNotPremium() throws Exception {
        BusinessListing listing = search("hardware", "Seattle, WA", "Harbor Hardware");
        // A non-premium listing is the case in which details are fetched again.
        assertFalse(listing.isPremium);
        BusinessListingDetails details = open(listing);
        // the photo comes only with the details fetched again
        View screen = details.getWindow().getDecorView();
        ViewGroup reviews = (ViewGroup) details.findViewById(R.id.details_tips_layout);
        // The photo turns visible only after the refetch, so it signals that the full details have
        // loaded.
        assertTrue(AppHost.runUntil(() -> details.findViewById(R.id.details_photo).getVisibility() == View.VISIBLE));

        String shown = text(screen);
        assertTrue(shown, shown.contains("Harbor Hardware\nTools, paint and keys cut"));
        assertTrue(shown, shown.contains("6 reviews"));
        assertTrue(shown, shown.contains("15 Western Ave\nSeattle, WA 98101\n(206) 555-0204"));
        assertTrue(shown, shown.contains("Visa, Cash"));
        assertTrue(shown, shown.contains("Mon: 8am-6pm"));
        // Five reviews show at first.
        assertEquals(5, reviews.getChildCount());
        button(details, R.string.visit_website);
        button(details, R.string.view_services);
        button(details, R.string.nearby_stores);
        button(details, R.string.nearby_people);

        // load more: the sixth review, then the tip
        details.findViewById(R.id.details_tips_footer).performClick();
        // The first footer click adds the sixth review; the second adds the tip, and the footer
        // then hides.
        assertEquals(6, reviews.getChildCount());
        details.findViewById(R.id.details_tips_footer).performClick();
        assertTrue(text(reviews), text(reviews).contains("Alex\nAsk for the contractor discount."));
        assertEquals(View.GONE, details.findViewById(R.id.details_tips_footer).getVisibility());

        button(details, R.string.visit_website).performClick();
        // The website button starts an activity whose data is the listing's URL.
        assertEquals("http://harborhardware.example", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void reportMadeOfflineIsSentWhenTheConnectionComesBack() throws Exception {
        BusinessListingDetails details = open(search("hardware", "Seattle, WA", "Harbor Hardware"));
        // A baseline count, so messages from earlier work do not matter.
        int before = StubApiServer.clientMessages().size();
        AppHost.setOnline(false);
        details.findViewById(R.id.report_layout).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((CheckBox) report.findViewById(R.id.report_checkbox_closed)).setChecked(true);
        ((TextView) report.findViewById(R.id.report_comments)).setText("Moved to \"Pier 5\"");
        report.findViewById(R.id.report_send_button).performClick();
        AppHost.runUntil(() -> true);
        // While offline, the dialog stays open and nothing reaches StubApiServer.
        assertTrue(report.isShowing());
        assertEquals(before, StubApiServer.clientMessages().size());

        // the connection comes back: the kept report goes out once
        AppHost.setOnline(true);
        // The connectivity broadcast is what triggers sending the kept report.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The dialog closes once the report has gone out.
        assertTrue(AppHost.runUntil(() -> !report.isShowing()));
        List<JSONObject> messages = StubApiServer.clientMessages();
        // Exactly one new message means the report was sent once, not repeated.
        assertEquals(before + 1, messages.size());
        JSONObject sent = messages.get(before);
        assertEquals("BUSINESS LISTING FEEDBACK", sent.getString("message_type"));
        // b4 is the listing's id as StubApiServer returns it.
        assertEquals("b4", sent.getJSONObject("message").getString("listing_id"));
        assertTrue(sent.getJSONObject("message").getBoolean("is_closed"));
        // The quotes in the comment survive the JSON encoding unchanged.
        assertEquals("Moved to \"Pier 5\"", sent.getJSONObject("message").getString("comment"));
    }

    @Test
    public void menuScreenSwitchesMenusAndShowsAFailedDownload() throws Exception {
        BusinessListingDetails details = open(search("breakfast", "Seattle, WA", "Blue Door Cafe"));
        // open every day: the hours of today show
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_hours_today).getVisibility());
        // Today's hours must read like "7am-3pm"; the listing is open every day, so today always
        // has hours.
        assertTrue(((TextView) details.findViewById(R.id.details_hours_today)).getText().toString().matches("\\d+am-\\d+pm"));
        button(details, R.string.view_menu).performClick();
        MenuActivity menu = AppHost.next(MenuActivity.class);
        ListView list = (ListView) menu.findViewById(R.id.menu_listview);
        // The adapter is set only after the menu has loaded.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null));
        TextView title = ((com.galvanor.search.widget.TitleBar) menu.findViewById(R.id.menu_title_bar)).titleText;
        assertEquals("Breakfast", title.getText().toString());
        assertTrue(itemsText(list), itemsText(list).contains("Buttermilk Pancakes"));

        // Clicking the title opens the drop-down list of menus.
        title.performClick();
        pickDropMenuItem("Lunch");
        assertEquals("Lunch", title.getText().toString());
        assertTrue(itemsText(list), itemsText(list).contains("Club Sandwich"));

        // Harbor Hardware's services list cannot be had: the screen shows its error
        BusinessListingDetails hardware = open(search("hardware", "Seattle, WA", "Harbor Hardware"));
        // The services action opens the same MenuActivity as view_menu.
        button(hardware, R.string.view_services).performClick();
        MenuActivity services = AppHost.next(MenuActivity.class);
        assertTrue(AppHost.runUntil(() -> services.findViewById(R.id.menu_error_text).getVisibility() == View.VISIBLE));
        // On error the list is hidden rather than shown empty.
        assertEquals(View.GONE, services.findViewById(R.id.menu_listview).getVisibility());
    }

    /**
     * Builds each row's view afresh and joins their texts, so the result covers every item, not
     * only those on screen.
     */
    private static String itemsText(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(text(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Picks the row with this text in the drop-down list the title opened. */
    private static void pickDropMenuItem(String label) {
        // Reads the most recently shown popup, so it must be called right after the title click.
        // The first row whose text contains the label is clicked.
        ListView list = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(label)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }
}
