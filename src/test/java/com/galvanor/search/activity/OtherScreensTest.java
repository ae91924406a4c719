/*
 * Each test starts the stub server and device location through AppHost, launches the app and then
 * acts only through views, menus and the intents the app sends, starting the requested screens
 * from those intents. Menu picks go through the action bar's overflow button and its popup list,
 * not through menu callbacks. The account test plays the web view's part itself: it posts the
 * login form to the stub server, hands the session cookie to CookieManager and fires
 * onPageFinished so the app reads the new sign-in state. Started intents are taken from a queue in
 * order, so each check reads the intent from the click just before it.
 */
package com.galvanor.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvanor.account.AccountManager;
import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.BusinessSearchResults;
import com.galvanor.search.results.ReversePhoneSearchResults;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.util.GalvanorUtil;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.ui.actionbar.IcsActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** About, Help, My Account and the quick search box intents, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * launch starts the manifest's launcher activity, which asks for the home activity; next
     * starts that one from its intent and fails if another activity comes first.
     */
    private static GalvanorSearchActivity home() throws Exception {
        AppHost.startDevice();
        AppHost.launch();
        return AppHost.next(GalvanorSearchActivity.class);
    }

    /** Taps the action bar's overflow button and then the drop menu row of the given item. */
    private static void pickMenu(Activity activity, int barId, int itemId) {
        IcsActionBar bar = (IcsActionBar) activity.findViewById(barId);
        // The overflow button is found among the bar's right-hand children by its tag, which holds
        // the menu icon drawable's resource ID; Integer.valueOf boxes it so equals can compare it
        // with the tag object.
        for (int i = 0; i < bar.actionBarRightBox.getChildCount(); i++) {
            if (Integer.valueOf(bar.menuIconDrawable).equals(bar.actionBarRightBox.getChildAt(i).getTag())) {
                bar.actionBarRightBox.getChildAt(i).performClick();
            }
        }
        // The overflow click shows a popup whose content view is the list of menu items, so the
        // latest popup is taken as that one.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // The row is clicked by position, with no row view passed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // The resource entry name in the message says which item was missing.
        throw new AssertionError("menu item not offered: " + activity.getResources().getResourceEntryName(itemId));
    }

    private static Intent nextIntent() {
        // Each call takes the next started intent off the queue, so successive calls return
        // successive starts, and null once none are left.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void aboutFromHomeMenu() throws Exception {
        pickMenu(home(), R.id.home_ics_action_bar, R.id.menu_about_item);
        About about = AppHost.next(About.class);
        String screen = AppHost.screenText(about.getWindow().getDecorView());
        // The version line must carry the app's version and build number 1.
        assertTrue(screen, screen.contains("Version " + AppConfigUtil.getAppVersion(about) + " (build 1)"));

        about.findViewById(R.id.about_support_send_email).performClick();
        Intent email = nextIntent();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The support mail body must include the device model.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));

        about.findViewById(R.id.about_help_text).performClick();
        // The help link's intent is started as a real activity and its web view must show the help
        // page.
        assertEquals(about.getString(R.string.help_url), AppHost.<HelpView>start(nextIntent())
                .<WebView>findViewById(R.id.help_web_view).getUrl());

        about.findViewById(R.id.about_visit_web).performClick();
        Intent web = nextIntent();
        assertEquals(about.getString(R.string.about_galvanor_url), web.getDataString());
        // The site link must open as a browsable view intent on the About page URL.
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));

        about.findViewById(R.id.about_share_app).performClick();
        // Sharing shows a dialog rather than starting an activity.
        assertNotNull(ShadowDialog.getLatestDialog());

        Spanned footer = (Spanned) ((TextView) about.findViewById(R.id.about_copyright)).getText();
        URLSpan[] links = footer.getSpans(0, footer.length(), URLSpan.class);
        // The footer must hold exactly two links, terms of use first and privacy statement second.
        assertEquals(2, links.length);
        assertEquals(about.getString(R.string.wp_terms_of_use_url), links[0].getURL());
        assertEquals(about.getString(R.string.wp_privacy_statement_url), links[1].getURL());
    }

    @Test
    public void helpFromHomeMenu() throws Exception {
        pickMenu(home(), R.id.home_ics_action_bar, R.id.menu_help_item);
        HelpView help = AppHost.next(HelpView.class);
        WebView web = help.findViewById(R.id.help_web_view);
        // The help page must be the last URL the web view loaded.
        assertEquals(help.getString(R.string.help_url), shadowOf(web).getLastLoadedUrl());

        // a mail link on the page becomes the email intent with the device info
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        // Returning true means the app handled the mail link itself by sending the email intent.
        assertEquals(Intent.ACTION_SEND, nextIntent().getAction());
        // An ordinary web link returns false, so the web view loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/x"));

        // details screens open the help page at an anchor
        HelpView anchored = AppHost.start(HelpView.CreateHelpIntent(help, help.getString(R.string.help_url),
                help.getString(R.string.anchor_spam_score)));
        // The anchor is appended to the help URL after a hash sign.
        assertEquals(help.getString(R.string.help_url) + "#" + help.getString(R.string.anchor_spam_score),
                shadowOf((WebView) anchored.findViewById(R.id.help_web_view)).getLastLoadedUrl());
    }

    @Test
    public void accountSignInAndOut() throws Exception {
        String host = AppHost.startDevice();
        AppHost.launch();
        GalvanorSearchActivity home = AppHost.next(GalvanorSearchActivity.class);
        // Logging out first makes the flow start signed out.
        AccountManager.getInstance(home).logout();
        home.findViewById(R.id.my_account_login).performClick();
        AccountActivity account = AppHost.next(AccountActivity.class);
        WebView web = account.findViewById(R.id.account_webview);
        String profile = shadowOf(web).getLastLoadedUrl();
        // The profile page is served by the stub server whose base address startDevice returned.
        assertTrue(profile, profile.startsWith(host + "/profile/listing/show?application="));

        // the page signs the user in (the web view's part: the form post and its session cookie)
        HttpURLConnection post = (HttpURLConnection) new URL(host + "/profile/login").openConnection();
        // Redirects are not followed, so the cookie is read from the login response itself.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("email=pat%40example.com&password=secret".getBytes("UTF-8"));
        }
        // getResponseCode sends the form and waits for the answer, after which its headers can be
        // read.
        post.getResponseCode();
        CookieManager.getInstance().setCookie(host, post.getHeaderField("Set-Cookie"));
        shadowOf(web).getWebViewClient().onPageFinished(web, profile);
        // The looper keeps running until the account manager reports the user signed in, for at
        // most ten seconds.
        assertTrue(AppHost.runUntil(() -> AccountManager.getInstance(account).isLoggedIn()));

        // claim-number and person pages
        AccountActivity claim = AppHost.start(AccountActivity.getClaimNumberAccountActivityIntent(account, "2065550100"));
        assertTrue(shadowOf((WebView) claim.findViewById(R.id.account_webview)).getLastLoadedUrl()
                .startsWith(host + "/profile/contact/claim_phone/2065550100?"));
        AccountActivity person = AppHost.start(AccountActivity.getAccountActivityIntent(account, "p100"));
        assertTrue(shadowOf((WebView) person.findViewById(R.id.account_webview)).getLastLoadedUrl()
                .startsWith(host + "/profile/people/p100?"));

        // back home, My Account opened again offers Log Out; the site then lands on its login page
        home.findViewById(R.id.my_account_login).performClick();
        AccountActivity again = AppHost.next(AccountActivity.class);
        web = again.findViewById(R.id.account_webview);
        // After sign-in the account screen's menu offers Log Out, picked through its own action
        // bar.
        pickMenu(again, R.id.account_ics_action_bar, R.id.menu_logout_item);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(host + "/profile/logout?"));
        // Logging out must remove the session cookie for the server host.
        assertEquals(null, CookieManager.getInstance().getCookie(host));
        // The site landing on its login page is what the app sees after logging out, and the
        // account manager must then report signed out.
        shadowOf(web).getWebViewClient().onPageFinished(web, host + "/profile/login");
        assertFalse(AccountManager.getInstance(again).isLoggedIn());
    }

    @Test
    public void quickSearchBoxIntents() throws Exception {
        // startDevice must come first so the app points at the stub server before the provider is
        // created.
        AppHost.startDevice();
        // Android creates the manifest's providers when the process starts
        AppHost.app().getContentResolver().acquireContentProviderClient(
                LibPreferenceUtil.getInstance(AppHost.app()).getAutosuggestAuthority()).close();
        // Each intent below is addressed to the launcher activity's component, so that activity
        // decides which screen the query goes to.
        ComponentName startup = AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName()).getComponent();

        // a number opens reverse phone
        AppHost.start(new Intent(Intent.ACTION_SEARCH).setComponent(startup).putExtra(SearchManager.QUERY, "2065550100"));
        // A query made only of digits must lead to reverse phone search.
        AppHost.next(ReversePhoneSearchResults.class);

        // a term with no named location opens the input screen with the term filled in
        AppHost.start(new Intent(Intent.ACTION_SEARCH).setComponent(startup).putExtra(SearchManager.QUERY, "Pizza"));
        GalvanorSearchActivity input = AppHost.next(GalvanorSearchActivity.class);
        assertTrue(AppHost.screenText(input.getWindow().getDecorView()).contains("Pizza"));

        // with the device location named by an earlier session, business search opens there
        Address seattle = new Address(java.util.Locale.US);
        seattle.setLocality("Seattle");
        seattle.setAdminArea("WA");
        Location fix = new Location("network");
        fix.setTime(System.currentTimeMillis());
        // Saving a named device location as from an earlier session gives the term a place to
        // search in.
        AppPreferenceUtil.getInstance(AppHost.app()).setLastDeviceLocationEntry(fix,
                GalvanorUtil.getAddressMapFromAddress(seattle), false);
        // A view intent with the term as its data must go straight to business search results.
        AppHost.start(new Intent(Intent.ACTION_VIEW).setComponent(startup).setData(Uri.parse("Pizza")));
        AppHost.next(BusinessSearchResults.class);
    }
}
