/*
 * Runs the home search screen: it builds an input view plus one middle fragment chosen by the
 * configured first input type, swaps that middle fragment when the user picks another type, and
 * adds or removes an input overlay fragment that sits on the back stack. Intent extras carry a
 * search type, a top entry, a bottom entry and a populate flag. processExtraParameters reads them
 * in onCreate and onNewIntent, and onResume applies them once. The start, resume, pause, stop and
 * destroy callbacks drive the ad view, analytics, the Play Services check, the user message
 * listener and purchase restoration.
 */
package com.galvanor.search.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.comscore.analytics.comScore;
import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quantcast.measurement.service.QuantcastClient;
import com.galvanor.NativeIntegration;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.R;
import com.galvanor.search.GalvanorSearchApplication;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.analytics.AnalyticsTracking;
import com.galvanor.search.debug.DebugActivity;
import com.galvanor.search.inAppPurchase.PurchaseRestorationManager;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.search.widget.SimpleDialog;
import com.galvanor.search.widget.WPAdMarvelView;
import com.galvanor.service.UserMessagingService;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.UserMessage;
import com.galvanor.share.ShareHelper;
import com.galvanor.ui.UserMessageFragment;
import com.galvanor.ui.actionbar.IcsActionBar;

public class GalvanorSearchActivity extends FragmentActivity implements InputView.InputViewListener {

  private InputView mInputView;
  private InputOverlay mInputOverlay;

  private NearbyPeopleFragment mNearbyPeople;
  private CategoriesGridFragment mNearbyBusinesses;
  private UnidentifiedNumbers mUnidentifiedNumbers;

  private LinearLayout mBottomLayout;
  private IcsActionBar mIcsActionBar;

  /**
   * Mirrors the last argument given to showInputOverlay; onInputTypeSelected reads it to decide
   * whether the overlay must be shown again after a fragment swap.
   */
  private boolean mOverlayShowing;

  /**
   * Read from resources in onCreate; it picks the first middle fragment, and the app icon click
   * restores it.
   */
  private int mFirstInputType;

  private WPAdMarvelView mWPAdMarvelView;

  /**
   * True from showWelcomeFragment until the welcome listener's onDismiss; while it is true,
   * onStart and onResume skip ad initialisation and ad requests.
   */
  private boolean mWelcomeDialogShowing;
  private WelcomeFragment mWelcomeFragment;

  private PurchaseRestorationManager mRestorationManager;
  private UserMessagingService mUserMessagingService;

  // intent extras passed in by callers to preset the search views
  private static final String SEARCH_TYPE = "SearchType";
  private static final String TOP_ENTRY = "TopEntry";
  private static final String BOTTOM_ENTRY = "BottomEntry";
  /**
   * Set on every call to processExtraParameters and cleared only in onResume after a search type
   * has been applied, so each intent's parameters are applied at most once.
   */
  private boolean hasUnprocessedStartupParams;
  /**
   * Holds -1 when the intent has no SearchType extra; -1 both skips the startup logic in onResume
   * and allows the first-launch welcome fragment.
   */
  private int mSearchType;
  /**
   * Static, so every instance in the process shares it; each processed intent overwrites it, with
   * null when the intent has no top entry.
   */
  private static String mTopEntry;

  private static final String POPULATE_ALL_SEARCH = "populateAllSearch";
  /**
   * Defaults to false when the extra is absent; it is passed unchanged to InputView.setInputType.
   */
  private boolean mPopulateAllSearch;

  /**
   * Sets only the search type; the activity then reads null for both entries and false for the
   * populate flag.
   */
  public static Intent getSearchInputIntent(Context c, int searchType) {
    Intent i = new Intent();
    i.setClass(c, GalvanorSearchActivity.class);
    i.putExtra(SEARCH_TYPE, searchType);
    return i;
  }

  /**
   * Null or empty entries are left out of the intent, so processExtraParameters reads null for
   * them rather than an empty string.
   */
  public static Intent getSearchInputIntent(Context c, int searchType, String topFieldEntry, String bottomFieldEntry) {
    Intent i = new Intent();
    i.setClass(c, GalvanorSearchActivity.class);
    i.putExtra(SEARCH_TYPE, searchType);

    if(!TextUtils.isEmpty(topFieldEntry)) {
      i.putExtra(TOP_ENTRY, topFieldEntry);
    }

    if(!TextUtils.isEmpty(bottomFieldEntry)) {
      i.putExtra(BOTTOM_ENTRY, bottomFieldEntry);
    }

    return i;
  }

  /**
   * Builds on the four-argument overload and always writes the populate flag, even when it is
   * false.
   */
  public static Intent getSearchInputIntent(Context c, int searchType, String topFieldEntry, String bottomFieldEntry, boolean populateAllSearch) {
	 Intent i = getSearchInputIntent(c, searchType, topFieldEntry, bottomFieldEntry);
	 i.putExtra(POPULATE_ALL_SEARCH, populateAllSearch);
	 return i;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Has to be fetched here, because onResume and onPause call the service with no null check.
    mUserMessagingService = ((GalvanorSearchApplication)getApplication()).getUserMessagingService();
    restoreSubscription();

    // Runs before the welcome check below, which reads mSearchType set by this call.
    processExtraParameters(getIntent());

    setContentView(R.layout.search_home);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    mInputView = new InputView();
    mInputOverlay = new InputOverlay();
    mOverlayShowing = false;

    mNearbyBusinesses = new CategoriesGridFragment();
    mNearbyPeople = new NearbyPeopleFragment();
    mUnidentifiedNumbers = new UnidentifiedNumbers();

    ft.add(R.id.home_layout, mInputView);

    //Inject layout first used as Input Type
    mFirstInputType = InputView.getFirstInputType(getResources());
    // People search and reverse address both use the nearby people fragment, business search uses
    // the categories grid, and every other type, reverse phone among them, falls to the
    // unidentified numbers fragment.
    switch (mFirstInputType) {
    case InputView.INPUT_TYPE_PEOPLE_SEARCH:
    case InputView.INPUT_TYPE_REVERSE_ADDRESS:
      ft.add(R.id.home_middle_layout, mNearbyPeople);
      break;
    case InputView.INPUT_TYPE_BUSINESS_SEARCH:
      ft.add(R.id.home_middle_layout, mNearbyBusinesses);
      break;
    default:
      ft.add(R.id.home_middle_layout, mUnidentifiedNumbers);
      break;
    }
    ft.commit();

    mWPAdMarvelView = (WPAdMarvelView) findViewById(R.id.home_ad_box);
    mBottomLayout = (LinearLayout) findViewById(R.id.home_bottom_layout);

    //hide text from ActionBar
    findViewById(R.id.ics_action_bar_title).setVisibility(View.GONE);
    findViewById(R.id.ics_action_bar_left_img).setVisibility(View.VISIBLE);

    // The account fragment is declared in the layout, so it exists after setContentView; it is
    // hidden when account login support is off in resources.
    MyAccount myAccount = (MyAccount)fm.findFragmentById(R.id.my_account_home);
    final boolean accountLoginEnabled = getApplicationContext().getResources().getBoolean(R.bool.account_login_support);
    if(!accountLoginEnabled) {
        myAccount.getView().setVisibility(View.GONE);
    }

    // This will showing once for first app launch
    if(SimpleDialog.shouldShowDialogForType(getApplicationContext(), "welcome_message_shown") && mSearchType == -1) {
      showWelcomeFragment();
    }

    mIcsActionBar = (IcsActionBar) findViewById(R.id.home_ics_action_bar);
    AppUtil.setupActionBar(mIcsActionBar);
    mIcsActionBar.backActionImage.setVisibility(View.GONE);
    mIcsActionBar.appIcon.setPadding(20, 0, 7, 0);

    mIcsActionBar.actionBarTitle.setText(R.string.action_bar_title);
    mIcsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener() {
      @Override
      public void onIcsActionBarClick(View v, IcsActionBar.ActionElement element) {
        switch (element) {
          // Tapping the app icon closes the overlay and resets the input view to the configured
          // first type, with no top entry and no populate flag.
          case AppIcon :
            showInputOverlay(false);
            mInputView.setInputType(mFirstInputType, null, false);
            break;
        }
      }
    });
    mIcsActionBar.populateDropDownMenu(this);
  }

  private void processExtraParameters(final Intent pageIntent) {

    this.hasUnprocessedStartupParams = true;
    Bundle bundle = new Bundle();

    // if there is any entry in the Intent
    // then the top entry might show something
    mTopEntry = pageIntent.getStringExtra(TOP_ENTRY);
    bundle.putString(TOP_ENTRY, mTopEntry);

    this.mSearchType = pageIntent.getIntExtra(SEARCH_TYPE, -1);
    this.mPopulateAllSearch = pageIntent.getBooleanExtra(POPULATE_ALL_SEARCH, false);

    //if there is any entry in the Intent
    //then the entry should get populated as the last location.
    final String bottomEntry = pageIntent.getStringExtra(BOTTOM_ENTRY);

    // A non-empty bottom entry is stored as the last location entry, a Location with only its name
    // set, so the location field can pick it up.
    if (!TextUtils.isEmpty(bottomEntry)) {
      Location loc = new Location();
      loc.name = bottomEntry;
      AppPreferenceUtil.getInstance(getApplicationContext()).setLastLocationEntry(loc, 0);
    }
  }

  private void restoreSubscription() {
    mRestorationManager = new PurchaseRestorationManager(this);
    mRestorationManager.startRestoration();
  }

  @Override
  protected void onNewIntent(final Intent pageIntent) {
    processExtraParameters(pageIntent);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Skipped while the welcome fragment is up; onResume applies the same check before it resumes
    // the ad view and requests an ad.
    if (mWPAdMarvelView != null && !mWelcomeDialogShowing) {
      mWPAdMarvelView.initAdMarvelView(this);
    }
    UsageMonitor.registerUsage(getApplicationContext(), "pv_mm");
    QuantcastClient.activityStart(this, getString(R.string.wp_quantcast_api_key), null, null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (AppConfigUtil.useComscore(getApplicationContext())) {
      comScore.onEnterForeground();
    }

    AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));

    // Handle Google Play Services Problems - most likely need some sort of updates
    int psAvail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
    // For a user-recoverable error the method shows the error dialog and returns at once, skipping
    // the message listener, config fetch, ad request and startup parameters; cancelling the dialog
    // finishes the activity. Errors that are not recoverable fall through to the normal path.
    if (psAvail != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(psAvail)) {
        Dialog error = GooglePlayServicesUtil.getErrorDialog(psAvail, this, 0, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });
        error.show();
        return;
      }
    }

    // set up a user message listener
    mUserMessagingService.setUserMessagingListener(new UserMessagingService.UserMessagingListener() {
      @Override
      public void messageReady(UserMessage message) {
        showUserMessage(message);
      }
    }, "home");

    // The latest server config is requested only when no popular category ids are stored yet.
    String categoryIds = ServerConfigProvider.getInstance(getApplicationContext()).getPopularCategoryIds();
    if (TextUtils.isEmpty(categoryIds)) {
      ServerConfigProvider.getInstance(getApplicationContext()).getLatestConfig();
    }

    if (mWPAdMarvelView != null && !mWelcomeDialogShowing) {
      mWPAdMarvelView.resumeAdMarvelView(this);
      mWPAdMarvelView.requestAd("39872", null, this);
    }

    // Beware - startup logic being executed after page creation
    if(this.hasUnprocessedStartupParams && mSearchType != -1) {
      this.hasUnprocessedStartupParams = false;
      this.mInputView.setInputType(this.mSearchType, GalvanorSearchActivity.mTopEntry, this.mPopulateAllSearch);
      showInputOverlay(true);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mWPAdMarvelView != null) {
      mWPAdMarvelView.pauseAdMarvelView(this);
    }
    if (AppConfigUtil.useComscore(getApplicationContext())) {
      comScore.onExitForeground();
    }
    // Pairs with the listener set in onResume.
    mUserMessagingService.clearUserMessagingListener();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The categories fragment's onStop is called directly here, as well as by the fragment
    // manager.
    if (mNearbyBusinesses != null) {
      mNearbyBusinesses.onStop();
    }
    if (mWPAdMarvelView != null) {
      mWPAdMarvelView.closeAdMarvelView(this);
    }
    QuantcastClient.activityStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stop restoration while activity is not active
    if (mRestorationManager != null) {
      // Nulling the field makes a second onDestroy skip the stop call.
      mRestorationManager.stopRestoration();
      mRestorationManager = null;
    }
  }

  /**
   * While the overlay is shown the bottom layout is removed from layout (GONE), and it comes back
   * when the overlay closes.
   */
  public void setViewObscuredStatus(boolean obscured) {
    if(obscured) {
      mBottomLayout.setVisibility(View.GONE);
    } else {
      mBottomLayout.setVisibility(View.VISIBLE);
    }
  }

  private void showUserMessage(UserMessage userMessage) {
    UserMessageFragment.OnWpLinkClickListener listener = new UserMessageFragment.OnWpLinkClickListener() {
      @Override
      public void onDismiss(UserMessageFragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f);
        ft.commit();
      }

      @Override
      public void onDelayUserMessage(UserMessage userMessage, int delayedLaunchCount) {

        // The delay is added to the current "launch" action count. With a count of 5 and a delay
        // of 3, the message is marked delayed with 8.
        int currentLaunchCount = mUserMessagingService.getLaunchActionCount("launch");
        int newLaunchCount = currentLaunchCount + delayedLaunchCount;

        mUserMessagingService.markUserMessageAsDelayed(userMessage, newLaunchCount);
      }

      @Override
      public void onShare(String title, String body) {
        ShareHelper.shareMessage(GalvanorSearchActivity.this, getString(R.string.facebook_app_id), body, title, R.layout.sharing_header, R.id.sharing_back_arrow, R.id.sharing_app_logo);
      }
    };

    UserMessageFragment f = new UserMessageFragment(userMessage, listener);
    f.show(getSupportFragmentManager(), "user_message");

    // mark this user message as having been viewed
    mUserMessagingService.markUserMessageAsViewed(userMessage);
  }

  private void showWelcomeFragment() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    mWelcomeFragment = new WelcomeFragment();
    // The welcome fragment is added to the outer box, so it covers the whole home layout rather
    // than just the middle area.
    ft.add(R.id.home_outer_box, mWelcomeFragment);
    ft.commit();

    mWelcomeFragment.setListener(new WelcomeFragment.WelcomeListener() {
      @Override
      public void onDismiss() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(mWelcomeFragment);
        ft.commit();
        mWelcomeDialogShowing = false;
        SimpleDialog.setShownDialogForType(getApplicationContext(), "welcome_message_shown");
      }
    });
    // Set after the commit; because the commit is asynchronous, the flag is already true before
    // the fragment attaches.
    mWelcomeDialogShowing = true;
  }

  @Override
  public void onInputTypeSelected(int type) {
    FragmentManager fm = getSupportFragmentManager();
    // If the categories fragment is editing its location, switching type first hides the keyboard
    // and ends that edit.
    if(isNearbyLocationEditEnabled()) {
      hideKeyboard();
      if(mNearbyBusinesses != null && mNearbyBusinesses.isAdded()) {
        mNearbyBusinesses.clearEditAction(true);
      }
    }

    FragmentTransaction ft = fm.beginTransaction();
    // Each branch removes the two fragments that don't belong and adds the target only if it is
    // missing. REVERSE_PHONE shows unidentified numbers, BUSINESS_SEARCH shows the categories
    // grid, and any other type shows nearby people.
    if (type == InputView.INPUT_TYPE_REVERSE_PHONE) {
      if(mNearbyBusinesses.isAdded()) {
        ft.remove(mNearbyBusinesses);
      }
      if(mNearbyPeople.isAdded()) {
        ft.remove(mNearbyPeople);
      }
      if(!mUnidentifiedNumbers.isAdded()) {
        ft.replace(R.id.home_middle_layout, mUnidentifiedNumbers);
      }
    } else if (type == InputView.INPUT_TYPE_BUSINESS_SEARCH) {
      if(mNearbyPeople.isAdded()) {
        ft.remove(mNearbyPeople);
      }
      if(mUnidentifiedNumbers.isAdded()) {
        ft.remove(mUnidentifiedNumbers);
      }
      if(!mNearbyBusinesses.isAdded()) {
        ft.replace(R.id.home_middle_layout, mNearbyBusinesses);
      }
    } else {
      if(mNearbyBusinesses.isAdded()) {
        ft.remove(mNearbyBusinesses);
      }
      if(mUnidentifiedNumbers.isAdded()) {
        ft.remove(mUnidentifiedNumbers);
      }
      if(!mNearbyPeople.isAdded()) {
        ft.replace(R.id.home_middle_layout, mNearbyPeople);
      }
    }

    ft.commit();
    // replace clears every fragment in the middle layout, the overlay included, so when the
    // overlay was up the swap is executed now and the overlay is added back on top of the new
    // fragment.
    if (mOverlayShowing) {
      fm.executePendingTransactions();
      showInputOverlay(mOverlayShowing);  // current overlay is already showing, simply reinit
    }
  }

  @Override
  public void showInputOverlay(boolean show) {
    // Updated before the transaction so that setViewObscuredStatus and isOverlayShowing report the
    // new state at once.
    mOverlayShowing = show;
    setViewObscuredStatus(mOverlayShowing);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (show) {
      if (!mInputOverlay.isAdded()) {
        ft.add(R.id.home_middle_layout, mInputOverlay);
        // A back stack entry is added only when the stack is empty, so there is at most one, and
        // hiding the overlay pops it.
        if (fm.getBackStackEntryCount() == 0) {
          ft.addToBackStack("back");
        }
      }
    } else {
      // Removing and popping together undo both the add and the back stack entry made by the show
      // path; when the overlay was not added, remove does nothing.
      ft.remove(mInputOverlay);
      fm.popBackStack();
    }
    ft.commit();
    // The transaction is executed synchronously so that the input view receives an overlay that is
    // already attached, or null after removal.
    fm.executePendingTransactions();
    if (show) {
      mInputView.setInputOverlay(mInputOverlay);
    } else {
      mInputView.setInputOverlay(null);
      hideKeyboard();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.whitepagessearch_menu, menu);
    // Each item made visible here must exist in the inflated menu, because findItem results are
    // used with no null check.
    if (menu != null) {
      MenuItem recentresults = menu.findItem(R.id.menu_recent_results_item);
      recentresults.setVisible(true);

      MenuItem help = menu.findItem(R.id.menu_help_item);
      help.setVisible(true);

      MenuItem about = menu.findItem(R.id.menu_about_item);
      about.setVisible(true);

      MenuItem settings = menu.findItem(R.id.menu_settings_item);
      settings.setVisible(true);

      // Recent calls is shown only when both the device check passes and recent call lookup is
      // enabled in preferences.
      if(NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()) && AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled()) {
        MenuItem recentcalls = menu.findItem(R.id.menu_recent_calls_item);
        recentcalls.setVisible(true);
      }

      // The debug item appears only when the config override check returns true.
      if(NativeIntegration.isGalvaNorConfigOverrideEnabled(getApplicationContext())) {
        MenuItem debug = menu.findItem(R.id.menu_debug_item);
        debug.setVisible(true);
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Tracked for every selection under "home", including items that fall through to the
    // superclass.
    AnalyticsTracking.trackMenuItemSelected(item, "home");
    switch (item.getItemId()) {
    // Handled here even though onCreateOptionsMenu does not make this item visible.
    case R.id.menu_my_account_item:
    {
      Intent accountIntent = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
      startActivity(accountIntent);
      return true;
    }
    case R.id.menu_recent_results_item:
    {
      Intent recentResults = RecentResults.CreateRecentResultsIntent(this.getApplicationContext());
      startActivity(recentResults);
      return true;
    }
    case R.id.menu_recent_calls_item:
    {
      Intent recentCalls = RecentCalls.CreateRecentCallsIntent(this.getApplicationContext());
      startActivity(recentCalls);
      return true;
    }
    case R.id.menu_help_item:
    {
      Intent helpIntent = HelpView.CreateHelpIntent(this, getString(R.string.help_url), null);
      startActivity(helpIntent);
      return true;
    }
    case R.id.menu_about_item:
    {
      Intent aboutIntent = new Intent(this, About.class);
      startActivity(aboutIntent);
      return true;
    }
    case R.id.menu_settings_item:
    {
      Intent preferences = new Intent(this, Preferences.class);
      startActivity(preferences);
      return true;
    }
    case R.id.menu_debug_item:
    {
      Intent debug = new Intent(this, DebugActivity.class);
      startActivity(debug);
      return true;
    }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Does all the necessary processing so that back press does smooth transition on InputOverlay with keyboard
   */
  public void backPressed() {
    // The keyboard is hidden before the overlay is removed, while the focused view still has a
    // window token.
    hideKeyboard();
    showInputOverlay(false);
    if(mNearbyBusinesses != null && mNearbyBusinesses.isAdded()) {
      mNearbyBusinesses.clearEditAction(true);
    }
  }

  public boolean isOverlayShowing() {
    return mOverlayShowing;
  }

  public boolean isNearbyLocationEditEnabled() {
    // False when the categories fragment is missing or not attached; otherwise the answer comes
    // from its edit mode.
    return (mNearbyBusinesses != null && mNearbyBusinesses.isAdded()) ? mNearbyBusinesses.isInEditMode() : false;
  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Nothing happens when no view has focus or the window token is null.
      final View view = getCurrentFocus();
      if (view != null) {
        IBinder binder = view.getApplicationWindowToken();
        if (binder != null) {
          imm.hideSoftInputFromWindow(binder, 0);
        }
      }
    }
  }
}
