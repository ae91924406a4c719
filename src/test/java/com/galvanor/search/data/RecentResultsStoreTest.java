/*
 * Exercises the RecentResultsStore singleton for the test's application. Recent listings are kept
 * per RecentResultsType, and re-adding a uid moves it to the top. updateResultStore rewrites every
 * entry of an old uid, and deleting by uid clears that uid under every type. Incoming calls carry
 * a timestamp, which the store uses to count calls since a given time.
 */
package com.galvanor.search.data;

import static org.junit.Assert.*;

import com.galvanor.search.AppHost;
import com.galvanor.search.data.RecentResultsStore.RecentResultsType;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentResultsStoreTest {
    private RecentResultsStore store;

    @Before
    public void freshProcess() throws Exception {
        store = RecentResultsStore.getInstance(AppHost.app());
    }

    /**
     * Sets only uid and displayName, the fields the store matches on and the test reads. The
     * generic return keeps the subclass, so a BusinessListing stays one in the store.
     */
    private static <T extends ListingBase> T listing(T l, String uid, String name) {
        l.uid = uid;
        l.displayName = name;
        return l;
    }

    @Test
    public void reopeningMovesAnEntryUpAndEachTypeKeepsItsOwn() throws Exception {
        store.addRecentResult(RecentResultsType.People, listing(new Listing(), "p1", "Ann"));
        store.addRecentResult(RecentResultsType.Business, listing(new BusinessListing(), "b1", "Cafe"));
        // The same uid under another type is a separate entry.
        store.addRecentResult(RecentResultsType.ReversePhone, listing(new Listing(), "p1", "Ann"));
        // Re-adding p1 under People replaces that entry and moves it to the top. The order becomes
        // People "Ann B", ReversePhone "Ann", Business "Cafe", so the total stays 3.
        store.addRecentResult(RecentResultsType.People, listing(new Listing(), "p1", "Ann B"));

        assertEquals(3, store.getRecentResults().size());
        // The pair's first element is the type's name as a string.
        assertEquals("People", store.getRecentResults().get(0).first);
        assertEquals("Ann B", store.getRecentResults().get(0).second.displayName);
        assertTrue(store.getRecentResults(RecentResultsType.Business).get(0).second instanceof BusinessListing);

        // details found a better listing: every entry of the old uid takes it, in place
        store.updateResultStore(listing(new Listing(), "p2", "Ann C"), "p1");
        // The ReversePhone entry, added under uid p1, now carries the new listing too.
        assertEquals("Ann C", store.getRecentResults(RecentResultsType.ReversePhone).get(0).second.displayName);
        // Deleting uid p2 with no name removes both the People and the ReversePhone entries, so
        // matching is by uid; 3 entries drop to 1, leaving Business.
        store.deleteRecentResult(listing(new Listing(), "p2", null));
        assertEquals(1, store.getRecentResults().size());
    }

    @Test
    public void callsComeNewestFirstAndAreCountedSinceATime() throws Exception {
        store.addIncomingCall(listing(new Listing(), "1", "first"));
        // The two sleeps place seen strictly between the two call times.
        Thread.sleep(5);
        long seen = System.currentTimeMillis();
        Thread.sleep(5);
        store.addIncomingCall(listing(new Listing(), "2", "second"));
        assertEquals("second", store.getRecentCalls().first.get(0).displayName);
        // The timestamps come back as strings, newest first, in the pair's second list.
        assertTrue(Long.parseLong(store.getRecentCalls().second.get(0)) > seen);
        // Only the call made after seen counts; a time of 0 counts both.
        assertEquals(1, store.getRecentCallsCount(seen));
        assertEquals(2, store.getRecentCallsCount(0));
        store.clearIncomingCalls();
        assertEquals(0, store.getRecentCallsCount(0));
    }
}
