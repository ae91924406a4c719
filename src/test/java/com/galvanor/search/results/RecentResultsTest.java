/*
 * Tests the recent results history. Listings are fetched through the app's own PeopleSearch and
 * BusinessSearch services and recorded in RecentResultsStore under a type. They are then shown,
 * reopened, removed and cleared from the RecentResults screen. Answer turns the services' listener
 * callbacks into a get that waits for the first result. The second test shows that reopening an
 * unidentified reverse-phone entry repeats the lookup only while a subscription is running, and
 * drops that entry from both the store and the screen.
 */
package com.galvanor.search.results;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.data.RecentResultsStore.RecentResultsType;
import com.galvanor.search.details.BusinessListingDetails;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.BusinessSearch;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecentResultsTest {
    /** Answers of the app's own services, waited for on the main looper. */
    private static class Answer<T> implements SearchListener<T> {
        /**
         * volatile so that a write from the callback's thread is seen by the polling in get; null
         * means no answer has come yet.
         */
        volatile ArrayList<T> got;
        public void searchSucceeded(ArrayList<T> results) { got = results; }
        /**
         * Failure and refinement both throw AssertionError, because every lookup made here is
         * expected to succeed directly.
         */
        public void searchFailed(int code, Exception e) { throw new AssertionError(e); }
        public void searchRequiresRefinement(ArrayList<Result> r, int t) { throw new AssertionError(); }
        /**
         * Returns the first element once results arrive; an empty results list would throw
         * IndexOutOfBoundsException here.
         */
        T get() throws Exception { assertTrue(AppHost.runUntil(() -> got != null)); return got.get(0); }
    }

    private static Listing phoneListing(String number) throws Exception {
        Answer<SearchResult> a = new Answer<>();
        // The listing returned is the first listing of the first search result.
        new PeopleSearch(AppConfigUtil.getSearchConfig(AppHost.app())).reversePhoneLookup(a, number, 1);
        return a.get().listings[0];
    }

    private static BusinessListing business(String uid) throws Exception {
        Answer<BusinessListing> a = new Answer<>();
        new BusinessSearch(AppConfigUtil.getSearchConfig(AppHost.app())).getBusinessDetails(a, uid, null, null);
        return a.get();
    }

    /**
     * Records the listing as opened with the given type, then sleeps briefly so that successive
     * entries get distinct times and keep a fixed order.
     */
    private static void opened(RecentResultsType type, ListingBase listing) throws Exception {
        RecentResultsStore.getInstance(AppHost.app()).addRecentResult(type, listing);
        Thread.sleep(5);
    }

    private static int stored() {
        return RecentResultsStore.getInstance(AppHost.app()).getRecentResults().size();
    }

    private static String listingExtra(Intent i) {
        return ((ListingBase) i.getParcelableExtra("com.galvanor.ui.intent.LISTING")).displayName;
    }

    @Test
    public void recentResultsFromHomeMenu() throws Exception {
        AppHost.startDevice();
        opened(RecentResultsType.People, phoneListing("4255550110"));
        opened(RecentResultsType.Business, business("b4"));
        opened(RecentResultsType.ReversePhone, phoneListing("2065550101"));
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        AppHost.choose(home, R.id.menu_recent_results_item);
        RecentResults screen = AppHost.next(RecentResults.class);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        String text = AppHost.screenText(screen.getWindow().getDecorView());
        // Newest first: the reverse-phone listing recorded last heads the list as John A Smith,
        // the business follows, and the people listing is row 2.
        assertTrue(text, text.matches("(?s).*3 recent results\nJohn A Smith\n.*Harbor Hardware\n.*"));

        // each reopens its details with its type
        shadowOf(list).performItemClick(1);
        // peekNextStartedActivity leaves the intent queued, unlike the getNextStartedActivity used
        // for the last row.
        Intent intent = shadowOf(AppHost.app()).peekNextStartedActivity();
        assertEquals("Harbor Hardware", listingExtra(intent));
        AppHost.next(BusinessListingDetails.class);
        shadowOf(list).performItemClick(0);
        intent = shadowOf(AppHost.app()).peekNextStartedActivity();
        // The details title type travels as the enum's ordinal, so row 0, recorded as
        // ReversePhone, must carry the reverse-phone ordinal.
        assertEquals(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE.ordinal(),
                intent.getIntExtra("com.galvanor.search.LISTING_DETAILS_TITLE", -1));
        AppHost.next(PersonListingDetails.class);
        shadowOf(list).performItemClick(2);
        intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("Ana Garcia", listingExtra(intent));
        assertEquals(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH.ordinal(),
                intent.getIntExtra("com.galvanor.search.LISTING_DETAILS_TITLE", -1));

        // long-press removes one
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        // Confirming in the dialog opened by the long press on row 1 deletes the business entry
        // from the store, and the heading drops to two.
        ShadowDialog.getLatestDialog().findViewById(R.id.history_remove_confirm).performClick();
        assertEquals(2, stored());
        assertTrue(AppHost.screenText(screen.getWindow().getDecorView()).contains("2 recent results"));

        AppHost.choose(screen, R.id.menu_clear_item);
        assertEquals(0, stored());
        assertTrue(AppHost.screenText(screen.getWindow().getDecorView()).contains(screen.getString(R.string.no_results)));
    }

    @Test
    public void unidentifiedReversePhoneIsLookedUpAgainOnlyWithSubscription() throws Exception {
        AppHost.startDevice();
        Listing unidentified = phoneListing("2065550177");
        assertTrue(unidentified.isUnidentified());
        opened(RecentResultsType.ReversePhone, unidentified);
        RecentResults screen = AppHost.start(RecentResults.CreateRecentResultsIntent(AppHost.app()));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Without a subscription the click opens the person details and the entry stays stored.
        shadowOf(list).performItemClick(0);
        assertEquals(PersonListingDetails.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, stored());

        // a subscription running for another day
        AppPreferenceUtil.getInstance(AppHost.app()).setSubscriptionEndTime(System.currentTimeMillis() / 1000 + 86400);
        shadowOf(list).performItemClick(0);
        Intent search = shadowOf(AppHost.app()).getNextStartedActivity();
        // With a subscription the click starts a fresh reverse phone search for the same number,
        // and the old entry leaves the store.
        assertEquals(ReversePhoneSearchResults.class.getName(), search.getComponent().getClassName());
        assertEquals("2065550177", search.getStringExtra("com.galvanor.ui.intent.PHONE_NUMBER"));
        assertEquals(0, stored());
        // the history on screen drops it too
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AppHost.screenText(screen.getWindow().getDecorView()).contains(screen.getString(R.string.no_results)));
    }
}
