/*
 * Sets up process-wide services when the app starts: analytics, optional comScore measurement, the
 * business category map, crash reporting through ACRA with a custom sender, a server config fetch,
 * the user messaging service and a network change receiver. One SearchConfig, read from app
 * config, is shared by GalvanorUtil, the crash reporter and the messaging service, so it is built
 * before any of them. The whitelist database and the call listener check each run on their own
 * thread, so onCreate can return before either is done. Activities reach the messaging service
 * through getUserMessagingService.
 */
package com.galvanor.search;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.comscore.analytics.comScore;
import com.galvanor.NativeIntegration;
import com.galvanor.log.RemoteExceptionReporter;
import com.galvanor.search.connection.ConnectivityReceiver;
import com.galvanor.search.data.DatabaseHelper;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.BusinessCategoryUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.UserMessagingService;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = ""
        , customReportContent = {
        ReportField.REPORT_ID,
        ReportField.BRAND,
        ReportField.BUILD,
        ReportField.ANDROID_VERSION,
        ReportField.PHONE_MODEL,
        ReportField.STACK_TRACE,
        ReportField.SETTINGS_SYSTEM,
        ReportField.DEVICE_FEATURES,
},
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text)

public class GalvanorSearchApplication extends Application {
    // Built once in onCreate and kept for the life of the application object; it is null until
    // onCreate has run.
    private UserMessagingService mUserMessagingService;

    @Override
    public void onCreate() {
        initializeGa();

        // comScore is set up only when app config turns it on; otherwise none of its setters are
        // called.
        if (AppConfigUtil.useComscore(getApplicationContext())) {
            //====comScore integration====
            comScore.setAppContext(this.getApplicationContext());
            comScore.setCustomerC2(AppConfigUtil.getComscoreClientId(getApplicationContext()));
            comScore.setPublisherSecret(AppConfigUtil.getComscoreSecret(getApplicationContext()));
            //=============================
        }

        // Initialize the Business Category Map
        BusinessCategoryUtil.initialize(this);
        //load the whiteList file
        loadWhiteList();

        SearchConfig config = AppConfigUtil.getSearchConfig(getApplicationContext());
        GalvanorUtil.setSearchConfig(config);

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA.init has to come first, because getErrorReporter below hands back the reporter that
        // init sets up, and only then can this sender replace the default one.
        RemoteExceptionReporter reporter = new RemoteExceptionReporter(config);
        // The email resource holds a comma-separated list, so two addresses joined by a comma
        // become a two-element recipient array.
        reporter.setEmailOptions(getString(R.string.exception_report_email).split(","), getString(R.string.exception_report_subject));
        ACRA.getErrorReporter().setReportSender(reporter);


        // Fetch the latest server config.
        ServerConfigProvider.getInstance(getApplicationContext()).getLatestConfig();

        // create the user messaging service....
        String authority = LibPreferenceUtil.getInstance(getApplicationContext()).getUserMessagesAuthority();
        // The service pairs the shared config with the authority stored in library preferences.
        mUserMessagingService = new UserMessagingService(config, authority);

        // create the connectivity receiver and register for network related messages....
        ConnectivityReceiver connectivityRecevier = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the context carried in config, so from here on it hears
        // each connectivity change broadcast.
        config.context.registerReceiver(connectivityRecevier, filter);

        startCallService();

        super.onCreate();
    }


    // Returns the one instance built in onCreate, the same object on every call.
    public UserMessagingService getUserMessagingService() {
        return mUserMessagingService;
    }

    // create local whiteList.db
    private void loadWhiteList() {
        // The database is created on a background thread so startup is not held up; code that
        // opens whiteList.db may run before this finishes.
        new Thread(new Runnable() {
            public void run() {
                DatabaseHelper db_helper = new DatabaseHelper(getApplicationContext(), 1, "whiteList.db", "WhitelistCategories", "Whitelist_AUG_25_2014.sqlite");
                db_helper.createDataBase();
            }
        }).start();
    }

    // The preference and device checks run on a worker thread, and these are the same two checks
    // About uses to decide whether to show its recent calls menu item.
    private void startCallService() {
        new Thread(new Runnable() {
            public void run() {
                //If embedded, and listening for calls are enabled, only then setup the phone listener service
                if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()) &&
                        AppPreferenceUtil.getInstance(GalvanorSearchApplication.this.getApplicationContext()).getRecentCallsLookupEnabled()) {
                    WPLog.d(GalvanorSearchApplication.this, "starting call listening service");
                    startService(new Intent(getApplicationContext(), ListenerService.class));
                }
            }
        }).start();
    }

    // Reads the account id from app config and hands it to GalvanorUtil, whose getAnalytics is
    // later used by screens such as About for screen tracking.
    private void initializeGa() {
        String gaId = AppConfigUtil.getGoogleAnalyticsAccount(this);
        GalvanorUtil.initializeGa(gaId, this);
    }
}
