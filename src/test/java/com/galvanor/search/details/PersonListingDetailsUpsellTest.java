/*
 * Follows the premium upsell from app launch. A reverse-phone search started from the home screen
 * leads to a details screen whose purchase frame appears; tapping it opens the buy-or-subscribe
 * dialog, and choosing the one-time option starts a payment window for result. That window is
 * started by hand from the recorded intent and run until it finishes. Its result code and intent
 * are then fed back to the details screen, which must keep the offer visible.
 */
package com.galvanor.search.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.activity.PaymentWindow;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.ReversePhoneSearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the premium upsell on the details of a number the free listings cannot name. */
@RunWith(RobolectricTestRunner.class)
public class PersonListingDetailsUpsellTest {

    @Test
    public void premiumLookupOffersBuyOrSubscribe() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        // The results screen gets a formatted number and opens the details screen on its own;
        // AppHost.next picks that screen up.
        AppHost.start(ReversePhoneSearchResults.CreateReversePhoneSearchResultsIntent(home, "(206) 555-0177"));
        PersonListingDetails details = AppHost.next(PersonListingDetails.class);

        // the licence server answers "expired", so the upsell is shown
        View offer = details.findViewById(R.id.details_purchase_frame);
        // The frame shows only after an asynchronous answer arrives, hence the wait.
        assertTrue(AppHost.runUntil(() -> offer.getVisibility() == View.VISIBLE));
        assertTrue(AppHost.screenText(offer.getRootView()).contains(details.getString(R.string.purchase_single_upsell_text)));

        // Go: the premium lookup finds a name, and the buy-or-subscribe dialog opens
        offer.performClick();
        // Waits for a dialog that contains the subscription title, not just any latest dialog,
        // since another dialog could be the latest one first.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.subscription_signup_title) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // screenText puts a newline after each of the four texts, including the last one.
        assertEquals(details.getString(R.string.look_up_numbers_often) + "\n"
                + details.getString(R.string.subscription_upsell_message) + "\n"
                + details.getString(R.string.get_started) + "\n"
                + details.getString(R.string.no_thanks_one_time_search_fine) + "\n",
                AppHost.screenText(dialog.getWindow().getDecorView()));

        // one-time search: the purchase window for this number ends cancelled; the upsell stays
        dialog.findViewById(R.id.subscription_signup_cancel).performClick();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        // The payment request carries the number as bare digits, without the formatting used for
        // the search.
        assertEquals("2065550177", request.intent.getStringExtra("lookup_phone_number"));
        // Robolectric only records started activities and does not run them, so the recorded
        // intent is started explicitly to create the payment window.
        PaymentWindow window = AppHost.start(request.intent);
        assertTrue(AppHost.runUntil(window::isFinishing));
        assertEquals(PaymentWindow.PurchaseType.OneTime.ordinal(),
                shadowOf(window).getResultIntent().getIntExtra(PaymentWindow.PURCHASE_TYPE, -1));
        // Hands the window's result back to the details screen as an ordinary activity result.
        shadowOf(details).receiveResult(request.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        // A condition that is always true just lets pending work run before the visibility check.
        AppHost.runUntil(() -> true);
        assertEquals(View.VISIBLE, offer.getVisibility());
    }
}
