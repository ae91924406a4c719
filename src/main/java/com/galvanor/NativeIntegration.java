/*
 * Answers questions about related apps installed on the device and about flags kept in system-wide
 * settings. Install checks pass fixed package names to CommonUtils.isAppInstalled. Version lookups
 * read PackageInfo.versionName from the package manager and fall back to a fixed string when the
 * package is absent or the lookup throws. The embedded-code state and the config override are
 * stored as integer and string entries in Settings.System, each written by a setter and read back
 * by a getter. All members are static, and the private constructor keeps the class from being
 * instantiated.
 */
package com.galvanor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.galvanor.util.CommonUtils;
import com.galvanor.util.WPLog;

public class NativeIntegration {

    public static String    GALVANOR_SEARCH_APP_PACKAGE_NAME = "com.galvanor.search";
    public static String    METRO_APP_PACKAGE_NAME = "com.galvanor.metro411";
    public static String    CRICKET_APP_PACKAGE_NAME = "com.galvanor.cricket411";
    public static String    CURRENT_DEV_APP_PACKAGE_NAME = "com.galvanor.scid";
    public static String	CURRENT_FREE_APP_PACKAGE_NAME = "com.webascender.callerid";
    public static String	CURRENT_PREMIUM_APP_PACKAGE_NAME = "com.galvanor.callerid9b";
    public static String    MRNUMBER_APP_PACKAGE_NAME = "com.mrnumber.blocker";

    private static String   GALVANOR_IS_EMBEDDED_KEY = "galvanor_is_embedded";
    private static String   GALVANOR_EMBEDDED_VERSION = "galvanor_embedded_version";
    private static String   GALVANOR_EMBEDDED_SOURCE = "galvanor_embedded_source";
    private static String   GALVANOR_CONFIG_OVERRIDE = "galvanor_config_override";

    private NativeIntegration() {
    }

    /**
     * The checks are joined with ||, so once one package is found the later ones are skipped. The
     * two carrier packages are consulted only when includeCarrierApps is true.
     */
    public static boolean isGalvanorSearchApplicationInstalled(Context ctx, boolean includeCarrierApps) {
        boolean retVal = CommonUtils.isAppInstalled(ctx, GALVANOR_SEARCH_APP_PACKAGE_NAME);
        if (includeCarrierApps) {
            retVal = retVal || CommonUtils.isAppInstalled(ctx, METRO_APP_PACKAGE_NAME);
            retVal = retVal || CommonUtils.isAppInstalled(ctx, CRICKET_APP_PACKAGE_NAME);
        }
        return retVal;
    }
    
    /**
     * Checks only the search package and ignores the carrier packages.
     */
    public static boolean isGalvanorSearchApplicationInstalled(Context ctx) {
        return isGalvanorSearchApplicationInstalled(ctx, false);
    }
        
    /**
     * Returns true if any of the three packages is installed, stopping at the first one found.
     */
    public static boolean isCurrentInstalled(Context ctx) {
        return CommonUtils.isAppInstalled(ctx, CURRENT_DEV_APP_PACKAGE_NAME)
        	|| CommonUtils.isAppInstalled(ctx, CURRENT_FREE_APP_PACKAGE_NAME)
  			|| CommonUtils.isAppInstalled(ctx, CURRENT_PREMIUM_APP_PACKAGE_NAME);
    }
    
    public static boolean isMrNumberInstalled(Context ctx) {
        return CommonUtils.isAppInstalled(ctx, MRNUMBER_APP_PACKAGE_NAME);
    }
    
    /**
     * Returns "0.0" when the package is absent. It also returns "0.0" when getPackageInfo throws,
     * for example if the package is removed between the install check and the lookup; that
     * exception is logged.
     */
    public static String getInstalledGalvanorSearchVersion(Context ctx) {
        try {
            if (CommonUtils.isAppInstalled(ctx, GALVANOR_SEARCH_APP_PACKAGE_NAME)) {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(GALVANOR_SEARCH_APP_PACKAGE_NAME, 0);
                return pi.versionName;
            }
        } catch (Exception ex) {
            WPLog.e("NativeIntegration", "Error getting package version", ex);
        }
        return "0.0";
    }

    /**
     * Works the same way for any package name, but its fallback is "unknown" rather than "0.0".
     */
    public static String getInstalledPackageVersion(Context ctx, String packageName) {
        try {
            if (CommonUtils.isAppInstalled(ctx, packageName)) {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
                return pi.versionName;
            }
        } catch (Exception ex) {
            WPLog.e("NativeIntegration", "Error getting package version", ex);
        }
        return "unknown";
    }
    
    /**
     * Only a stored value of exactly 1 counts as embedded. A value of 0, any other integer, or a
     * missing key (SettingNotFoundException) all yield false.
     */
    public static boolean isDeviceWithEmbeddedGalvanorCode(Context ctx) {
        try {
            if (Settings.System.getInt(ctx.getContentResolver(), GALVANOR_IS_EMBEDDED_KEY) == 1)
                return true;
            else
                return false;
        } catch (SettingNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Settings.System.getString returns null when the entry has never been written.
     */
    public static String embeddedGalvanorVersion(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), GALVANOR_EMBEDDED_VERSION);
    }
    
    public static String embeddedGalvanorSource(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), GALVANOR_EMBEDDED_SOURCE);
    }
    
    /**
     * The flag is set to 1 only when both arguments are non-null. For example, vers "1.0" with
     * source null stores 0, yet "1.0" is still written as the version.
     */
    public static void setDeviceEmbeddedVersion(Context ctx, String vers, String source) {
        if ((vers != null) && (source != null))
            Settings.System.putInt(ctx.getContentResolver(), GALVANOR_IS_EMBEDDED_KEY, 1);
        else
            Settings.System.putInt(ctx.getContentResolver(), GALVANOR_IS_EMBEDDED_KEY, 0);
        
        // Both strings are written whatever the flag is, so a null argument is stored as it
        // stands.
        Settings.System.putString(ctx.getContentResolver(), GALVANOR_EMBEDDED_VERSION, vers);
        Settings.System.putString(ctx.getContentResolver(), GALVANOR_EMBEDDED_SOURCE, source);
    }

    /**
     * Follows the same rule as the embedded check: only 1 means enabled, and a missing key reads
     * as false.
     */
    public static boolean isGalvaNorConfigOverrideEnabled(Context ctx) {
        try {
            if (Settings.System.getInt(ctx.getContentResolver(), GALVANOR_CONFIG_OVERRIDE) == 1)
                return true;
            else
                return false;
        } catch (SettingNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Stores 1 or 0 so that isGalvaNorConfigOverrideEnabled reads back the matching boolean.
     */
    public static void setGalvaNorConfigOverride(Context ctx, boolean setting) {
        if (setting)
            Settings.System.putInt(ctx.getContentResolver(), GALVANOR_CONFIG_OVERRIDE, 1);
        else
            Settings.System.putInt(ctx.getContentResolver(), GALVANOR_CONFIG_OVERRIDE, 0);    
    }
}
