/*
 * Exercises the deferred check-in library on the Robolectric application: the store's create,
 * update and delete and its location-and-time query, the timer manager's register, cancel and
 * update, and the check-in state machine's transitions. The store test starts with deleteAll and
 * ends with close, and the state test starts with init, so each starts from a known state.
 */
package com.galvanor.geoservices.checkin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvanor.geoservices.checkin.CheckinStateControl.CheckinState;
import com.galvanor.search.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The deferred check-in library: its store, its timer and its state machine. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    @Test
    public void deferredCheckinStore() throws Throwable {
        DeferredCheckinStore store = DeferredCheckinStore.getDeferredCheckinStore(AppHost.app());
        // Clearing the store first means the counts below see only the rows this test creates.
        store.deleteAll();
        Date target = new Date(1700000000000L);
        // Both entries share the token and target time and differ only in coordinates, so the
        // query result turns on distance alone.
        DeferredCheckin cafe = new DeferredCheckin("tok", 47.6062, -122.3321, "b300", "Cafe O'Brien", target);
        DeferredCheckin far = new DeferredCheckin("tok", 45.5152, -122.6784, "b301", "Portland Pizza", target);
        store.create(cafe);
        store.create(far);
        assertTrue(store.isCreated(cafe));

        // nearby pending check-ins around the time; the one 230 km away is left out
        assertEquals(1, store.getCheckinListByLocationAndTime(47.6065, -122.3325, "tok", new Date(target.getTime() + 60000)).size());
        // Ten minutes after the target the same query finds nothing, while one minute after it
        // found the cafe, so the query is bounded in time as well as in distance.
        assertEquals(0, store.getCheckinListByLocationAndTime(47.6065, -122.3325, "tok", new Date(target.getTime() + 600000)).size());

        cafe.setListingName("Cafe O'Brien (moved)");
        // The lookup by listing ID b300 reads the row back, so the renamed value proves update
        // rewrote the stored entry.
        store.update(cafe);
        assertEquals("Cafe O'Brien (moved)", store.getAllPendingCheckinListForListingID("b300").get(0).getListingName());

        store.delete(cafe);
        assertFalse(store.isCreated(cafe));
        // Only the far entry is left pending once cafe is deleted, hence a count of one.
        assertEquals(1, store.getAllPendingCheckinList().size());

        // a check-in carrying an event package is kept on a new database too
        store.create(new DeferredCheckin("tok", 47.61, -122.33, "b302", "Pier Market", "{\"event\":\"open\"}"));
        assertEquals("{\"event\":\"open\"}", store.getAllPendingCheckinListForListingID("b302").get(0).eventPackage);
        store.close();
    }

    @Test
    public void targetTimeManager() throws Exception {
        // A task registered for a minute ahead and then cancelled by that same time must never
        // run, while update with the current time runs its task at once.
        TargetTimeManager timers = new TargetTimeManager();
        final CountDownLatch ran = new CountDownLatch(1);
        // A one-element array lets the anonymous task set a flag, because a captured local must be
        // effectively final.
        final boolean[] cancelledRan = new boolean[1];
        long later = System.currentTimeMillis() + 60000;
        timers.register(later, new TimerTask() {
            public void run() {
                cancelledRan[0] = true;
            }
        });
        // Cancelling is keyed by the time value given to register, not by the task object.
        timers.cancel(later);
        timers.update(System.currentTimeMillis(), new TimerTask() {
            public void run() {
                ran.countDown();
            }
        });
        // await returns false if five seconds pass without the task counting down, which fails the
        // test.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertFalse(cancelledRan[0]);
        timers.close();
    }

    @Test
    public void checkinStates() {
        // init puts the machine in its starting state, and from there COMPLETED is refused.
        CheckinStateControl.init();
        assertFalse(CheckinStateControl.transitionToState(CheckinState.COMPLETED));
        // Each step in this chain must be accepted; the last one, to BEGIN, leaves the machine
        // ready for the next sequence.
        for (CheckinState next : new CheckinState[] {CheckinState.REQUESTED, CheckinState.DEFERRED,
                CheckinState.PROCESSING, CheckinState.COMPLETED, CheckinState.FAILED, CheckinState.BEGIN}) {
            assertTrue(next.toString(), CheckinStateControl.transitionToState(next));
        }
        // These return values are not checked; the two calls only bring the machine to DEFERRED.
        CheckinStateControl.transitionToState(CheckinState.REQUESTED);
        CheckinStateControl.transitionToState(CheckinState.DEFERRED);
        // From DEFERRED exactly two successors are offered, CANCELED first and then PROCESSING.
        assertArrayEquals(new CheckinState[] {CheckinState.CANCELED, CheckinState.PROCESSING}, CheckinStateControl.getNextState());
        assertTrue(CheckinStateControl.transitionToState(CheckinState.CANCELED));
        assertEquals(CheckinState.CANCELED, CheckinStateControl.getCurrentState());
        // a check-in already sent to the server can still be cancelled
        CheckinStateControl.transitionToState(CheckinState.BEGIN);
        CheckinStateControl.transitionToState(CheckinState.REQUESTED);
        // REQUESTED goes straight to PROCESSING here, skipping DEFERRED.
        CheckinStateControl.transitionToState(CheckinState.PROCESSING);
        assertTrue(CheckinStateControl.transitionToState(CheckinState.CANCELED));
    }
}
