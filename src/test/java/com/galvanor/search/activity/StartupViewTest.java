/*
 * Checks that the splash screen hands over to the home screen under Robolectric. The splash is
 * started as if from the launcher, and a network fix is fed through the shadow LocationManager.
 * AppHost.next is then expected to yield the home screen while the splash finishes. The second
 * test pauses and stops the splash before any fix arrives, then resumes it, to show that the
 * handover still happens after the user returns.
 */
package com.galvanor.search.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash, started from the launcher, hands over to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupViewTest {

    /** The device's network provider answers the splash's request for a fresh fix. */
    private static void freshFix() {
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.6062);
        fix.setLongitude(-122.3321);
        // Timestamped now so the fix is fresh.
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to whatever the splash registered with the network provider.
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void splashReachesHome() throws Exception {
        AppHost.startDevice();
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof StartupView);
        freshFix();

        GalvanorSearchActivity home = AppHost.next(GalvanorSearchActivity.class);
        // The splash finishes itself once home is started.
        assertTrue(splash.isFinishing());
        // the search bar, the people/business/phone/address buttons and the middle section
        for (int id : new int[] {R.id.input_area_text_edit, R.id.home_button_1, R.id.home_button_2, R.id.home_button_3, R.id.home_button_4}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // The middle section must have at least one child.
        assertTrue(((ViewGroup) home.findViewById(R.id.home_middle_layout)).getChildCount() > 0);
    }

    @Test
    public void splashLeftBeforeHomeGoesOnWhenTheUserComesBack() throws Exception {
        AppHost.startDevice();
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        // Built through a controller rather than AppHost.launch so the test can drive each
        // lifecycle step.
        ActivityController<StartupView> splash = Robolectric.buildActivity(StartupView.class, launcher).setup();
        // the user switches away before the fix comes, then back
        splash.pause().stop();
        // restart, start and resume mirror the user coming back to a stopped activity.
        splash.restart().start().resume();
        freshFix();
        AppHost.next(GalvanorSearchActivity.class);
        assertTrue(splash.get().isFinishing());
    }
}
