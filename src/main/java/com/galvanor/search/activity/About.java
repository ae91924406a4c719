package com.galvanor.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvanor.NativeIntegration;
import com.galvanor.search.R;
import com.galvanor.search.analytics.AnalyticsTracking;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.share.ShareHelper;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.GalvanorUtil;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Activity class for display the about screen. This screen shows pertinent information about the GalvaNor Search mobile app.
 */
public class About extends Activity implements View.OnClickListener {
    @Override
    public void onResume() {
        // The screen view is recorded on every resume, not only on creation, so coming back from a
        // screen launched here counts again.
        super.onResume();

        // Track in Google Analytics.
        GalvanorUtil.getAnalytics().trackScreenView("about");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_screen);

        // Set up the ICS style action bar.
        IcsActionBar icsActionBar = (IcsActionBar) findViewById(R.id.about_ics_action_bar);
        // Shared action bar setup is applied first, before this screen adds its own title and
        // search item.
        AppUtil.setupActionBar(icsActionBar);
        icsActionBar.actionBarTitle.setText(R.string.about);
        icsActionBar.addActionBarRightBoxItem(R.drawable.icon_search);
        icsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener() {
            public void onIcsActionBarClick(View v, IcsActionBar.ActionElement actionElement) {
                // The back arrow and the app icon both close this screen; any other element is
                // then checked against the search drawable id.
                if (actionElement == IcsActionBar.ActionElement.BackArrow || actionElement == IcsActionBar.ActionElement.AppIcon) {
                    About.this.finish();
                } else if (v != null && v.getTag() != null && Integer.parseInt(v.getTag().toString()) == R.drawable.icon_search) {
                    Intent searchIntent = GalvanorSearchActivity.getSearchInputIntent(About.this, 0, null, null);

                    // CLEAR_TOP brings an existing search activity in the task forward and removes
                    // the activities stacked above it, this screen among them, instead of adding a
                    // new copy.
                    searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(searchIntent);
                }
            }
        });
        icsActionBar.populateDropDownMenu(this);

        // Set the gestures for the various UI elements.
        findViewById(R.id.about_support_send_email).setOnClickListener(this);
        findViewById(R.id.about_help_text).setOnClickListener(this);
        findViewById(R.id.about_share_app).setOnClickListener(this);
        findViewById(R.id.about_visit_web).setOnClickListener(this);
        findViewById(R.id.about_fb_like).setOnClickListener(this);
        findViewById(R.id.about_follow_twitter).setOnClickListener(this);

        // Now build the appropriate about.
        TextView version = (TextView) findViewById(R.id.about_version);
        // The version line fills two placeholders: the app version from config and the build
        // version resource.
        String versionText = getString(R.string.about_version, AppConfigUtil.getAppVersion(getApplicationContext()), getString(R.string.wp_build_version));
        version.setText(versionText);

        // If a carrier tos exists, display it. Otherwise, display the normal information.
        WebView carrierTosView = (WebView) findViewById(R.id.about_carrier_tos);
        StringBuilder carrierTosText = new StringBuilder();
        // getText keeps the resource as a CharSequence; putting it in the builder lets the
        // emptiness check and toString below work on it.
        carrierTosText.append(getText(R.string.carrier_tos));

        if (!TextUtils.isEmpty(carrierTosText)) {
            carrierTosView.setVisibility(WebView.VISIBLE);
            // The terms are loaded as UTF-8 HTML with no base URL.
            carrierTosView.loadDataWithBaseURL(null, carrierTosText.toString(), "text/html", "utf-8", null);
        } else {
            // Update the copyright date using the current date.
            TextView footer = (TextView) findViewById(R.id.about_copyright);
            footer.setVisibility(TextView.VISIBLE);
            Calendar currentDate = Calendar.getInstance();
            // The year is read from the device clock when the screen is created, so the footer
            // stays current without a new build.
            footer.setText(String.format(getString(R.string.about_copyright), currentDate.get(Calendar.YEAR)));

            // Linkify the terms of use and privacy statement.
            addLink(footer, getString(R.string.about_terms_of_use), getString(R.string.wp_terms_of_use_url));
            // Both links go into the same footer; each call links only the text that matches its
            // own label.
            addLink(footer, getString(R.string.about_privacy), getString(R.string.wp_privacy_statement_url));
        }
    }

    /**
     * Each match of the pattern, whatever its text, becomes a link to the fixed link string,
     * because the transform filter ignores the match. The label is compiled as a regular
     * expression, so a dot or parenthesis in it acts as regex syntax, not as plain text.
     */
    private static void addLink(TextView textView, String patternToMatch, final String link) {
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            public String transformUrl(Matcher match, String url) {
                return link;
            }
        };
        Linkify.addLinks(textView, Pattern.compile(patternToMatch), null, null, transformFilter);
    }

    // This function implements the View.OnClickListener interface to implement the UI interaction.
    public void onClick(View v) {
        // Only the three web targets set uri. The email, help and share branches start their own
        // activity and leave it null, so the browser step below is skipped. An id outside these
        // six does nothing.
        Uri uri = null;
        if (v.getId() == R.id.about_fb_like) {
            uri = Uri.parse(getString(R.string.about_facebook_url));
        } else if (v.getId() == R.id.about_follow_twitter) {
            uri = Uri.parse(getString(R.string.about_twitter_url));
        } else if (v.getId() == R.id.about_visit_web) {
            uri = Uri.parse(getString(R.string.about_galvanor_url));
        } else if (v.getId() == R.id.about_support_send_email) {
            Intent emailIntent = AppUtil.createEmailIntentWithDeviceInfo(getApplicationContext());
            startActivity(emailIntent);
        } else if (v.getId() == R.id.about_help_text) {
            Intent intent = HelpView.CreateHelpIntent(this, this.getString(R.string.help_url), null);
            startActivity(intent);
        } else if (v.getId() == R.id.about_share_app) {
            ShareHelper.shareMessage(this, getString(R.string.facebook_app_id), getString(R.string.app_share_message), getResources().getString(R.string.app_name), R.layout.sharing_header, R.id.sharing_back_arrow, R.id.sharing_app_logo);
        }

        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // BROWSABLE limits the handlers to those that may be started from a link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whitepagessearch_menu, menu);

        // Each entry found below is switched to visible; entries this code leaves alone keep
        // whatever visibility the menu resource gives them.
        if (menu != null) {
            MenuItem home = menu.findItem(R.id.menu_home_item);
            home.setVisible(true);

            MenuItem recentresults = menu.findItem(R.id.menu_recent_results_item);
            recentresults.setVisible(true);

            MenuItem help = menu.findItem(R.id.menu_help_item);
            help.setVisible(true);

            MenuItem settings = menu.findItem(R.id.menu_settings_item);
            settings.setVisible(true);

            // The account entry depends on a boolean resource, so it is fixed per build, not by
            // runtime state.
            if (this.getApplicationContext().getResources().getBoolean(R.bool.account_login_support)) {
                MenuItem account = menu.findItem(R.id.menu_my_account_item);
                account.setVisible(true);
            }

            // Recent calls appear only under the same two checks the application uses to decide
            // whether to start the call listener service.
            if(NativeIntegration.isDeviceWithEmbeddedGalvanorCode(this.getApplicationContext()) && AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled()){
                MenuItem recentcalls = menu.findItem(R.id.menu_recent_calls_item);
                recentcalls.setVisible(true);
            }
        }

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Every selection is tracked under the screen name about, including items that end up
        // passed to the superclass.
        AnalyticsTracking.trackMenuItemSelected(item, "about");

        switch (item.getItemId()) {
            case R.id.menu_my_account_item:
                Intent accountIntent = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
                startActivity(accountIntent);
                break;

            case R.id.menu_home_item:
                Intent homeIntent = new Intent(this, GalvanorSearchActivity.class);
                startActivity(homeIntent);
                break;

            case R.id.menu_recent_results_item:
                Intent recentResults = RecentResults.CreateRecentResultsIntent(getApplicationContext());
                startActivity(recentResults);
                break;

            case R.id.menu_recent_calls_item:
                Intent recentCalls = RecentCalls.CreateRecentCallsIntent(getApplicationContext());
                startActivity(recentCalls);
                break;

            case R.id.menu_help_item:
                Intent helpIntent = HelpView.CreateHelpIntent(this, this.getString(R.string.help_url), null);
                startActivity(helpIntent);
                break;

            case R.id.menu_settings_item:
                Intent preferences = new Intent(this, com.galvanor.search.activity.Preferences.class);
                startActivity(preferences);
                break;

            default:
                // Ids not listed here go to the superclass, and its answer is returned as the
                // handled flag.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
