/*
 * Builds a developer screen whose controls change SDK configuration overrides and exercise app
 * features. onCreate inflates the layout, wires each button and checkbox to the SDKConfig
 * singleton, CurrentUpsellView or the application's UserMessagingService, and seeds the checkboxes
 * from the current config. Environment buttons write an override name and then call
 * updateEnvironment, which redisplays the active environment and drops one request type's cached
 * data, so data cached under the previous environment is discarded. fetchConfig and forceFirstRun
 * take a View parameter, the signature Android uses for click handlers named in XML layouts.
 */
package com.galvanor.search.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvanor.provider.CacheManager;
import com.galvanor.search.R;
import com.galvanor.search.GalvanorSearchApplication;
import com.galvanor.search.home.CurrentUpsellView;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.service.UserMessagingService;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.SDKConfig;

public class DebugActivity extends Activity {
    private TextView mEnvironmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.debug_screen);
        mEnvironmentView = (TextView) findViewById(R.id.debug_environment_text);
        // Runs on every open, not only after a switch, so the cache deletion inside
        // updateEnvironment also happens each time this screen is created.
        updateEnvironment();

        Button qaButton = (Button) findViewById(R.id.debug_btn_qa);
        qaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The override is written before updateEnvironment so the label reads back the new
                // value; the other three environment buttons follow the same order.
                SDKConfig.getInstance(getApplicationContext()).setOverrideEnvironment("QA");
                updateEnvironment();
            }
        });

        Button demoButton = (Button) findViewById(R.id.debug_button_demo);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKConfig.getInstance(getApplicationContext()).setOverrideEnvironment("DEMO");
                updateEnvironment();
            }
        });

        Button stagingButton = (Button) findViewById(R.id.debug_button_staging);
        stagingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKConfig.getInstance(getApplicationContext()).setOverrideEnvironment("STAGING");
                updateEnvironment();
            }
        });

        Button prodButton = (Button) findViewById(R.id.debug_button_prod);
        prodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKConfig.getInstance(getApplicationContext()).setOverrideEnvironment("PROD");
                updateEnvironment();
            }
        });

        // for debug logging checkbox
        CheckBox logging = (CheckBox) findViewById(R.id.debug_logging_checkbox);
        // The box starts checked for any release target other than exactly "RELEASE", so a value
        // such as "DEBUG" or "STAGING" shows it ticked.
        String releaseTarget =
            SDKConfig.getInstance(getApplicationContext()).getCurrentReleaseTarget();
        if (releaseTarget.equals("RELEASE")) {
            logging.setChecked(false);
        } else {
            logging.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so seeding the box does not fire
        // it and write an override on open.
        logging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SDKConfig.getInstance(getApplicationContext()).setOverrideReleaseTarget(
                        "DEBUG");
                } else {
                    SDKConfig.getInstance(getApplicationContext()).setOverrideReleaseTarget(
                        "RELEASE");
                }
            }
        });

        // for send exception report to dev
        final CheckBox sendExceptionCkBox =
            (CheckBox) findViewById(R.id.debug_send_exception_report_checkbox);

        // Seeded from the stored flag before the listener is attached, for the same reason as the
        // logging box.
        sendExceptionCkBox
            .setChecked(SDKConfig.getInstance(getApplicationContext())
                    .isSendExceptionReportToDevEnabled());
        sendExceptionCkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SDKConfig.getInstance(getApplicationContext()).setSendExceptionReportToDev(
                    isChecked);
            }
        });

        Button crashTest = (Button) findViewById(R.id.debug_button_crash_test);
        crashTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exception is thrown from the click handler on the main thread and nothing
                // here catches it, so it reaches the process's uncaught-exception handling.
                throw new NullPointerException();
            }
        });

        Button showUpsell = (Button) findViewById(R.id.debug_button_show_current_upsell);
        showUpsell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the dismissed flag to false lets the current upsell be shown again.
                CurrentUpsellView.setCurrentUpsellDismissed(getApplicationContext(), false);
            }
        });

        Button originalMessage = (Button) findViewById(R.id.debug_button_upsell_original);
        originalMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects the original upsell message; the alternate button passes true.
                CurrentUpsellView.testAlternateMessage(getApplicationContext(), false);
            }
        });
        Button alternateMessage = (Button) findViewById(R.id.debug_button_upsell_alternate);
        alternateMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentUpsellView.testAlternateMessage(getApplicationContext(), true);
            }
        });

        GalvanorSearchApplication app = ((GalvanorSearchApplication) getApplication());
        // Declared final so the reset button's anonymous listener can capture it.
        final UserMessagingService um = app.getUserMessagingService();

        TextView launchCounts = (TextView) findViewById(R.id.debug_launch_counts_label);
        // Both counts are for the action named "launch": one over the app's lifetime, one for the
        // current version; they are read once here, so the label does not change after a reset.
        int allTimeLaunches = um.getLifetimeLaunchActionCount("launch");
        int thisVerLaunches = um.getLaunchActionCount("launch");
        launchCounts.setText("Launch Counts: LifeTime=" + allTimeLaunches + " This Version="
            + thisVerLaunches);

        Button resetMessages = (Button) findViewById(R.id.debug_button_reset_messages);
        resetMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                um.clearViewedAndDelayedMessages();
            }
        });

    }

    private void updateEnvironment() {
        String env = SDKConfig.getInstance(getApplicationContext()).getCurrentEnv();
        mEnvironmentView.setText(env);

        // also clear cached data of request type 151
        CacheManager.getInstance(getApplicationContext()).deleteAllForRequestType(151);
    }

    public void fetchConfig(View view) {
        // Uses the activity as the context, unlike the other handlers, which pass the application
        // context.
        ServerConfigProvider.getInstance(this).getLatestConfig(true);
    }

    public void forceFirstRun(View view) {
        // Clearing the "welcome_message_shown" flag makes that message count as not yet shown.
        LibPreferenceUtil.getInstance(getApplicationContext()).setMessageShownOfType(
            "welcome_message_shown", false);
    }
}
