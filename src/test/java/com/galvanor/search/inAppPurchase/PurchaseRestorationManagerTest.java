/*
 * Tests the purchase restoration that launching GalvanorSearchActivity sets off. Progress is
 * judged from the messages logged under "PurchaseRestoration", which appear only because WPLog's
 * debug logging is switched on before each test. Owned purchases are placed on InAppBillingService
 * through a static setter before the device starts, and cleared after each test. A test passes on
 * the exact log sequence and on how many notifications were posted.
 */
package com.galvanor.search.inAppPurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.galvanor.search.AppHost;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.util.WPLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: the restoration the home screen starts. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRestorationManagerTest {

    @Before
    public void debugLogs() {
        // the app's own debug logging (on in its debug builds) shows how far the restoration went
        WPLog.setLoggingPermissions(true, true, true, true);
    }

    @After
    public void clearOwned() {
        // A null purchase and signature clears each purchase type. The setter is static, so
        // without this, purchases owned in one test would still be owned in the next.
        InAppBillingService.setOwnedPurchase("inapp", null, null);
        InAppBillingService.setOwnedPurchase("subs", null, null);
    }

    /**
     * Returns only the message text, in the order it was logged, so whole sequences can be
     * compared with a plain list equality.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static int notifications() {
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts what the shadow NotificationManager holds, so a restoration that licensed
        // anything would show up here as a non-zero count.
        return shadowOf(nm).size();
    }

    @Test
    public void homeStartFindsNothingOwnedAndStops() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        AppHost.next(GalvanorSearchActivity.class);
        // Waits for the last expected message first; the earlier messages are then already logged
        // and can be checked directly.
        assertTrue(AppHost.runUntil(() -> log("PurchaseRestoration").contains("No one-time purchases found.")));
        List<String> lines = log("PurchaseRestoration");
        assertTrue(lines.contains("Query inventory was successful."));
        assertTrue(lines.contains("No active legacy subscription found."));
        // No message mentions verifying or completing, so no purchase was handled.
        assertEquals(0, lines.stream().filter(l -> l.contains("Verifying") || l.contains("Completing")).count());
        assertEquals(0, notifications());
    }

    @Test
    public void testSetPurchasesStopAtSignatureCheck() throws Exception {
        // The developerPayload is itself a JSON string, so its quotes are escaped twice: once for
        // the outer JSON and once for Java.
        InAppBillingService.setOwnedPurchase("inapp", "{\"productId\":\"premium_search_one_time\","
                + "\"purchaseToken\":\"token-2\",\"developerPayload\":\"{\\\"number\\\":\\\"2065550177\\\"}\"}",
                "c2lnbmF0dXJl");
        // Both purchases carry the same signature string, and the test only depends on the check
        // rejecting it.
        InAppBillingService.setOwnedPurchase("subs", "{\"productId\":\"premium_subscription_monthly\","
                + "\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl");
        AppHost.startDevice();
        AppHost.launch();
        AppHost.next(GalvanorSearchActivity.class);
        assertTrue(AppHost.runUntil(() -> log("PurchaseRestoration").contains("Query inventory failed.")));
        // The rejection is logged under IabHelper's own tag, which is why the restoration reports
        // only a failed query.
        assertTrue(log("IabHelper").stream().anyMatch(l -> l.startsWith("Owned purchase signature verification FAILED")));
        // it went no further than the inventory query: nothing verified, consumed or licensed
        assertEquals(Arrays.asList("Setup succeeded: Setup successful. Querying inventory.",
                "Query inventory finished.", "Query inventory failed."), log("PurchaseRestoration"));
        assertEquals(0, notifications());
    }
}
