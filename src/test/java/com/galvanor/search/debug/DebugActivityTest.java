/*
 * Opens the debug screen from the home action bar's overflow menu, which offers it while the
 * config override setting is on. The test then checks that each control writes through to what it
 * drives. The fetch button reaches a ServerConfigProvider listener, and the first-run and upsell
 * buttons change stored preferences. The checkboxes and the staging button change SDKConfig, which
 * the finally block restores to the device's servers and the release target.
 */
package com.galvanor.search.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.NativeIntegration;
import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.service.data.Configuration;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.PreferenceUtil;
import com.galvanor.util.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The debug screen, offered on the home menu when the device's config override setting is on. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * findViewsWithText matches text case-insensitively by containment, so this takes the first
     * match, and the cast fails if that match is not a Button.
     */
    private static Button button(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void debugScreenFromHomeMenu() throws Exception {
        // The returned host is kept so the finally block can point SDKConfig back at it.
        String host = AppHost.startDevice();
        // the device's system setting galvanor_config_override = 1
        NativeIntegration.setGalvaNorConfigOverride(AppHost.app(), true);
        AppHost.launch();
        GalvanorSearchActivity home = AppHost.next(GalvanorSearchActivity.class);
        IcsActionBar bar = (IcsActionBar) home.findViewById(R.id.home_ics_action_bar);
        // The overflow icon is found by its tag, which is the menu icon drawable itself.
        bar.actionBarRightBox.findViewWithTag(bar.menuIconDrawable).performClick();
        ListView menu = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        // The debug item must be the menu's last row.
        int debugRow = menu.getAdapter().getCount() - 1;
        assertEquals(R.id.menu_debug_item, ((MenuItem) menu.getAdapter().getItem(debugRow)).getItemId());
        menu.performItemClick(null, debugRow, debugRow);
        DebugActivity debug = AppHost.next(DebugActivity.class);
        View screen = debug.getWindow().getDecorView();
        SDKConfig config = SDKConfig.getInstance(debug);
        assertEquals("CUSTOM", ((TextView) debug.findViewById(R.id.debug_environment_text)).getText().toString());
        // One launch so far gives counts of 1 for both lifetime and this version.
        assertEquals("Launch Counts: LifeTime=1 This Version=1",
                ((TextView) debug.findViewById(R.id.debug_launch_counts_label)).getText().toString());

        // A one-element array lets the anonymous listener hand the fetched configuration back to
        // the test.
        final Configuration[] fetched = new Configuration[1];
        ServerConfigProvider.getInstance(debug).setServerConfigListener(new ServerConfigProvider.ServerConfigListener() {
            public void configDataAvailable(Configuration configData) {
                fetched[0] = configData;
            }

            public void configError(int errCode, Exception ex) {
            }
        });
        button(screen, "Fetch config").performClick();
        assertTrue(AppHost.runUntil(() -> fetched[0] != null));
        // The listener is removed once the fetch has arrived.
        ServerConfigProvider.getInstance(debug).setServerConfigListener(null);

        // The flag is set first so that the button's effect is visible.
        LibPreferenceUtil.getInstance(debug).setMessageShownOfType("welcome_message_shown", true);
        button(screen, "Force first run").performClick();
        assertFalse(LibPreferenceUtil.getInstance(debug).getMessageShownOfType("welcome_message_shown"));

        button(screen, "Upsell: alternate message").performClick();
        assertEquals("Alternate Upsell Message", PreferenceUtil.forContext(debug).getStringForKey("current_upsell_line_1", null));

        ((CheckBox) debug.findViewById(R.id.debug_logging_checkbox)).setChecked(true);
        // Turning logging on makes DEBUG both the current and the override release target.
        assertEquals("DEBUG", config.getCurrentReleaseTarget());
        assertEquals("DEBUG", config.getOverrideReleaseTarget());
        ((CheckBox) debug.findViewById(R.id.debug_send_exception_report_checkbox)).setChecked(true);
        assertTrue(config.isSendExceptionReportToDevEnabled());

        try {
            debug.findViewById(R.id.debug_button_staging).performClick();
            assertEquals("STAGING", ((TextView) debug.findViewById(R.id.debug_environment_text)).getText().toString());
            assertEquals("STAGING", config.getOverrideEnvironment());
            // The staging choice also switches the secure web host.
            assertEquals("https://staging.secure.example", config.getSecureWebhost());
            // an empty server is refused and leaves the environment as it was
            assertThrows(Exception.class, () -> config.setCustomEnvironmentServers("", host));
            // The refused call leaves the current environment at STAGING.
            assertEquals("STAGING", config.getCurrentEnv());
        } finally {
            // Restores the servers and release target whether or not the assertions passed.
            config.setCustomEnvironmentServers(host, host);
            config.setReleaseTarget(SDKConfig.RELEASE_TARGET_RELEASE);
        }
    }
}
