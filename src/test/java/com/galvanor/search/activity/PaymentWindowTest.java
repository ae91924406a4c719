/*
 * Runs PaymentWindow against the billing service AppHost binds, opened either from the Settings
 * rows or directly by its intent, and checks the message it shows, its result code and the
 * purchase type it returns. The run helper drives every window: it keeps the main looper running
 * until the window finishes or shows a dialog, reads the message and confirms it, then waits for
 * the finish. Owned purchases are set on the InAppBillingService class, not on an instance, so
 * clearOwned resets both kinds after each test.
 */
package com.galvanor.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the purchase window's one-time, subscription and restore flows, billing unpaid or test-set. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWindowTest {

    @After
    public void clearOwned() {
        // Null data and signature for the inapp and subs kinds undo whatever a test set as owned.
        InAppBillingService.setOwnedPurchase("inapp", null, null);
        InAppBillingService.setOwnedPurchase("subs", null, null);
    }

    /** Starts the window, runs it until it finishes or shows its message; returns the message or null. */
    private static String run(PaymentWindow window) throws Exception {
        // Either outcome ends the wait; a window that finishes without a dialog leaves the latest
        // dialog null, and run returns null.
        AppHost.runUntil(() -> window.isFinishing() || ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        // android.R.id.message is the text view that shows an AlertDialog's message.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The window finishes only after its message is confirmed, so this second wait lets it get
        // there.
        AppHost.runUntil(window::isFinishing);
        return message;
    }

    private static void click(Preferences prefs, String key) {
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose preference key matches is clicked, and getView builds the row so the
            // item click carries a view, as a real tap would.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    private static int type(ShadowActivity window) {
        // The type is returned as the PurchaseType ordinal; -1 means the result intent carries no
        // type.
        return window.getResultIntent().getIntExtra(PaymentWindow.PURCHASE_TYPE, -1);
    }

    /** Settings, opened from the home menu after the app's start. */
    private static Preferences settingsFromHome() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_settings_item);
        return AppHost.next(Preferences.class);
    }

    @Test
    public void subscribeAndRestoreFromSettingsEndUnpaid() throws Exception {
        Preferences prefs = settingsFromHome();

        // subscribe: the store answers "cancelled", the window finishes cancelled without a message
        click(prefs, "galvanor_subscription_status_preference");
        // The preference starts PaymentWindow for a result; the intent it used is read from the
        // queue and started as a real activity.
        Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
        PaymentWindow subscribe = AppHost.start(request);
        // Null means the window finished without showing a message.
        assertNull(run(subscribe));
        assertTrue(subscribe.isFinishing());
        assertEquals(PaymentWindow.RESULT_PURCHASE_CANCELED, shadowOf(subscribe).getResultCode());
        assertEquals(PaymentWindow.PurchaseType.MonthlySubscription.ordinal(), type(shadowOf(subscribe)));
        // Hands the result back to Settings as Android would, so the preference screen processes
        // the outcome.
        shadowOf(prefs).receiveResult(request, shadowOf(subscribe).getResultCode(), shadowOf(subscribe).getResultIntent());

        // restore: no licence on the server, nothing owned in the store
        click(prefs, "galvanor_subscription_restore_preference");
        request = shadowOf(prefs).getNextStartedActivityForResult().intent;
        PaymentWindow restore = AppHost.start(request);
        // Restore, unlike subscribe, ends with a message saying there is no subscription.
        assertEquals(prefs.getString(R.string.restore_no_subscription), run(restore));
        assertTrue(restore.isFinishing());
        assertEquals(PaymentWindow.RESULT_PURCHASE_CANCELED, shadowOf(restore).getResultCode());
        assertEquals(PaymentWindow.PurchaseType.RestoreMonthlySubscription.ordinal(), type(shadowOf(restore)));
        shadowOf(prefs).receiveResult(request, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
    }

    @Test
    public void backingOutOfTheSubscriptionWindowLeavesSettingsUp() throws Exception {
        Preferences prefs = settingsFromHome();
        String shown = AppHost.screenText(prefs.getWindow().getDecorView());

        click(prefs, "galvanor_subscription_status_preference");
        Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
        // Only onCreate runs, so the store has not answered when Back is pressed.
        PaymentWindow window = Robolectric.buildActivity(PaymentWindow.class, request).create().get();
        window.onBackPressed();
        // Back before the store answers hands Settings no data
        assertNull(shadowOf(window).getResultIntent());
        shadowOf(prefs).receiveResult(request, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertFalse(prefs.isFinishing());
        // The Settings text must be the same as before the window was opened.
        assertEquals(shown, AppHost.screenText(prefs.getWindow().getDecorView()));
    }

    @Test
    public void deviceWithoutBillingGetsNoBillingMessage() throws Exception {
        AppHost.startDevice();
        // Binding the billing action now fails, as on a device without the store.
        shadowOf(AppHost.app()).declareActionUnbindable(AppHost.BILLING_BIND);
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        // Opened directly by its intent with a phone number and the one-time type, not from
        // Settings.
        PaymentWindow window = AppHost.start(PaymentWindow.getPaymentWindowIntent(home, "2065550177",
                PaymentWindow.PurchaseType.OneTime));
        assertEquals(home.getString(R.string.no_billing_on_device), run(window));
        assertEquals(PaymentWindow.RESULT_PURCHASE_CANCELED, shadowOf(window).getResultCode());
    }

    @Test
    public void testSetPurchaseStopsAtSignatureCheck() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        // An owned subscription is set with its purchase JSON and a signature string.
        InAppBillingService.setOwnedPurchase("subs", "{\"productId\":\"premium_subscription_monthly\","
                + "\"purchaseToken\":\"token-1\",\"orderId\":\"order-1\"}", "c2lnbmF0dXJl");

        // restore: the owned subscription's signature fails against the placeholder key, so the
        // inventory query fails and no receipt reaches the licence server
        PaymentWindow restore = AppHost.start(PaymentWindow.getPaymentWindowIntent(home, null,
                PaymentWindow.PurchaseType.RestoreMonthlySubscription));
        // The failed check surfaces as the generic payment error.
        assertEquals(home.getString(R.string.payment_generic_error), run(restore));
        assertEquals(PaymentWindow.RESULT_PURCHASE_CANCELED, shadowOf(restore).getResultCode());

        // subscribe: the store says "already owned"; the window hands over to the restoration,
        // which stops at the same check
        ShadowLog.clear();
        ShadowDialog.reset();
        PaymentWindow subscribe = AppHost.start(PaymentWindow.getPaymentWindowIntent(home, null,
                PaymentWindow.PurchaseType.MonthlySubscription));
        // The wait needs both the dialog and the restoration's log line, as they may come in
        // either order.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowLog.getLogsForTag("PurchaseRestoration").size() > 0);
        assertEquals("Query inventory failed.", ShadowLog.getLogsForTag("PurchaseRestoration").get(0).msg);
        // The window's own message is the in-progress one, while the log records the restoration's
        // failure.
        assertEquals(home.getString(R.string.payment_in_progress), run(subscribe));
        assertEquals(PaymentWindow.RESULT_PURCHASE_CANCELED, shadowOf(subscribe).getResultCode());
    }
}
