/*
 * Reads string resources to pick the credentials, license keys, analytics account and Comscore
 * settings the search app hands to its services. Three methods branch on the embedded-device check
 * in NativeIntegration, and the analytics account also branches on the environment name from
 * SDKConfig. The other getters return a resource string unchanged. Every method is static and uses
 * the Context only to reach resources, the package manager or SDKConfig.
 */
package com.galvanor.search.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvanor.NativeIntegration;
import com.galvanor.search.R;
import com.galvanor.service.SearchConfig;
import com.galvanor.util.SDKConfig;

public class AppConfigUtil {

    /**
     * Embedded devices get the embedded client id and secret, and other installs get the
     * standalone pair. Both branches take the app version from SDKConfig rather than from
     * getAppVersion below.
     */
    public static SearchConfig getSearchConfig(final Context context) {
        final SearchConfig config;

        if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(context)) {
            config = new SearchConfig(context,
                    context.getResources().getString(R.string.wp_embedded_search_client_id),
                    context.getResources().getString(R.string.wp_embedded_secret_key),
                    SDKConfig.getInstance(context).getAppVersion());
        } else {
            config = new SearchConfig(context,
                    context.getResources().getString(R.string.wp_standalone_search_client_id),
                    context.getResources().getString(R.string.wp_standalone_secret_key),
                    SDKConfig.getInstance(context).getAppVersion());
        }
        return config;
    }

    /**
     * Built the same way as getSearchConfig, but it always uses the premium client id and secret
     * and has no embedded-device branch.
     */
    public static SearchConfig getPremiumSearchConfig(final Context context) {
        final SearchConfig config;

        config = new SearchConfig(context,
                context.getResources().getString(R.string.wp_premium_search_client_id),
                context.getResources().getString(R.string.wp_premium_secret_key),
                SDKConfig.getInstance(context).getAppVersion());
        return config;
    }

    public static String getLifeTimeRenewLicenseKey(final Context context) {
        return context.getResources().getString(R.string.wp_life_time_renew_key);
    }

    public static String getMonthlySubscriptionLicenseKey(final Context context) {
        return context.getResources().getString(R.string.wp_monthly_subscription_license_key);
    }

    /**
     * Embedded devices report the version resource string; otherwise the installed package's
     * versionName is read. If the package lookup throws, the empty initial value is returned.
     */
    public static String getAppVersion(final Context context) {
        String visibleVersionNumber = "";
        if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(context)) {
            visibleVersionNumber = context.getResources().getString(R.string.wp_embedded_app_visible_version);
        }
        else {
            try {
                visibleVersionNumber = context.getPackageManager().getPackageInfo((context.getPackageName()), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                //  This Exception should never happen
            }
        }
        return visibleVersionNumber;
    }

    /**
     * Only an environment equal to "prod", ignoring case (so "PROD" qualifies), selects a
     * production account, which is then split into embedded and standalone. A null or any other
     * environment gets the test account.
     */
    public static String getGoogleAnalyticsAccount(final Context context) {
        final String account;

        final String env = SDKConfig.getInstance(context).getCurrentEnv();
        if (env != null && env.equalsIgnoreCase("prod")) {
            if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(context)) {
                account = context.getResources().getString(R.string.wp_google_analytics_production_embedded_account);
            } else {
                account = context.getResources().getString(R.string.wp_google_analytics_production_standalone_account);
            }
        } else {
            account = context.getResources().getString(R.string.wp_google_analytics_test_account);
        }
        return account;
    }

    /**
     * Comscore counts as enabled exactly when the client id resource is neither null nor empty, so
     * emptying that string turns it off.
     */
    public static boolean useComscore(Context context){
        return !TextUtils.isEmpty(getComscoreClientId(context));
    }

    public static String getComscoreClientId(final Context context) {
        return context.getResources().getString(R.string.comscore_client_id);
    }

    public static String getComscoreSecret(final Context context) {
        return context.getResources().getString(R.string.comscore_publisher_secret);
    }

}
