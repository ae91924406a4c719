/*
 * Checks what NativeIntegration reads from the device and from installed packages under
 * Robolectric: an embedded-version marker set through setDeviceEmbeddedVersion, package presence
 * and version names through the shadow PackageManager, and a config override flag. The single test
 * runs in sequence, because later assertions depend on what earlier steps set or installed.
 */
package com.galvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galvanor.search.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the device and its other installed apps tell the app. */
@RunWith(RobolectricTestRunner.class)
public class NativeIntegrationTest {

    /**
     * Only the package name and version name are filled in, which is enough for the lookups
     * checked here.
     */
    private static void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void deviceAndInstalledApps() {
        Context ctx = AppHost.app();
        assertFalse(NativeIntegration.isDeviceWithEmbeddedGalvanorCode(ctx));
        assertNull(NativeIntegration.embeddedGalvanorVersion(ctx));
        NativeIntegration.setDeviceEmbeddedVersion(ctx, "2.4", "oem");
        assertTrue(NativeIntegration.isDeviceWithEmbeddedGalvanorCode(ctx));
        assertEquals("oem", NativeIntegration.embeddedGalvanorSource(ctx));
        // Same version with a null source reads as not embedded, so the check depends on the
        // source as well as the version.
        NativeIntegration.setDeviceEmbeddedVersion(ctx, "2.4", null);
        assertFalse(NativeIntegration.isDeviceWithEmbeddedGalvanorCode(ctx));

        assertFalse(NativeIntegration.isCurrentInstalled(ctx) || NativeIntegration.isMrNumberInstalled(ctx));
        // A package that is not installed reports "unknown" rather than null.
        assertEquals("unknown", NativeIntegration.getInstalledPackageVersion(ctx, NativeIntegration.CRICKET_APP_PACKAGE_NAME));
        install(NativeIntegration.CURRENT_FREE_APP_PACKAGE_NAME, "5.0");
        install(NativeIntegration.CRICKET_APP_PACKAGE_NAME, "1.2");
        assertTrue(NativeIntegration.isCurrentInstalled(ctx));
        assertEquals("1.2", NativeIntegration.getInstalledPackageVersion(ctx, NativeIntegration.CRICKET_APP_PACKAGE_NAME));
        // True once the free app and the cricket package are installed in the steps above.
        assertTrue(NativeIntegration.isGalvanorSearchApplicationInstalled(ctx, true));

        // The override starts off and is switched on only by the setter.
        assertFalse(NativeIntegration.isGalvaNorConfigOverrideEnabled(ctx));
        NativeIntegration.setGalvaNorConfigOverride(ctx, true);
        assertTrue(NativeIntegration.isGalvaNorConfigOverrideEnabled(ctx));
    }
}
