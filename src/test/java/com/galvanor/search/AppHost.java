package com.galvanor.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.galvanor.stubserver.StubApiServer;
import com.galvanor.ui.actionbar.SimpleMenu;
import com.galvanor.util.SDKConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * The host's part of a run: what the device and Android give the app. It starts the API server
 * stand-in and points the app at it by its own setting, gives the device a location and its
 * billing service, starts activities from the intents the app sends, and runs the main looper
 * while the app's worker threads answer.
 */
public final class AppHost {
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Server stand-in on, app pointed at it, device location and billing service present. */
    public static String startDevice() throws Exception {
        String server = StubApiServer.start();
        SDKConfig.getInstance(app()).setCustomEnvironmentServers(server, server);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.6062);
        fix.setLongitude(-122.3321);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        IBinder billing = Robolectric.buildService(InAppBillingService.class, bind).create().get().onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        return server;
    }

    /** The device's network: Wi-Fi connected, or none. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The manifest's launcher activity, started as the launcher would. */
    public static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        runUntil(() -> true);
        return controller.get();
    }

    /** The next activity the app asked for, started; fails when none comes within the time. */
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        final Intent[] found = new Intent[1];
        runUntil(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        if (found[0] == null || !expected.getName().equals(found[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + ", got " + found[0]);
        }
        return start(found[0]);
    }

    /** Runs the main looper until the condition holds or 10 seconds have passed. */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The activity's options menu as its action bar drop menu builds it. */
    public static SimpleMenu optionsMenu(Activity a) {
        SimpleMenu m = new SimpleMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    /** Picks a menu item as the app's action bar drop menu does; it must be shown. */
    public static void choose(Activity a, int id) {
        MenuItem item = optionsMenu(a).findItem(id);
        if (!item.isVisible()) {
            throw new AssertionError("menu item not shown: " + item.getTitle());
        }
        a.onOptionsItemSelected(item);
    }

    /** The text a user sees on the screen, one line per visible text view. */
    public static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            } else if (h != null && h.length() > 0) {
                sb.append('[').append(h).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
