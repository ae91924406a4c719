/*
 * Robolectric tests for incoming-call handling. A number goes to CallProcessor, and its lookup
 * result is stored in RecentResultsStore. A notification is then posted under id 12345, and a
 * broadcast with the RECENT_CALLS action is sent. Calls enter either directly through
 * processIncomingCall or, on an embedded device, through ListenerService reacting to the telephony
 * ringing state. Each test counts those broadcasts to know that a call has been fully processed.
 * It then reads the newest stored call and the notification title.
 */
package com.galvanor.search.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvanor.search.AppHost;
import com.galvanor.search.HostApplication;
import com.galvanor.search.ListenerService;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.service.data.ListingBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Incoming calls: the listener service, the lookup, the store, the notifications and the broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CallProcessorTest {
    /**
     * Action of the broadcast that marks a processed call; updateBroadcasts counts only intents
     * with this action.
     */
    private static final String RECENT_CALLS_UPDATED = "com.galvanor.search.results.RECENT_CALLS";

    /** A phone with the app's code built in: the ROM's setting is there before the app starts. */
    public static class EmbeddedDevice extends HostApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so the setting is already present when
            // HostApplication's own startup runs.
            Settings.System.putInt(getContentResolver(), "galvanor_is_embedded", 1);
            super.onCreate();
        }
    }

    private static ArrayList<ListingBase> calls() {
        // Index 0 is the newest call, as the "611" check in the last test shows.
        return RecentResultsStore.getInstance(AppHost.app()).getRecentCalls().first;
    }

    private static String notificationTitle() {
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(12345);
        // Yields null while nothing is posted under id 12345, so a missing notification fails the
        // comparison instead of throwing.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static int updateBroadcasts() {
        int n = 0;
        // Counts every matching broadcast sent since the app started, so the tests wait for
        // running totals such as 1, 2 or n rather than for a new arrival.
        for (Intent i : shadowOf(AppHost.app()).getBroadcastIntents()) {
            n += RECENT_CALLS_UPDATED.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static String str(int id, Object... args) {
        return AppHost.app().getString(id, args);
    }

    @Test
    @Config(application = EmbeddedDevice.class)
    public void ringingCallIsLookedUpStoredNotifiedAndBroadcast() throws Exception {
        AppHost.startDevice();
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        assertTrue(AppHost.runUntil(() -> (started[0] = shadowOf(AppHost.app()).getNextStartedService()) != null));
        assertEquals(ListenerService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric only records the start request, so the service is built and started by hand
        // with the same intent.
        Robolectric.buildService(ListenerService.class, started[0]).create().startCommand(0, 1);

        TelephonyManager tm = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric hands this state and number to listeners registered on the TelephonyManager,
        // which is how the running service hears of the call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "2065550101");

        // Exactly one update broadcast shows the call went through a single time.
        assertTrue(AppHost.runUntil(() -> updateBroadcasts() == 1));
        assertEquals("John A Smith", calls().get(0).displayName);
        // the licence stand-in refuses (no licence): the first call brings the welcome notification
        assertEquals(str(R.string.welcome_title), notificationTitle());
    }

    @Test
    public void knownCallerNotificationsFollowTheRefusedLicence() throws Exception {
        AppHost.startDevice();
        // The same number calls four times; the titles follow in this order, and the 4 matches the
        // four calls stored by then.
        String[] expected = {
                str(R.string.welcome_title),          // no licence: welcome, once
                str(R.string.expired_title),          // expired: once
                str(R.string.expired_reminder_title), // expired more than 7 days ago: once
                str(R.string.incoming_call_title_multiple, 4), // then the plain incoming-call one
        };
        for (int i = 0; i < expected.length; i++) {
            // Final copy for the lambda: after call i the running broadcast total must be i + 1.
            final int n = i + 1;
            CallProcessor.processIncomingCall(AppHost.app(), "2065550101");
            assertTrue(AppHost.runUntil(() -> updateBroadcasts() == n));
            assertEquals(expected[i], notificationTitle());
        }
        // Every call is stored as its own entry, even repeats from one number.
        assertEquals(4, calls().size());
    }

    @Test
    public void unknownNumberIsStoredUnidentifiedAndFailedLookupIsStoredAndAnnounced() throws Exception {
        AppHost.startDevice();
        // the server answers a listing without a name
        CallProcessor.processIncomingCall(AppHost.app(), "2065550177");
        assertTrue(AppHost.runUntil(() -> updateBroadcasts() == 1));
        // The name falls back to the unidentified_number text, while the digits are kept in the
        // first phone entry.
        assertEquals(str(R.string.unidentified_number), calls().get(0).displayName);
        assertEquals("2065550177", calls().get(0).phones[0].number);
        // Polled rather than asserted at once, so the test does not assume the notification is
        // posted by the time the broadcast is counted.
        assertTrue(AppHost.runUntil(() -> str(R.string.expired_reminder_title).equals(notificationTitle())));

        // the server refuses the number: stored under the raw number, and open call lists hear of it
        CallProcessor.processIncomingCall(AppHost.app(), "611");
        assertTrue(AppHost.runUntil(() -> updateBroadcasts() == 2));
        assertEquals(2, calls().size());
        // With no listing from the server, the raw number serves as the uid, and the display name
        // uses the same unidentified text.
        assertEquals("611", calls().get(0).uid);
        assertEquals(str(R.string.unidentified_number), calls().get(0).displayName);
    }
}
