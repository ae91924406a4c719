/*
 * Drives the settings screen under Robolectric. Each test launches the home screen through
 * AppHost, opens settings from its menu item, and clicks preference rows by key. It then checks
 * what each click starts, or what it changes once the screen is left. The first test seeds the
 * embedded flag and one cached business term beforehand, so the caller lookup switch shows and the
 * caching switch has a term to drop. Leaving through the controller's lifecycle calls is what
 * makes the service stop or start. The second test leaves the flag unset and finds no switch, no
 * recent calls menu item and no listener.
 */
package com.galvanor.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListView;

import com.galvanor.search.AppHost;
import com.galvanor.search.ListenerService;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.BusinessSearchResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 4: the Settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Settings opened from the home menu, with its controller so the test can leave it. */
    private static ActivityController<Preferences> openSettings(Activity home) {
        // Clicking only records the started intent; the settings activity is built from that
        // intent below, so the next-started queue must hold it first, which is why the first test
        // clears the queue before calling this.
        shadowOf(home).clickMenuItem(R.id.menu_settings_item);
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        // Fails at once if the menu started some other screen.
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so callers get a resumed
        // screen and end it with pause, stop and destroy on the returned controller.
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    /**
     * Clicks every adapter row whose preference key matches. A key that is not on the screen
     * clicks nothing and raises no error, so only the assertion that follows catches it.
     */
    private static void click(Preferences prefs, String key) {
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** Business terms the user searched, as the autosuggest database keeps them (type 2). */
    private static String cachedTerms() {
        // Opens the autosuggest database file directly and read-only, bypassing the provider, so
        // the test sees exactly what is stored on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("businessWPAutoSuggest.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder terms = new StringBuilder();
        // MATCH is SQLite's full-text operator, so this query runs only if autoSuggestTerms is a
        // full-text table.
        try (Cursor c = db.rawQuery("SELECT term FROM autoSuggestTerms WHERE type MATCH ?", new String[] {"2"})) {
            while (c.moveToNext()) {
                // Each term is followed by ';', so a single cached "Harbor Hardware" reads as
                // "Harbor Hardware;" and an empty table reads as "".
                terms.append(c.getString(0)).append(';');
            }
        } finally {
            // Closed in finally because runUntil may call this many times while polling.
            db.close();
        }
        return terms.toString();
    }

    @Test
    public void settingsSwitchesAndSubscriptionRows() throws Exception {
        // a phone with the code built in shows the caller lookup switch
        Settings.System.putInt(AppHost.app().getContentResolver(), "galvanor_is_embedded", 1);
        // The embedded flag is already in the system settings when the device starts and the app
        // launches.
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        // a business search whose one result opens at once caches its name
        AppHost.start(BusinessSearchResults.CreateBusinessSearchResultsIntent(home, "hardware",
                BusinessSearchResults.SEARCH_KEY_TYPE_USER_ENTERED, null, "Seattle, WA",
                BusinessSearchResults.LOCATION_TYPE_USER_ENTERED));
        // The exact string proves that one type-2 term, and only that one, was cached by the
        // search.
        assertTrue(AppHost.runUntil(() -> cachedTerms().equals("Harbor Hardware;")));
        // Drops the activities the search started, so openSettings reads the settings intent next.
        shadowOf(AppHost.app()).clearNextStartedActivities();

        ActivityController<Preferences> settings = openSettings(home);
        Preferences prefs = settings.get();
        String screen = AppHost.screenText(prefs.getWindow().getDecorView());
        // The three upsell lines must appear one after another, each ending a line of the screen
        // text.
        assertTrue(screen, screen.contains(prefs.getString(R.string.premium_search) + "\n"
                + prefs.getString(R.string.subscription_upsell_message) + "\n"
                + prefs.getString(R.string.get_subscription_now) + "\n"));
        // The caller lookup switch is present only because the embedded flag was set.
        assertTrue(screen, screen.contains(prefs.getString(R.string.preferences_recent_calls_lookup_title)));

        // not subscribed: the status row opens the monthly purchase, the restore row the restore
        click(prefs, "galvanor_subscription_status_preference");
        // The purchase type travels as the enum's ordinal in the PURCHASE_TYPE extra. The default
        // of -1 makes a missing extra fail the comparison.
        assertEquals(PaymentWindow.PurchaseType.MonthlySubscription.ordinal(), shadowOf(prefs)
                .getNextStartedActivityForResult().intent.getIntExtra(PaymentWindow.PURCHASE_TYPE, -1));
        click(prefs, "galvanor_subscription_restore_preference");
        assertEquals(PaymentWindow.PurchaseType.RestoreMonthlySubscription.ordinal(), shadowOf(prefs)
                .getNextStartedActivityForResult().intent.getIntExtra(PaymentWindow.PURCHASE_TYPE, -1));

        // caller lookup and search caching off: leaving stops the service and drops the terms
        click(prefs, "recent_calls_lookup_checkbox_preference");
        click(prefs, "cache_search_terms_checkbox_preference");
        // Neither change shows until the screen is left; after destroy, the listener must be the
        // next stopped service and the term table must be empty.
        settings.pause().stop().destroy();
        assertEquals(ListenerService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("", cachedTerms());

        // caller lookup on again: leaving starts the service
        shadowOf(AppHost.app()).clearStartedServices();
        // A new settings screen reads the stored off state, so one click turns lookup back on.
        settings = openSettings(home);
        click(settings.get(), "recent_calls_lookup_checkbox_preference");
        // Pause alone is enough to start the listener; the started-service queue was cleared just
        // before, so the next entry comes from leaving.
        settings.pause();
        assertEquals(ListenerService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
    }

    /** Whether the listener was among the services started since the last look. */
    private static boolean listenerStarted() {
        // Drains the whole started-service queue, so each call sees only the services started
        // since the last one. An intent without a component never counts.
        boolean found = false;
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            found |= i.getComponent() != null && ListenerService.class.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void withoutBuiltInCodeThereIsNoSwitchNoListenerAndNoRecentCalls() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        // With the embedded flag unset, launch starts no listener.
        assertFalse(listenerStarted());
        assertFalse(AppHost.optionsMenu(home).findItem(R.id.menu_recent_calls_item).isVisible());
        ActivityController<Preferences> c = openSettings(home);
        // findPreference returns null, so the row is removed from the screen rather than hidden.
        assertNull(c.get().findPreference("recent_calls_lookup_checkbox_preference"));
        c.pause();
        // Leaving settings does not start the listener either.
        assertFalse(listenerStarted());
    }
}
