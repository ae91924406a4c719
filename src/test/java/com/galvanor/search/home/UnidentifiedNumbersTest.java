/*
 * Robolectric tests for the home screen's reverse-phone section, which lists callers the lookup
 * could not name. Calls are fed in through CallProcessor first, and only then is home launched, so
 * the section is built from calls already in RecentResultsStore. Each test starts the device
 * before anything else.
 */
package com.galvanor.search.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.notifications.CallProcessor;
import com.galvanor.search.results.ReversePhoneSearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Home's unidentified numbers section, under the reverse phone tab. */
@RunWith(RobolectricTestRunner.class)
public class UnidentifiedNumbersTest {
    private static void ring(String number) throws Exception {
        RecentResultsStore store = RecentResultsStore.getInstance(AppHost.app());
        // The count is taken before the call, so the wait below works even when the store already
        // holds calls.
        int before = store.getRecentCalls().first.size();
        CallProcessor.processIncomingCall(AppHost.app(), number);
        assertTrue(AppHost.runUntil(() -> store.getRecentCalls().first.size() == before + 1));
        // Keeps consecutive rings a few milliseconds apart in time.
        Thread.sleep(5);
    }

    /** Home, with the reverse phone tab tapped; gives the middle section. */
    private static View phoneTab() throws Exception {
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        // The home buttons follow the order of search_input_order, so the position of "Reverse
        // Phone" in that array picks the button. For example, index 1 selects home_button_2; a
        // missing entry gives -1 and the array lookup throws.
        int tab = Arrays.asList(home.getResources().getStringArray(R.array.search_input_order)).indexOf("Reverse Phone");
        home.findViewById(new int[] {R.id.home_button_1, R.id.home_button_2, R.id.home_button_3, R.id.home_button_4}[tab]).performClick();
        // The condition is true at once, so this call does not wait on any particular state before
        // the section is read.
        AppHost.runUntil(() -> true);
        return home.findViewById(R.id.home_middle_layout);
    }

    @Test
    public void homeListsUnidentifiedCallers() throws Exception {
        AppHost.startDevice();
        // CallProcessorTest shows 0177 coming back without a name and 0101 resolving to a person,
        // so only 0177 belongs in the section.
        ring("2065550177");
        ring("2065550101");
        View section = phoneTab();
        String text = AppHost.screenText(section);
        assertTrue(text, text.contains("(206) 555-0177\nToday"));
        assertFalse(text, text.contains("555-0101"));
        // The list rows hold the raw digits, which reach the results screen unformatted.
        shadowOf((ListView) section.findViewById(R.id.listview)).performItemClick(0);
        Intent search = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ReversePhoneSearchResults.class.getName(), search.getComponent().getClassName());
        assertEquals("2065550177", search.getStringExtra("com.galvanor.ui.intent.PHONE_NUMBER"));
    }

    @Test
    public void eachNumberOnceNewestFirstAndHiddenWhenNone() throws Exception {
        AppHost.startDevice();
        // Before any call the section shows no text at all.
        assertEquals("", AppHost.screenText(phoneTab()));

        ring("2065550177");
        ring("2065550199");
        // The repeated 0177 is the newest call, so it shows once and at the top, ahead of 0199.
        ring("2065550177");
        ListView list = (ListView) phoneTab().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2065550177", list.getAdapter().getItem(0));
        assertEquals("2065550199", list.getAdapter().getItem(1));
    }
}
