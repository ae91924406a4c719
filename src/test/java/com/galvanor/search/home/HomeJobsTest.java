/*
 * Drives the home screen from launch through each of its jobs: the four search-type buttons with
 * their hints, colours and middle fragments, the input overlay with suggestions and voice input,
 * category and around-me nearby searches, the welcome view, the drop-down menu, unidentified
 * numbers, the user message dialog, validation messages and offline recovery. Most tests call
 * home, which starts the device and then launchHome; launchHome stores the activity in the home
 * field that edit, focus, middle and the other helpers read, so it must run before them. Started
 * activities are read from the application's shadow after nextStarted lets pending work run, and
 * every wait goes through AppHost.runUntil.
 */
package com.galvanor.search.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MenuItem;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.search.debug.DebugActivity;
import com.galvanor.search.results.BusinessSearchResults;
import com.galvanor.search.results.NearbyBusinesses;
import com.galvanor.search.results.NearbyPeople;
import com.galvanor.search.results.PeopleSearchResults;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.results.ReverseAddressSearchResults;
import com.galvanor.search.results.ReversePhoneSearchResults;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Phone;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.widget.TitleBar;
import com.galvanor.search.widget.WPActionEditView;
import com.galvanor.provider.CacheManager;
import com.galvanor.util.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's jobs, each followed from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Set by launchHome, or directly by a test that starts the activity itself; all the view
     * helpers below read it.
     */
    private GalvanorSearchActivity home;

    /** Device on, providers created as Android does at process start, launcher to home. */
    private GalvanorSearchActivity home() throws Exception {
        AppHost.startDevice();
        return launchHome();
    }

    private GalvanorSearchActivity launchHome() throws Exception {
        // The returned client is not kept; the call only makes sure the suggestion provider exists
        // before the home screen queries it.
        AppHost.app().getContentResolver().acquireContentProviderClient("com.galvanor.search.data.autosuggest");
        AppHost.launch();
        // AppHost.next returns the activity that the launch started, typed as the home class.
        home = AppHost.next(GalvanorSearchActivity.class);
        return home;
    }

    /** The device's location provider reports a fresh fix, as it does a moment after a request. */
    private void deviceFix() {
        // The fix is stamped with the current time so it counts as fresh. Where a test expects
        // 47.6062, that value comes from the place the fix resolves to, not from these raw
        // coordinates.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(47.61);
        fix.setLongitude(-122.33);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private WPActionEditView edit(int id) {
        // Every field used here is a WPActionEditView, so a wrong id fails with
        // ClassCastException.
        return (WPActionEditView) home.findViewById(id);
    }

    /** Focus as a touch gives it (Robolectric's activity keeps its own record of the focus). */
    private void focus(EditText field) {
        field.requestFocus();
        shadowOf(home).setCurrentFocus(field);
    }

    private Fragment middle() {
        // The fragment in the middle slot changes with the selected search type, and tests wait on
        // its class.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_middle_layout);
    }

    private Intent nextStarted() throws Exception {
        // Lets queued work run first, so a start posted to the looper is seen; returns null when
        // nothing started, which the validation checks rely on.
        AppHost.runUntil(() -> true);
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    private void openOverlay(int button) throws Exception {
        // The button picks the search type; focusing the top field as a touch would then opens the
        // overlay, which is awaited.
        home.findViewById(button).performClick();
        focus(edit(R.id.input_area_text_edit).getEditTextView());
        AppHost.runUntil(() -> home.isOverlayShowing());
    }

    /**
     * Searches with the top field's right action image, after any validation; where is set only
     * when non-null, so the phone search leaves the location field untouched.
     */
    private Intent search(int button, String what, String where) throws Exception {
        openOverlay(button);
        edit(R.id.input_area_text_edit).setSearchText(what);
        if (where != null) {
            edit(R.id.input_overlay_text_edit).setSearchText(where);
        }
        edit(R.id.input_area_text_edit).findViewById(R.id.actionEditRightImageView).performClick();
        return nextStarted();
    }

    /** Waits until the suggestion list shows entries, then taps the first; gives the tapped row. */
    private View pickFirst(int list) throws Exception {
        AdapterView<?> entries = (AdapterView<?>) home.findViewById(list);
        // Suggestions load asynchronously, so both visibility and a non-empty adapter are awaited
        // before the first row is built.
        AppHost.runUntil(() -> entries.getVisibility() == View.VISIBLE && entries.getAdapter().getCount() > 0);
        // The row is built through getView and passed to performItemClick so the click handler
        // gets a real row, whose text the caller compares with the field.
        View first = entries.getAdapter().getView(0, null, (ViewGroup) entries);
        entries.performItemClick(first, 0, 0);
        return first;
    }

    private static int resId(android.graphics.drawable.Drawable d) {
        // Gives the resource id the drawable was loaded from, so icon states can be compared by
        // resource.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void typeButtonsSwitchHintColourAndMiddle() throws Exception {
        home();
        home.findViewById(R.id.home_button_2).performClick();
        // The business type puts the categories grid in the middle slot.
        AppHost.runUntil(() -> middle() instanceof CategoriesGridFragment);
        assertEquals(home.getString(R.string.hint_business_search_selected),
                edit(R.id.input_area_text_edit).getHintText());
        assertEquals(home.getResources().getColor(R.color.input_biz_bg),
                ((ColorDrawable) home.findViewById(R.id.input_search_container).getBackground()).getColor());
        // The selected button shows its active icon, while the people button keeps its default
        // one.
        assertEquals(R.drawable.ic_home_tab_business_active,
                resId(((ImageButton) home.findViewById(R.id.home_button_2)).getDrawable()));
        assertEquals(R.drawable.ic_home_tab_people_default,
                resId(((ImageButton) home.findViewById(R.id.home_button_1)).getDrawable()));

        home.findViewById(R.id.home_button_3).performClick();
        AppHost.runUntil(() -> middle() instanceof UnidentifiedNumbers);
        assertEquals(home.getString(R.string.hint_reverse_phone_search_selected),
                edit(R.id.input_area_text_edit).getHintText());
        assertTrue(middle() instanceof UnidentifiedNumbers);
        // A second click on the already selected phone button, just before switching to the
        // address type.
        home.findViewById(R.id.home_button_3).performClick();

        home.findViewById(R.id.home_button_4).performClick();
        AppHost.runUntil(() -> middle() instanceof NearbyPeopleFragment);
        assertEquals(home.getString(R.string.hint_reverse_address_search_selected),
                edit(R.id.input_area_text_edit).getHintText());
        assertEquals(home.getResources().getColor(R.color.input_address_bg),
                ((ColorDrawable) home.findViewById(R.id.input_search_container).getBackground()).getColor());
        assertTrue(middle() instanceof NearbyPeopleFragment);
        // the address field takes text as typed, not formatted as a phone number
        EditText field = edit(R.id.input_area_text_edit).getEditTextView();
        // Only the class bits are compared: TYPE_MASK_CLASS drops the flags, so a text field with
        // flags passes while the phone class would fail.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("2065550101");
        // Ten typed digits stay as typed, with no parentheses or dashes added.
        assertEquals("2065550101", field.getText().toString());
    }

    @Test
    public void eachSearchTypeOpensItsResults() throws Exception {
        home();
        Intent people = search(R.id.home_button_1, "John Smith", "Seattle, WA");
        assertEquals(PeopleSearchResults.class.getName(), people.getComponent().getClassName());
        assertEquals("John Smith", people.getStringExtra("com.galvanor.ui.intent.NAME_KEY"));
        assertEquals("Seattle, WA", people.getStringExtra("com.galvanor.ui.intent.WHERE_KEY"));

        Intent biz = search(R.id.home_button_2, "Pizza", "Seattle, WA");
        assertEquals(BusinessSearchResults.class.getName(), biz.getComponent().getClassName());
        assertEquals("Pizza", biz.getStringExtra("com.galvanor.ui.intent.SEARCH_KEY"));
        assertEquals("Seattle, WA", biz.getStringExtra("com.galvanor.ui.intent.WHERE_KEY"));

        Intent phone = search(R.id.home_button_3, "2065551234", null);
        assertEquals(ReversePhoneSearchResults.class.getName(), phone.getComponent().getClassName());
        // Non-digits are stripped before comparing, so the check holds whether the phone extra
        // arrives formatted or bare.
        assertEquals("2065551234", phone.getStringExtra("com.galvanor.ui.intent.PHONE_NUMBER").replaceAll("\\D", ""));

        Intent address = search(R.id.home_button_4, "100 Main St", "Seattle, WA");
        assertEquals(ReverseAddressSearchResults.class.getName(), address.getComponent().getClassName());
        assertEquals("100 Main St", address.getStringExtra("com.galvanor.ui.intent.Street_KEY"));
        assertEquals("Seattle, WA", address.getStringExtra("com.galvanor.ui.intent.WHERE_KEY"));

        // An empty name starts nothing, so nextStarted returns null, and the invalid-name alert is
        // shown instead.
        assertNull(search(R.id.home_button_1, "", "Seattle, WA"));
        assertEquals(home.getString(R.string.error_msg_invalid_person_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void overlaySuggestionsFillFieldsAndSearchedTermIsKept() throws Exception {
        home();
        openOverlay(R.id.home_button_2);
        EditText top = edit(R.id.input_area_text_edit).getEditTextView();
        // One letter in the business field brings up the suggestions; the first row's text
        // replaces the field and keeps the typed prefix.
        top.setText("P");
        View first = pickFirst(R.id.input_business_auto_suggest_list);
        assertEquals(((TextView) first).getText().toString(), top.getText().toString());
        assertTrue(top.getText().toString().startsWith("P"));

        EditText place = edit(R.id.input_overlay_text_edit).getEditTextView();
        focus(place);
        // Clearing first and then appending a single character gives one text change, which the
        // location suggestions react to.
        place.setText("");
        place.append("S");
        View city = pickFirst(R.id.input_location_auto_suggest_list);
        assertEquals(((TextView) city).getText().toString(), place.getText().toString());
        // Picking a place stores it as the last location, together with its coordinates.
        assertNotNull(AppPreferenceUtil.getInstance(home).getLastLocationEntry().geoLocation);

        focus(top);
        // A term that is not among the suggestions is searched, and afterwards it is found saved
        // as a business suggestion.
        top.setText("Zither Repair");
        edit(R.id.input_area_text_edit).findViewById(R.id.actionEditRightImageView).performClick();
        assertNotNull(nextStarted());
        assertTrue(BusinessSuggestion.isSuggestionExisted(home, "Zither Repair"));
    }

    @Test
    public void voiceResultFillsTheField() throws Exception {
        // Makes a speech recognizer resolvable; with one present, the field's right action becomes
        // the microphone, while voiceCancelledOrMissing registers none and sees NONE.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.google.android.voicesearch";
        recognizer.activityInfo.name = "RecognitionActivity";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        home();
        WPActionEditView field = edit(R.id.input_area_text_edit);
        assertEquals(WPActionEditView.RightActionMode.MIC, field.getRightActionMode());
        field.findViewById(R.id.actionEditRightImageView).performClick();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The recognizer returns two candidates; the first fills the field and the overlay opens.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("John Smith", "Jon Smyth")));
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, heard);
        AppHost.runUntil(() -> home.isOverlayShowing());
        assertEquals("John Smith", field.getSearchText());
    }

    @Test
    public void categoryTapOpensNearbyBusinessesAtTheLocation() throws Exception {
        home();
        home.findViewById(R.id.home_button_2).performClick();
        AppHost.runUntil(() -> middle() instanceof CategoriesGridFragment);
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.categories_grid_view);
        // More than one category is needed, because the test taps index 1.
        AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        WPActionEditView where = edit(R.id.categories_location_edit);
        deviceFix();
        // The fix is resolved to a place name, which fills the categories location field.
        assertTrue(AppHost.runUntil(() -> where.getSearchText().startsWith("Seattle")));
        BusinessCategory tapped = (BusinessCategory) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, 1);
        Intent nearby = nextStarted();
        assertEquals(NearbyBusinesses.class.getName(), nearby.getComponent().getClassName());
        assertEquals(tapped.id, nearby.getStringExtra("com.galvanor.ui.intent.CATEGORY_ID_KEY"));
        // The latitude sent is the resolved place's 47.6062, not the fix's 47.61; they differ by
        // 0.0038, more than the 0.001 tolerance.
        assertEquals(47.6062, nearby.getDoubleExtra("com.galvanor.ui.intent.LATITUDE_KEY", 0), 0.001);
        // The location field's text is sent as the location extra.
        assertEquals(where.getSearchText(), nearby.getStringExtra("com.galvanor.ui.intent.LOCATION_ID_KEY"));

        // a place picked from the suggestions, or typed and set with Done, becomes the location
        EditText field = where.getEditTextView();
        field.setText("");
        // The same clear-then-append step as in the overlay, this time for the categories location
        // suggestions.
        field.append("P");
        View picked = pickFirst(R.id.nearby_location_auto_suggest_list);
        assertEquals(((TextView) picked).getText().toString(), AppPreferenceUtil.getInstance(home).getLastLocationEntry().name);
        field.setText("Tacoma, WA");
        // Done commits the typed text as the last location even when no suggestion was picked.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Tacoma, WA", AppPreferenceUtil.getInstance(home).getLastLocationEntry().name);
    }

    @Test
    public void aroundMeEntriesSearchNearby() throws Exception {
        home();
        TitleBar title = (TitleBar) home.findViewById(R.id.nearby_title);
        assertEquals(home.getString(R.string.around_me), title.titleText.getText().toString());
        // Tapping the update icon asks for a location; the fix supplied afterwards fills the
        // title's location text.
        title.locationUpdateIcon.performClick();
        deviceFix();
        assertTrue(AppHost.runUntil(() -> title.getLocationText().startsWith("Seattle")));
        home.findViewById(R.id.nearby_people).performClick();
        Intent people = nextStarted();
        assertEquals(NearbyPeople.class.getName(), people.getComponent().getClassName());
        home.findViewById(R.id.nearby_business).performClick();
        Intent biz = nextStarted();
        assertEquals(NearbyBusinesses.class.getName(), biz.getComponent().getClassName());
        // Around-me sends the raw fix coordinates, 47.61 and -122.33, rather than a resolved
        // place.
        assertEquals(47.61, people.getDoubleExtra("com.galvanor.ui.intent.LATITUDE_KEY", 0), 0.001);
        assertEquals(-122.33, biz.getDoubleExtra("com.galvanor.ui.intent.LONGITUDE_KEY", 0), 0.001);
        // With no category chosen, the business search uses the popular category ids from the
        // server config.
        assertEquals(ServerConfigProvider.getInstance(home).getPopularCategoryIds(),
                biz.getStringExtra("com.galvanor.ui.intent.CATEGORY_ID_KEY"));
    }

    @Test
    public void welcomeShownOnceAndDismissed() throws Exception {
        home();
        assertNotNull(home.findViewById(R.id.welcome_view_frame));
        home.findViewById(R.id.get_started_button).performClick();
        // Once dismissed, the welcome frame is removed from the view tree, so findViewById returns
        // null.
        AppHost.runUntil(() -> home.findViewById(R.id.welcome_view_frame) == null);
        assertNull(home.findViewById(R.id.welcome_view_frame));
        AppHost.launch();
        GalvanorSearchActivity again = AppHost.next(GalvanorSearchActivity.class);
        // The next launch never adds the welcome frame, which shows that the dismissal is
        // remembered.
        assertNull(again.findViewById(R.id.welcome_view_frame));
    }

    @Test
    public void dropDownMenuOpensEachScreen() throws Exception {
        // Setting both system settings to 1 makes the menu include recent calls and debug;
        // menuLeavesOutRecentCallsAndDebugUnlessEnabled sees four entries without them.
        Settings.System.putInt(AppHost.app().getContentResolver(), "galvanor_is_embedded", 1);
        Settings.System.putInt(AppHost.app().getContentResolver(), "galvanor_config_override", 1);
        home();
        ViewGroup right = (ViewGroup) home.findViewById(R.id.ics_action_bar_right_box);
        Class<?>[] expected = {RecentResults.class, RecentCalls.class, HelpView.class, About.class,
                Preferences.class, DebugActivity.class};
        // Picking an entry closes the menu, so it is reopened on each pass; the menu must hold all
        // six entries, and the i-th entry must start the i-th class.
        for (int i = 0; i < expected.length; i++) {
            right.getChildAt(0).performClick();
            PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
            ListView list = (ListView) popup.getContentView();
            assertEquals(expected.length, list.getAdapter().getCount());
            list.performItemClick(null, i, i);
            assertEquals(expected[i].getName(), nextStarted().getComponent().getClassName());
        }
        home.findViewById(R.id.my_account_login).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unidentifiedNumbersAreListedAndSearched() throws Exception {
        AppHost.startDevice();
        // Two calls are stored, one under the unidentified label and one with a name; only the
        // first is expected in the list.
        incomingCall("2065550101", AppHost.app().getString(R.string.unidentified_number));
        incomingCall("2065550199", "Jane Doe");
        home();
        home.findViewById(R.id.home_button_3).performClick();
        AppHost.runUntil(() -> middle() instanceof UnidentifiedNumbers && middle().isResumed());
        ListView list = (ListView) middle().getView().findViewById(R.id.listview);
        assertEquals(View.VISIBLE, middle().getView().getVisibility());
        // Only the call stored with the unidentified label is listed, so the count is 1.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent phone = nextStarted();
        assertEquals(ReversePhoneSearchResults.class.getName(), phone.getComponent().getClassName());
        assertEquals("2065550101", phone.getStringExtra("com.galvanor.ui.intent.PHONE_NUMBER"));
    }

    /** A call stored as CallProcessor stores it. */
    private static void incomingCall(String number, String name) {
        Listing listing = new Listing();
        listing.displayName = name;
        listing.phones = new Phone[] {new Phone()};
        listing.phones[0].number = number;
        // The number is also used as the uid.
        listing.uid = number;
        RecentResultsStore.getInstance(AppHost.app()).addIncomingCall(listing);
    }

    @Test
    public void userMessageShownWithWorkingLinks() throws Exception {
        List<GalvanorSearchActivity> homes = new ArrayList<GalvanorSearchActivity>();
        home();
        homes.add(home);
        // Launches two and three are kept along with the first, because the message may be shown
        // on any of the home screens.
        for (int launch = 2; launch <= 3; launch++) {
            AppHost.launch();
            homes.add(AppHost.next(GalvanorSearchActivity.class));
        }
        WebViewClient links = messageLinks(homes);
        // The remind link with launches=1 closes the message, and it is expected back on the next
        // launch, the fourth.
        links.shouldOverrideUrlLoading(null, "wp://remind?launches=1");
        AppHost.runUntil(() -> messageLinks(homes) == null);
        assertNull(messageLinks(homes));

        AppHost.launch();
        homes.add(AppHost.next(GalvanorSearchActivity.class));
        links = messageLinks(homes);
        assertNotNull(links);
        // The share link opens a dialog built from the subject and body query values.
        links.shouldOverrideUrlLoading(null, "wp://share?subject=Hi&body=Try%20it");
        assertNotNull(ShadowDialog.getLatestDialog());
        // The close link dismisses the message, and the fifth launch shows none.
        links.shouldOverrideUrlLoading(null, "wp://close");
        AppHost.runUntil(() -> messageLinks(homes) == null);
        assertNull(messageLinks(homes));

        AppHost.launch();
        homes.add(AppHost.next(GalvanorSearchActivity.class));
        assertNull(messageLinks(homes));
    }

    /** The link handler of the message dialog shown on any of the home screens, or null. */
    private static WebViewClient messageLinks(List<GalvanorSearchActivity> homes) throws Exception {
        // Lets pending fragment transactions run before looking.
        AppHost.runUntil(() -> true);
        for (GalvanorSearchActivity h : homes) {
            Fragment f = h.getSupportFragmentManager().findFragmentByTag("user_message");
            // A fragment that is tagged but no longer added, or that has no view, is skipped, so a
            // dismissed message counts as gone.
            if (f != null && f.isAdded() && f.getView() != null) {
                // Gives the client installed on the message's web view, which is what handles the
                // links.
                return shadowOf((WebView) f.getView().findViewById(R.id.webview)).getWebViewClient();
            }
        }
        return null;
    }

    @Test
    public void locationFieldAutoLocatesTheDevice() throws Exception {
        home();
        openOverlay(R.id.home_button_1);
        WPActionEditView where = edit(R.id.input_overlay_text_edit);
        deviceFix();
        assertTrue(AppHost.runUntil(() -> where.getSearchText().startsWith("Seattle")));
        // The stored location holds the resolved place's latitude, 47.6062, not the raw 47.61.
        assertEquals(47.6062, AppPreferenceUtil.getInstance(home).getLastLocationEntry().geoLocation.latitude, 0.001);

        where.setSearchText("");
        where.findViewById(R.id.actionEditRightImageView).performClick();
        // With the field emptied, its right action locates again, and a second fix fills it once
        // more.
        deviceFix();
        assertTrue(AppHost.runUntil(() -> where.getSearchText().startsWith("Seattle")));
    }

    // ---- rules
    @Test
    public void invalidFieldsShowTheirValidationMessage() throws Exception {
        home();
        // Each case gives a button, the top text, the location text or null, and the expected
        // message; each case has one invalid field.
        Object[][] cases = {
            {R.id.home_button_1, "J", "Seattle, WA", R.string.error_msg_2_or_more_characters},
            {R.id.home_button_2, "Pizza", "", R.string.error_msg_invalid_location},
            {R.id.home_button_3, "", null, R.string.error_msg_invalid_phone},
            {R.id.home_button_4, "", "Seattle, WA", R.string.error_msg_invalid_street},
        };
        for (Object[] c : cases) {
            // A failed check starts nothing, so nextStarted returns null, and the latest alert
            // carries the message.
            assertNull(search((Integer) c[0], (String) c[1], (String) c[2]));
            assertEquals(home.getString((Integer) c[3]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void categoriesOfflineOfferTryAgainAndNoLocationGivesDialog() throws Exception {
        String server = AppHost.startDevice();
        // Reads the private config field so the test can wait until startup has filled it.
        Field data = ServerConfigProvider.class.getDeclaredField("mConfigData");
        data.setAccessible(true);
        // the app's start fetched and cached the config; a new process holds none
        assertTrue(AppHost.runUntil(() -> data.get(ServerConfigProvider.getInstance(AppHost.app())) != null));
        Field sole = ServerConfigProvider.class.getDeclaredField("mServerConfigProvider");
        sole.setAccessible(true);
        // Clears the private singleton, so the next getInstance builds a provider with no config.
        sole.set(null, null);
        // Removes the cached entries of that request type, so the relaunch has nothing stored to
        // read.
        CacheManager.getInstance(AppHost.app()).deleteAllForRequestType(151);
        // Going offline and pointing both servers away from the one startDevice returned makes the
        // category fetch fail, which shows the no-connection view.
        AppHost.setOnline(false);
        SDKConfig.getInstance(AppHost.app()).setCustomEnvironmentServers("http://127.0.0.1:9", "http://127.0.0.1:9");
        launchHome();
        home.findViewById(R.id.home_button_2).performClick();
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.no_connection_container).isShown()));
        assertEquals(home.getString(R.string.error_network_unavailable),
                ((TextView) home.findViewById(R.id.error_text_view)).getText().toString());

        AppHost.setOnline(true);
        // Back online, with the original server restored, Try Again reloads the grid.
        SDKConfig.getInstance(AppHost.app()).setCustomEnvironmentServers(server, server);
        home.findViewById(R.id.try_again_button).performClick();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.categories_grid_view);
        assertTrue(AppHost.runUntil(() -> grid.isShown() && grid.getAdapter().getCount() > 1));

        grid.performItemClick(null, 1, 1);
        // With no location known, a category tap starts nothing and opens the no-location alert.
        assertNull(nextStarted());
        assertEquals(home.getString(R.string.no_location_found_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a config error that arrives just before the categories leave the screen
        CategoriesGridFragment categories = (CategoriesGridFragment) middle();
        // A config error delivered just before the fragment is removed with commitNow.
        categories.configError(1, null);
        home.getSupportFragmentManager().beginTransaction().remove(categories).commitNow();
        // Lets any queued callback run after the removal, so that a failure there ends this test.
        AppHost.runUntil(() -> true);
    }

    @Test
    public void homeOpenedForASearchTypeSkipsWelcomeAndPrefills() throws Exception {
        AppHost.startDevice();
        // The input intent names the address type and fills both texts; the welcome view is
        // skipped and the overlay is already open.
        home = AppHost.start(GalvanorSearchActivity.getSearchInputIntent(AppHost.app(),
                InputView.INPUT_TYPE_REVERSE_ADDRESS, "100 Main St", "Portland, OR", false));
        assertNull(home.findViewById(R.id.welcome_view_frame));
        assertTrue(home.isOverlayShowing());
        assertEquals(home.getString(R.string.hint_reverse_address_search_selected),
                edit(R.id.input_area_text_edit).getHintText());
        assertEquals("100 Main St", edit(R.id.input_area_text_edit).getSearchText());
        assertEquals("Portland, OR", edit(R.id.input_overlay_text_edit).getSearchText());

        // The left action bar image closes the overlay and puts the type back to people.
        home.findViewById(R.id.ics_action_bar_left_img).performClick();
        assertFalse(home.isOverlayShowing());
        assertEquals(home.getString(R.string.hint_people_search_selected),
                edit(R.id.input_area_text_edit).getHintText());
    }

    @Test
    public void menuLeavesOutRecentCallsAndDebugUnlessEnabled() throws Exception {
        home();
        ((ViewGroup) home.findViewById(R.id.ics_action_bar_right_box)).getChildAt(0).performClick();
        ListView list = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        // Without the two settings, the menu holds exactly these four entries, in this order.
        assertEquals(Arrays.asList(home.getString(R.string.history), home.getString(R.string.menu_help),
                home.getString(R.string.menu_about), home.getString(R.string.menu_settings)), titles);
    }

    @Test
    public void suggestionRules() throws Exception {
        home();
        // With term caching off, no suggestions are shown and searched terms are not saved.
        AppPreferenceUtil.getInstance(home).setCacheSearchTermsEnabled(false);
        openOverlay(R.id.home_button_2);
        EditText top = edit(R.id.input_area_text_edit).getEditTextView();
        top.setText("Pi");
        AdapterView<?> terms = (AdapterView<?>) home.findViewById(R.id.input_business_auto_suggest_list);
        // No suggestions can appear, so letting pending work run once is enough before checking
        // GONE.
        AppHost.runUntil(() -> true);
        assertEquals(View.GONE, terms.getVisibility());

        top.setText("Quokka Cafe");
        edit(R.id.input_overlay_text_edit).setSearchText("Seattle, WA");
        edit(R.id.input_area_text_edit).findViewById(R.id.actionEditRightImageView).performClick();
        assertNotNull(nextStarted());
        assertFalse(BusinessSuggestion.isSuggestionExisted(home, "Quokka Cafe"));
    }

    @Test
    public void voiceCancelledOrMissing() throws Exception {
        home();
        WPActionEditView field = edit(R.id.input_area_text_edit);
        // No recognizer is registered, so the field's right action is NONE.
        assertEquals(WPActionEditView.RightActionMode.NONE, field.getRightActionMode());
        InputView input = (InputView) home.getSupportFragmentManager().findFragmentById(R.id.home_layout);
        // A cancelled result with null data goes straight to the input fragment, and it must leave
        // the overlay closed and the field empty.
        input.onActivityResult(1247, Activity.RESULT_CANCELED, null);
        assertFalse(home.isOverlayShowing());
        assertEquals("", field.getSearchText());
    }
}
