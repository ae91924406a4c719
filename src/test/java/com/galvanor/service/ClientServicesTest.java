/*
 * Drives the client-side services (user messages, listing reports, event reporting and licences)
 * against the stub server, and checks what reached it. Each test builds its services from the
 * SearchConfig read in setUp once the device is up. It blocks on the Wait listener from
 * SearchServicesTest. Reports and events are confirmed by finding a unique piece of their payload
 * in StubApiServer's list of accepted requests. User messages are confirmed through the messaging
 * content provider.
 */
package com.galvanor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galvanor.provider.UserMessagesContract;
import com.galvanor.search.AppHost;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.SearchServicesTest.Wait;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.LicenseResult;
import com.galvanor.service.data.ReportResult;
import com.galvanor.service.data.UserMessage;
import com.galvanor.stubserver.StubApiServer;
import com.galvanor.util.LibPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User messages, reports, events and the licence service, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientServicesTest {
    private SearchConfig config;

    @Before
    public void setUp() throws Exception {
        // The device is started before the config is read and any service is built.
        AppHost.startDevice();
        config = AppConfigUtil.getSearchConfig(AppHost.app());
    }

    @Test
    public void userMessagesFetchedShownThenMarkedViewedAndDelayed() throws Exception {
        String authority = LibPreferenceUtil.getInstance(AppHost.app()).getUserMessagesAuthority();
        UserMessagingService messaging = new UserMessagingService(config, authority);
        // Clears stored viewed and delayed records, so state left by an earlier test cannot hide
        // the message or skew the viewed checks below.
        messaging.clearViewedAndDelayedMessages();
        Wait<UserMessage> fetched = new Wait<UserMessage>();
        messaging.addSearchListener(fetched);
        // fetchMessages is asynchronous; result() runs the looper until the listener holds the
        // first message.
        messaging.fetchMessages();
        UserMessage message = fetched.result();
        assertEquals("home", message.launchScreen);

        // shown on its screen once the launch count is reached, with its page loaded
        for (int i = 0; i < message.showAfterLaunch; i++) {
            messaging.incrementLaunchActionCount(message.launchAction);
        }
        UserMessage[] ready = new UserMessage[1];
        // The listener is tied to the home screen, which matches launchScreen above. When it
        // fires, the assertion below expects preloadedData to hold the loaded page.
        messaging.setUserMessagingListener(um -> ready[0] = um, "home");
        AppHost.runUntil(() -> ready[0] != null);
        assertTrue(ready[0].preloadedData, ready[0].preloadedData.contains("Enjoying the app?"));

        messaging.markUserMessageAsViewed(message);
        assertTrue(messaging.userMessageHasBeenViewed(message));
        // Delaying clears the viewed state and stores 8 as new_launch_count in the
        // delayed-messages table, which is read back below by message id.
        messaging.markUserMessageAsDelayed(message, 8);
        assertFalse(messaging.userMessageHasBeenViewed(message));
        try (Cursor c = AppHost.app().getContentResolver().query(UserMessagesContract.DelayedMessages.getContentUri(authority),
                new String[] {"new_launch_count"}, "message_id = ?", new String[] {message.id.toString()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(8, c.getInt(0));
        }
    }

    @Test
    public void reportAListing() throws Exception {
        // The nanoTime in the comment makes this payload unique, so accepted() finds this request
        // and not one from another run.
        String message = "{ \"listing_id\" : \"p104\",  \"incorrect_name\" : false,  \"incorrect_address\" : true, "
                + " \"incorrect_phone\" : false,  \"comment\" : \"Moved away in " + System.nanoTime() + "\" }";
        ReportResult result = new Wait<ReportResult>().of(w -> new Report(config).reportClientMessage(w, "LISTING FEEDBACK", message)).result();
        assertNotNull(result);
        String sent = accepted(message);
        assertTrue(sent, sent.startsWith("reports/client_message?") && sent.contains("message_type=LISTING FEEDBACK"));
    }

    @Test
    public void reportAnEvent() throws Exception {
        // A listing the server knows is fetched first. Its searchID is then made unique so the
        // request can be picked out below.
        BusinessListing listing = new Wait<BusinessListing>().of(w -> new BusinessSearch(config).getBusinessDetails(w, "b4", null, null)).result();
        listing.searchID = "s-" + System.nanoTime();
        // reportEvent takes no listener, so the test waits on the accepted-request log rather than
        // on a callback.
        EventReporter.getInstance(config).reportEvent("call", listing);
        AppHost.runUntil(() -> accepted(listing.searchID) != null);
        String sent = accepted(listing.searchID);
        assertTrue(sent, sent.startsWith("events/report?") && sent.contains("event=call") && sent.contains("listing_id=b4"));
    }

    @Test
    public void licenceStatusAndAddLicenceAreRefused() throws Exception {
        LicenseResult status = new Wait<LicenseResult>().of(w -> new LicenseUtil(config).getLicenseStatus(w)).result();
        assertNull(status.license);
        assertTrue(status.isExpired);

        // The call is refused with code 2 and no results. done() is waited on because result()
        // would fail on the missing results.
        Wait<LicenseResult> add = new Wait<LicenseResult>().of(w -> new LicenseUtil(config).addLicense(w, "monthly", "{\"orderId\":\"1\"}", "sig"));
        AppHost.runUntil(add::done);
        assertNull(add.results);
        assertEquals(Integer.valueOf(2), add.errorCode);
    }

    /** The request the server accepted that holds the given text, or null. */
    private static String accepted(String part) {
        // Scans every request accepted so far and returns the first match, or null while the
        // request has not arrived.
        for (String request : StubApiServer.accepted()) {
            if (request.contains(part)) {
                return request;
            }
        }
        return null;
    }
}
