/*
 * Drives the app's listing report form and login dialog under Robolectric against the server whose
 * address AppHost.startDevice returns. Each test first opens the person details screen on a
 * searched listing, and the dialogs attach to that screen. The report test sends the form, then
 * reads the JSON message the server recorded. Robolectric's WebView loads no pages, so the login
 * tests fetch the token page over HTTP and replay the page callbacks. They then hand the page body
 * to the dialog's script bridge from a second thread and check the listener's outcome and the
 * stored token.
 */
package com.galvanor.service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;
import com.galvanor.stubserver.StubApiServer;
import com.galvanor.util.CommonUtils;
import com.galvanor.util.WPLibPreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The person report form and the login dialog, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDialogsTest {
    private String mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startDevice();
    }

    /**
     * Any of the three callbacks fills got[0], which runUntil waits on; a failed search or a
     * refinement leaves an exception or a list there, so the cast below throws ClassCastException.
     */
    private Activity personDetails() throws Exception {
        final Object[] got = new Object[1];
        new PeopleSearch(AppConfigUtil.getSearchConfig(AppHost.app())).peopleSearch(new SearchListener<SearchResult>() {
            public void searchSucceeded(ArrayList<SearchResult> results) {
                got[0] = results.get(0).listings[0];
            }

            public void searchFailed(int code, Exception e) {
                got[0] = e;
            }

            public void searchRequiresRefinement(ArrayList<Result> suggestions, int type) {
                got[0] = suggestions;
            }
        }, "Lee Chen", "Portland, OR", 1);
        AppHost.runUntil(() -> got[0] != null);
        return AppHost.start(PersonListingDetails.CreatePersonListingDetailsIntent(AppHost.app(),
                SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH, (Listing) got[0]));
    }

    @Test
    public void personReportFormIsSentToTheServer() throws Exception {
        Activity details = personDetails();
        Listing listing = (Listing) details.getIntent().getParcelableExtra("com.galvanor.ui.intent.LISTING");
        // Messages already recorded are counted so the checks below look only at the one this send
        // adds.
        int before = StubApiServer.clientMessages().size();
        Dialog report = ReportListingDialogBase.showForListing(details, listing, AppConfigUtil.getSearchConfig(AppHost.app()));
        ((CheckBox) report.findViewById(R.id.report_checkbox_phone)).setChecked(true);
        ((TextView) report.findViewById(R.id.report_comments)).setText("Number is\nout of date");
        report.findViewById(R.id.report_send_button).performClick();
        // runUntil's result is asserted, so a dialog that stays open fails here rather than at the
        // message checks.
        assertTrue(AppHost.runUntil(() -> !report.isShowing()));
        List<JSONObject> messages = StubApiServer.clientMessages();
        assertEquals(before + 1, messages.size());
        assertEquals("LISTING FEEDBACK", messages.get(before).getString("message_type"));
        JSONObject sent = messages.get(before).getJSONObject("message");
        assertEquals("Lee Chen", sent.getString("display_name"));
        assertEquals("p103", sent.getString("listing_id"));
        assertTrue(sent.getBoolean("incorrect_phone"));
        assertFalse(sent.getBoolean("incorrect_name"));
        // The comment typed with a line break arrives with the break turned into a space: "Number
        // is\nout of date" becomes "Number is out of date".
        assertEquals("Number is out of date", sent.getString("comment"));
    }

    /** What the login dialog's listener was told: [cancelled or failure code, token or text]. */
    private final Object[] mOutcome = new Object[2];

    /**
     * Either callback makes mOutcome[0] non-null, which loadTokenPage waits for; success leaves a
     * Boolean there and failure an Integer, and the tests compare against those boxed types.
     */
    private LoginDialog.OnLoginCompleteListener listener() {
        return new LoginDialog.OnLoginCompleteListener() {
            public void onLoginComplete(boolean userCancelled, String authToken) {
                mOutcome[0] = userCancelled;
                mOutcome[1] = authToken;
            }

            public void onLoginFailure(int errorCode, String description) {
                mOutcome[0] = errorCode;
                mOutcome[1] = description;
            }
        };
    }

    /**
     * The WebView's part for the token page: its body as the web host sends it (to the session of
     * the cookie, if any), handed to the page's script bridge once the dialog asks for it.
     */
    private void loadTokenPage(final LoginDialog dialog, String cookie) throws Exception {
        String tokenUrl = mServer + "/profile/mobile_login_token";
        HttpURLConnection page = (HttpURLConnection) new URL(tokenUrl).openConnection();
        if (cookie != null) {
            page.setRequestProperty("Cookie", cookie);
        }
        final String body = read(page.getInputStream());
        final WebView webView = (WebView) dialog.findViewById(R.id.webview);
        // Null when the dialog registered no interface named GetHtml; the thread below would then
        // fail on bridge.getClass().
        final Object bridge = shadowOf(webView).getJavascriptInterface("GetHtml");
        Thread javaBridge = new Thread(() -> {
            // Spins until the dialog loads a javascript: URL, its request for the page's HTML; the
            // login URL loaded when the dialog opened does not count. If no such load comes, this
            // loop and the join below never end.
            while (shadowOf(webView).getLastLoadedUrl() == null || !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:")) {
                Thread.yield();
            }
            try {
                // the page's script answers a moment after it is asked
                Thread.sleep(100);
                Method getToken = bridge.getClass().getMethod("getToken", String.class);
                // from API 17 on, a page reaches only the bridge methods marked for it
                if (getToken.isAnnotationPresent(JavascriptInterface.class)) {
                    // Called from this second thread, as a real WebView calls bridge methods off
                    // the main thread; when the method is not annotated, nothing is handed over
                    // and no outcome arrives.
                    getToken.invoke(bridge, body);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Started before the page callbacks so it is already watching when onPageFinished leads
        // the dialog to load its javascript: URL.
        javaBridge.start();
        // Replays a page load of the token address in the order a real WebView reports it:
        // started, then finished.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, tokenUrl, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, tokenUrl);
        javaBridge.join();
        AppHost.runUntil(() -> mOutcome[0] != null);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; the bytes are decoded
        // once at the end, so a UTF-8 character split across two reads stays whole.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void loginDialogHandsBackTheTokenOfTheSignedInSession() throws Exception {
        Activity details = personDetails();
        // a token kept from an earlier session
        String earlier = "0123456789abcdef0123456789abcdef";
        // Stored first so the test can check that it is replaced rather than handed back.
        WPLibPreferenceUtil.forContext(AppHost.app()).setAuthenticationToken(earlier);
        LoginDialog dialog = LoginDialog.showForContext(details, mServer + "/profile/login", listener());
        assertEquals(mServer + "/profile/login", shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());

        // the user signs in on the login page: the web host's session cookie
        HttpURLConnection login = (HttpURLConnection) new URL(mServer + "/profile/login").openConnection();
        // Redirects are not followed, so the Set-Cookie header read is the login answer's own and
        // not that of the page it points to.
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        // Writing a body makes the request a POST of the form fields; %40 is the URL-encoded @.
        login.getOutputStream().write("email=pat%40example.com&password=secret".getBytes("UTF-8"));
        // Keeps only the name=value part before the first ';', dropping attributes such as Path,
        // as a Cookie request header carries; an answer without Set-Cookie gives a
        // NullPointerException here.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        loadTokenPage(dialog, cookie);

        assertFalse(dialog.isShowing());
        assertEquals(false, mOutcome[0]);
        assertTrue(String.valueOf(mOutcome[1]), CommonUtils.isUDID((String) mOutcome[1]));
        assertNotEquals(earlier, mOutcome[1]);
        assertEquals(mOutcome[1], WPLibPreferenceUtil.forContext(AppHost.app()).getAuthenticationToken());
    }

    @Test
    public void loginDialogRejectsAPageThatIsNoToken() throws Exception {
        Activity details = personDetails();
        LoginDialog dialog = LoginDialog.showForContext(details, mServer + "/profile/login", listener());
        // not signed in: the token address answers the sign-in form
        loadTokenPage(dialog, null);

        // A page that is not a token is reported as failure code 500, with the page text as the
        // description, so the sign-in form's "Sign in" shows up in it.
        assertEquals(500, mOutcome[0]);
        assertTrue(String.valueOf(mOutcome[1]), ((String) mOutcome[1]).contains("Sign in"));
        // Robolectric gives each test fresh preferences, so a null here means the failed login
        // stored nothing.
        assertNull(WPLibPreferenceUtil.forContext(AppHost.app()).getAuthenticationToken());
    }
}
