/*
 * Exercises the recent calls screen on a device set up by CallProcessorTest.EmbeddedDevice. Calls
 * are fed through CallProcessor, and each one is waited on until the RecentResultsStore singleton
 * has recorded it; the screen is then reached through the home menu. The store is the shared
 * record the tests add to and clear, and the screen is checked for row order and text, the licence
 * dialog count, detail screens opened from rows, live updates and clearing.
 */
package com.galvanor.search.results;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.notifications.CallProcessorTest;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.notifications.CallProcessor;
import com.galvanor.search.widget.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The recent calls screen, opened from the home menu of a phone with the code built in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CallProcessorTest.EmbeddedDevice.class)
public class RecentCallsTest {
    /**
     * The store returns a pair whose first element holds the calls, so its size is the call count.
     */
    private static int calls() {
        return RecentResultsStore.getInstance(AppHost.app()).getRecentCalls().first.size();
    }

    /**
     * The count is taken before the call and waited on afterwards, so a ring returns only once
     * exactly one more call has been stored.
     */
    private static void ring(String number) throws Exception {
        int before = calls();
        CallProcessor.processIncomingCall(AppHost.app(), number);
        assertTrue(AppHost.runUntil(() -> calls() == before + 1));
    }

    /**
     * Counts only dialogs of type SimpleDialog, so other shown dialogs, such as the alert on the
     * details screen, do not affect the licence-dialog checks.
     */
    private static int simpleDialogsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof SimpleDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * Launches the app, follows it to the home activity, picks the recent calls menu item and
     * returns once the list has at least one row; callers that need an exact row count wait again.
     */
    private static RecentCalls openFromHome() throws Exception {
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        AppHost.choose(home, R.id.menu_recent_calls_item);
        RecentCalls screen = AppHost.next(RecentCalls.class);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0));
        return screen;
    }

    @Test
    public void recentCallsFromHomeMenu() throws Exception {
        AppHost.startDevice();
        ring("2065550177");
        // The short sleep keeps the two calls' times apart, so the newest-first order checked
        // below does not rest on a tie.
        Thread.sleep(5);
        ring("2065550101");
        RecentCalls screen = openFromHome();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 2));
        String text = AppHost.screenText(screen.getWindow().getDecorView());
        // newest first, with name, address, number and time
        assertTrue(text, text.matches("(?s).*John A Smith\n\\(206\\) 555-0101\n.*Seattle, WA\nToday.*Unidentified Number\n.*\\(206\\) 555-0177\n.*"));
        // the refused licence is "expired": its dialog is shown
        assertEquals(1, simpleDialogsShown());

        // a row opens the person's details with the add-to-contacts choice
        shadowOf(list).performItemClick(0);
        PersonListingDetails details = AppHost.next(PersonListingDetails.class);
        assertEquals("John A Smith", ((com.galvanor.service.data.Listing) details.getIntent()
                .getParcelableExtra("com.galvanor.ui.intent.LISTING")).displayName);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // a call coming in while the screen is open shows up
        ring("4255550110");
        // The adapter count, not the laid-out children, is what the newly stored call must raise.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 3));

        AppHost.choose(screen, R.id.menu_clear_item);
        // Clearing from the menu empties the store itself, not just the list, and the screen then
        // shows its empty message.
        assertEquals(0, calls());
        assertTrue(AppHost.screenText(screen.getWindow().getDecorView()).contains(screen.getString(R.string.no_recent_calls)));
    }

    @Test
    public void expiredDialogOnceAndUnidentifiedRowAsksToGetTheName() throws Exception {
        AppHost.startDevice();
        ring("2065550177");
        RecentCalls screen = openFromHome();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1));
        TextView prompt = (TextView) list.getChildAt(0).findViewById(R.id.recent_calls_no_name_found);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(screen.getString(R.string.get_the_name), prompt.getText().toString());
        assertEquals(Color.RED, prompt.getCurrentTextColor());
        // the row's button opens the add-to-contacts details too
        list.getChildAt(0).findViewById(R.id.recent_calls_button).performClick();
        // The button's intent carries the add-to-contacts flag, and getNextStartedActivity also
        // takes that intent off the queue.
        assertTrue(shadowOf(AppHost.app()).getNextStartedActivity().getBooleanExtra("com.galvanor.search.SHOW_ADD_TO_CONTACTS", false));
        assertEquals(1, simpleDialogsShown());

        // Opening the screen a second time must not show the licence dialog again, so the count
        // stays at one.
        openFromHome();
        assertEquals(1, simpleDialogsShown());
    }
}
