/*
 * Exercises the people and business searches and the comments on a phone number against the stub
 * server, each through a listener that collects the outcome. The nested Wait listener is shared
 * with the other service tests. A call hands it to a service, and result() runs the main looper
 * through AppHost.runUntil until a success, refinement or error arrives, then asserts success.
 * Tests that expect a refinement or an error wait on done() and read that field instead. names()
 * turns listings into a sorted set of display names, so the assertions do not depend on the order
 * of the reply.
 */
package com.galvanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvanor.mobile.toolserver.PhoneMetadata;
import com.galvanor.search.AppHost;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.BusinessSearchResult;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.Reputation;
import com.galvanor.service.data.ReputationComment;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;

/** The people and business searches and the comments on a number, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchServicesTest {
    private SearchConfig config;

    @Before
    public void setUp() throws Exception {
        // The device must be up before the config is read and the services are built.
        AppHost.startDevice();
        config = AppConfigUtil.getSearchConfig(AppHost.app());
    }

    @Test
    public void peopleSearchByNameAndPlace() throws Exception {
        Wait<SearchResult> w = new Wait<SearchResult>();
        new PeopleSearch(config).peopleSearch(w, "John Smith", "Seattle, WA", 1);
        SearchResult r = w.result();
        assertEquals(2, r.totalAvailable);
        // The names come out sorted by the TreeSet in names(), not in server order.
        assertEquals("[John A Smith, John Smith]", names(r.listings));
    }

    @Test
    public void reversePhoneFindsTheListing() throws Exception {
        Wait<SearchResult> w = new Wait<SearchResult>();
        // The number is given with punctuation; the found listing holds it as bare digits, as
        // asserted below.
        new PeopleSearch(config).reversePhoneLookup(w, "(206) 555-0101", 1);
        Listing found = w.result().listings[0];
        assertEquals("John A Smith", found.displayName);
        assertEquals("2065550101", found.phones[0].number);
    }

    @Test
    public void reverseAddressFindsWhoLivesThere() throws Exception {
        Wait<SearchResult> w = new Wait<SearchResult>();
        new PeopleSearch(config).reverseAddress(w, "123 Pine St", "Seattle, WA", 1);
        assertEquals("[John A Smith]", names(w.result().listings));
    }

    @Test
    public void nearbyPeopleAroundAPoint() throws Exception {
        Wait<SearchResult> w = new Wait<SearchResult>();
        // The point is given as latitude and then longitude. The listing near it must appear, and
        // Lee Chen, whom other searches place in Portland, must not.
        new PeopleSearch(config).findNearbyPeople(w, 47.6062, -122.3321, 5.0, 1);
        String names = names(w.result().listings);
        assertTrue(names, names.contains("John Smith") && !names.contains("Lee Chen"));
    }

    @Test
    public void listingDetails() throws Exception {
        Wait<Listing> w = new Wait<Listing>();
        new PeopleSearch(config).getListingDetails(w, "p100");
        Listing listing = w.result();
        assertEquals("John A Smith", listing.displayName);
        assertEquals("Seattle", listing.address.city);
        // The people array holds everyone at the listing, here the two from the stub's record.
        assertEquals(2, listing.people.length);
    }

    @Test
    public void ambiguousPlaceAsksForRefinement() throws Exception {
        Wait<SearchResult> people = new Wait<SearchResult>();
        new PeopleSearch(config).peopleSearch(people, "Smith", "Springfield", 1);
        // An ambiguous place yields a refinement instead of results, so done() is waited on;
        // result() would fail here.
        AppHost.runUntil(people::done);
        assertEquals(2, people.refinement.size());
        // For a people search each refinement entry is a Location, one per matching Springfield.
        assertEquals("Springfield", ((Location) people.refinement.get(0)).city);

        Wait<BusinessSearchResult> business = new Wait<BusinessSearchResult>();
        BusinessSearch.BusinessSearchParams params = new BusinessSearch.BusinessSearchParams();
        params.searchKey = "diner";
        params.where = "Springfield";
        new BusinessSearch(config).businessSearch(business, params);
        AppHost.runUntil(business::done);
        assertEquals(2, business.refinement.size());
    }

    @Test
    public void businessSearchAndNextPage() throws Exception {
        Wait<BusinessSearchResult> w = new Wait<BusinessSearchResult>();
        BusinessSearch.BusinessSearchParams params = new BusinessSearch.BusinessSearchParams();
        params.searchKey = "coffee";
        params.where = "Seattle, WA";
        BusinessSearch search = new BusinessSearch(config);
        search.businessSearch(w, params);
        BusinessSearchResult first = w.result();
        assertNotNull(first.searchID);
        assertTrue(first.totalNumberOfResults > 0);

        Wait<BusinessSearchResult> more = new Wait<BusinessSearchResult>();
        // Page 2 is asked for by the searchID the first page returned, not by repeating the query.
        search.getMoreBusinessSearchResults(more, first.searchID, 2);
        BusinessSearchResult second = more.result();
        // the second page goes on from the same search with the matches the first could not hold
        assertEquals(first.totalNumberOfResults, second.totalNumberOfResults);
        // Premium listings count toward the first page and may be absent. For example, 5 total
        // with 2 regular and 1 premium leaves 2 for the second page.
        int onFirst = first.listings.length + (first.premiumListings == null ? 0 : first.premiumListings.length);
        assertTrue(onFirst < first.totalNumberOfResults);
        assertEquals(first.totalNumberOfResults - onFirst, second.listings.length);
    }

    @Test
    public void businessDetails() throws Exception {
        Wait<BusinessListing> w = new Wait<BusinessListing>();
        new BusinessSearch(config).getBusinessDetails(w, "b1", null, null);
        BusinessListing listing = w.result();
        assertEquals("Blue Door Cafe", listing.displayName);
        assertEquals(2, listing.reviewSummary.reviewCount);
        assertEquals("menu", listing.menus[0].type);
    }

    @Test
    public void commentsOfANumberAndSubmittingOne() throws Exception {
        PeopleSearch search = new PeopleSearch(config);
        ReputationComment comment = new ReputationComment();
        comment.phone = "2065550199";
        comment.content = "Called twice at dinner time.";
        comment.timestamp = Long.toString(System.currentTimeMillis() / 1000);
        comment.isSpam = 1;
        // The reporter's name goes in under key "4", and the fetched comments return it under
        // FullName, which the loop below matches on.
        comment.userinfomation.put("3", "device");
        comment.userinfomation.put("4", "Pat Reporter");
        Wait<SearchResult> sent = new Wait<SearchResult>();
        search.submitComment(sent, comment);
        // This only waits for the submission to succeed before the comments are read back.
        sent.result();

        Hashtable<String, String> options = new Hashtable<String, String>();
        // The comment page size is taken from the app's comment_default_page_size string resource.
        options.put("comment_limit", AppHost.app().getString(com.galvanor.search.R.string.comment_default_page_size));
        Wait<PhoneMetadata> w = new Wait<PhoneMetadata>();
        search.getComment(w, "2065550199", options);
        // The raw phone metadata is converted to a Reputation, which gives the count and comment
        // list.
        Reputation reputation = new Reputation().convertReputation(w.result());
        // At least four comments are expected, the one just submitted among them.
        assertTrue(reputation.comment_count >= 4);
        boolean shown = false;
        for (ReputationComment c : reputation.comments) {
            // With |=, shown stays true once any comment matches both the name and the text.
            shown |= "Pat Reporter".equals(c.userinfomation.get("FullName")) && comment.content.equals(c.content);
        }
        assertTrue(Arrays.toString(reputation.comments), shown);
    }

    private static String names(ListingBase[] listings) {
        TreeSet<String> names = new TreeSet<String>();
        for (ListingBase l : listings) {
            names.add(l.displayName);
        }
        return names.toString();
    }

    /** A listener that keeps what the service handed back. */
    static class Wait<T> implements SearchListener<T> {
        volatile ArrayList<T> results;
        volatile ArrayList<Result> refinement;
        volatile Integer errorCode;

        public void searchSucceeded(ArrayList<T> r) {
            results = r;
        }

        public void searchFailed(int code, Exception e) {
            errorCode = code;
        }

        public void searchRequiresRefinement(ArrayList<Result> r, int type) {
            refinement = r;
        }

        /**
         * Runs the service call with this listener and returns it, so a call and its wait fit in
         * one expression.
         */
        Wait<T> of(java.util.function.Consumer<Wait<T>> call) {
            call.accept(this);
            return this;
        }

        boolean done() {
            // Any of the three outcomes ends a wait; which one arrived is read from the fields.
            return results != null || refinement != null || errorCode != null;
        }

        /**
         * Fails with the error code and refinement in the message when no success arrived. Only
         * the first result is returned.
         */
        T result() throws Exception {
            AppHost.runUntil(this::done);
            assertNotNull("no result, error " + errorCode + ", refinement " + refinement, results);
            return results.get(0);
        }
    }
}
