package com.galvanor.search.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.galvanor.search.AppHost;
import com.galvanor.search.GalvanorSearchApplication;
import com.galvanor.search.ListenerService;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.ui.actionbar.SimpleMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The recent-call lookup switch in Settings. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private static final String SWITCH = "recent_calls_lookup_checkbox_preference";

    public static class EmbeddedDevice extends GalvanorSearchApplication {
        @Override
        public void onCreate() {
            Settings.System.putInt(getContentResolver(), "galvanor_is_embedded", 1);
            super.onCreate();
        }
    }

    private static SimpleMenu menu(Activity a) {
        SimpleMenu m = new SimpleMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    /** Opens Settings from the home menu, with the intent the app built; the controller pauses it. */
    private static ActivityController<Preferences> openSettings(Activity home) throws Exception {
        MenuItem settings = menu(home).findItem(R.id.menu_settings_item);
        assertTrue(settings.isVisible());
        home.onOptionsItemSelected(settings);
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(Preferences p, Preference pref) {
        ListView list = p.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("not on screen: " + pref.getKey());
    }

    /** Whether the listener was among the services started since the last look. */
    private static boolean listenerStarted() {
        boolean found = false;
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            found |= i.getComponent() != null && ListenerService.class.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    @Test
    @Config(application = EmbeddedDevice.class)
    public void lookupSwitchStopsAndStartsTheListener() throws Exception {
        AppHost.startDevice();
        // on at the app's start: the Application started the listener
        assertTrue(AppHost.runUntil(PreferencesTest::listenerStarted));
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);

        ActivityController<Preferences> c = openSettings(home);
        CheckBoxPreference box = (CheckBoxPreference) c.get().findPreference(SWITCH);
        assertTrue(box.isChecked());
        tap(c.get(), box);
        assertFalse(box.isChecked());
        c.pause();
        assertEquals(ListenerService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(AppPreferenceUtil.getInstance(AppHost.app()).getRecentCallsLookupEnabled());
        assertFalse(menu(home).findItem(R.id.menu_recent_calls_item).isVisible());

        c = openSettings(home);
        tap(c.get(), c.get().findPreference(SWITCH));
        listenerStarted();
        c.pause();
        assertTrue(listenerStarted());
        assertTrue(menu(home).findItem(R.id.menu_recent_calls_item).isVisible());
    }

    @Test
    public void withoutBuiltInCodeThereIsNoSwitchNoListenerAndNoRecentCalls() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        Activity home = AppHost.next(GalvanorSearchActivity.class);
        assertFalse(listenerStarted());
        assertFalse(menu(home).findItem(R.id.menu_recent_calls_item).isVisible());
        ActivityController<Preferences> c = openSettings(home);
        assertNull(c.get().findPreference(SWITCH));
        c.pause();
        assertFalse(listenerStarted());
    }
}
