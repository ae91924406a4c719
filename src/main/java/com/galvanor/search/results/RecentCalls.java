/*
 * Shows the recent calls held by RecentResultsStore as a search-results screen, and draws each row
 * according to the current license status. On creation it loads the store's pair of parallel
 * lists, listings and their timestamp strings, into fields. It then starts an asynchronous license
 * check whose callbacks post back through a Handler to refresh the header, background text and
 * view. A broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads the
 * same fields whenever the store announces an update. The adapter reads those fields on every
 * call, so each reload must replace the listings and timestamps together.
 */
package com.galvanor.search.results;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.R;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.view.RecentCallsItemView;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.widget.SimpleDialog;
import com.galvanor.service.LicenseUtil;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.LicenseResult;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Result;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;

import java.util.ArrayList;

public class RecentCalls extends SearchResultsBase {
    private static final String TAG = "RecentCalls";
    /**
     * Action string of the broadcast that triggers a reload; the receiver's IntentFilter holds
     * only this action.
     */
    private static final String UPDATE_RECENT_CALLS_DB_DETECTED = "com.galvanor.search.results.RECENT_CALLS";

    private View mListHeader;

    private Handler mHandler;
    private SearchConfig mSearchConfig;

    private ListAdapter mListAdapter;
    private LicenseUtil mLicenseUtil;
    private LicenseResult mLicenseResult;
    /**
     * Thirty days in seconds: 30 × 86400.
     */
    private static final long THIRTY_DAY_SUBSCRIPTION = 2592000;
    /**
     * Seconds in one day (24 × 3600). updateSubscriptionHeader divides a remaining-seconds
     * difference by it.
     */
    private static final long ONE_DAY_SUBSCRIPTION = 86400;
    /**
     * Listings and timestamps are two parallel lists taken from the same store pair and indexed by
     * the same adapter position. mStoreResults keeps the pair itself so updateBackgroundText can
     * test it for emptiness.
     */
    private ArrayList<ListingBase> mRecentCalls;
    private ArrayList<String> mRecentCallsTimeStamps;
    private Pair<ArrayList<ListingBase>, ArrayList<String>> mStoreResults;
    private RecentCallsDBUpdateListener mDBUpdateListener;

    public static Intent CreateRecentCallsIntent(Context context) {
        return new Intent(context, RecentCalls.class);
    }

    /**
     * Reloads the recent calls from the store when the update broadcast arrives. As an inner class
     * it writes the activity's fields directly. A receiver registered without a Handler runs
     * onReceive on the main thread, so the adapter sees the new lists on its next refresh.
     */
    public class RecentCallsDBUpdateListener extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            WPLog.d(TAG, "Receive a broadcast for recent calls db updated");

            mStoreResults = RecentResultsStore.getInstance(getApplicationContext()).getRecentCalls();
            mRecentCalls = mStoreResults.first;
            mRecentCallsTimeStamps = mStoreResults.second;
            updateBackgroundText();
            updateView(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        LibPreferenceUtil prefs = LibPreferenceUtil.getInstance(getApplicationContext());
        // Records the last viewing time in epoch milliseconds each time the screen comes to the
        // foreground, not only when it is created.
        prefs.setLastRecentCallsView(System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UsageMonitor.registerUsage(getApplicationContext(), "pv_ch");

        mHandler = new Handler();
        setTitle(getResources().getString(R.string.recent_calls));

        // The store returns listings and timestamp strings as a Pair, and both halves are copied
        // into fields in one step.
        mStoreResults = RecentResultsStore.getInstance(getApplicationContext()).getRecentCalls();
        mRecentCalls = mStoreResults.first;
        mRecentCallsTimeStamps = mStoreResults.second;

        WPLog.d(TAG, mRecentCalls.size() + " calls in history");
        // This total counts every stored call, while the adapter's count is capped in
        // getNumberOfAvailableSearchResults.
        setTotalNumberOfSearchResults(mRecentCalls.size());

        for (ListingBase item : mRecentCalls) {
            WPLog.d(TAG, "Name:" + item.displayName);
        }

        mSearchConfig = AppConfigUtil.getSearchConfig(getApplicationContext());
        mLicenseUtil = new LicenseUtil(mSearchConfig);

        // The license check needs mLicenseUtil, so it must come after the line above. It opens a
        // wait dialog that each of its callbacks dismisses.
        checkSubscription();

        final IntentFilter broadcastFilter =
                new IntentFilter(UPDATE_RECENT_CALLS_DB_DETECTED);
        mDBUpdateListener = new RecentCallsDBUpdateListener();

        // Paired with unregisterReceiver in onDestroy, so updates are received for the activity's
        // whole lifetime, including while it is in the background.
        registerReceiver(mDBUpdateListener, broadcastFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mDBUpdateListener);
    }

    /**
     * Request code checked in onActivityResult; a cancelled result for it removes the subscription
     * header.
     */
    protected static final int PURCHASE_REQUEST = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled purchase request removes the header. Any other code or result gets the
        // superclass handling alone.
        if (requestCode == PURCHASE_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            removeSubscriptionHeaderHandler();
        }
    }

    /**
     * Offers at most one reminder dialog, based on the license result. With no result yet, nothing
     * is shown. Each dialog is tied to its own key string, and
     * SimpleDialog.shouldShowDialogForType decides per key whether it appears.
     */
    private void showReminderDialogIfNeeded() {

        if (mLicenseResult != null) {

            // License type 1 is the trial license
            if (mLicenseResult.license != null
                    && mLicenseResult.license.getLicenseType() == 1
                    && !mLicenseResult.isExpired) {

                if (SimpleDialog.shouldShowDialogForType(this, "trial_welcome_message_shown")) {
                    SimpleDialog dlg = new SimpleDialog(this, "trial_welcome_message_shown");

                    dlg.setResourceStrings(R.string.trial_welcome_dialog_title,
                            R.string.trial_welcome_dialog_text,
                            R.string.trial_welcome_dialog_dismiss);

                    dlg.show();
                }
            } else if (mLicenseResult.isExpired) {
                // An expired trial also reaches this branch: with type 1 and isExpired true, the
                // first test fails on !isExpired, so the expired dialog is the one offered.
                if (SimpleDialog.shouldShowDialogForType(this, "trial_expired_message_shown")) {

                    SimpleDialog dlg = new SimpleDialog(this, "trial_expired_message_shown");

                    dlg.setResourceStrings(R.string.trial_expired_dialog_title,
                            R.string.recent_calls_upsell,
                            R.string.trial_expired_dialog_dismiss);

                    dlg.show();
                }
            }

        }
    }

    /**
     * Fetches the license status asynchronously. mLicenseResult is cleared first so that anything
     * running before a callback sees null, which updateSubscriptionHeaderHandler treats as unknown
     * status. All three callbacks post the UI refresh and dismiss the wait dialog, so the dialog
     * closes on success, refinement or failure alike.
     */
    private void checkSubscription() {
        showWaitDialog();

        mLicenseResult = null; // set to null to indicate we don't know what it is yet

        SearchListener<LicenseResult> checkSubscriptionListener = new SearchListener<LicenseResult>() {

            @Override
            public void searchSucceeded(ArrayList<LicenseResult> results) {
                WPLog.d(TAG, "checkSubscription.searchSucceeded()");

                // Only the first element of the result list is kept.
                mLicenseResult = results.get(0);

                updateSubscriptionHeaderHandler();
                cancelWaitDialog();
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType) {
                WPLog.d(TAG, "checkSubscription.searchRequiresRefinement()");

                // No license result is stored on this path, so the posted refresh takes its null
                // branch and skips the header and the dialogs.
                updateSubscriptionHeaderHandler();
                cancelWaitDialog();
            }

            @Override
            public void searchFailed(int wpErrorCode, Exception coreError) {
                WPLog.d(TAG, "checkSubscription.searchFailed()");
                WPLog.d(TAG, Integer.toString(wpErrorCode));
                WPLog.d(TAG, coreError.toString());

                // Failure also leaves mLicenseResult null, giving the same refresh as the
                // refinement path.
                updateSubscriptionHeaderHandler();
                cancelWaitDialog();
            }
        };

        mLicenseUtil.getLicenseStatus(checkSubscriptionListener);
    }

    /**
     * Runs only from the Handler's non-null branch, since it reads mLicenseResult without a check.
     * Days remaining are rounded up: a difference of 90000 s gives 90000 / 86400 ≈ 1.04, which
     * ceil turns into 2.
     */
    private void updateSubscriptionHeader() {
        // Dividing the millisecond clock by 1000 puts the current time in seconds, the unit
        // expirationDate is compared in.
        long diff = mLicenseResult.expirationDate - (System.currentTimeMillis() / 1000);

        int daysRemaining = (int) Math.ceil(((double) diff / ((double) ONE_DAY_SUBSCRIPTION)));

        updateBackgroundText();
        updateView(true);
    }

    @Override
    protected void updateView(boolean initialSearch) {
        super.updateView(initialSearch);

        // After the base class lays out the results, the map and its close control are hidden and
        // the embedded upsell is shown.
        findViewById(R.id.results_map_close).setVisibility(View.GONE);
        findViewById(R.id.resultsMap).setVisibility(View.GONE);
        findViewById(R.id.embedded_upsell).setVisibility(View.VISIBLE);
    }

    /**
     * Called through removeSubscriptionHeaderHandler, so the header removal and view refresh run
     * on the Handler's thread.
     */
    private void removeSubscriptionHeader() {
        getListView().removeHeaderView(mListHeader);
        updateBackgroundText();
        updateView(false);
    }

    @Override
    public ListingBase getListingAt(int index) {
        // Reads from the list view's adapter rather than mRecentCalls, so index is a position in
        // that adapter.
        ListAdapter adapter = getListView().getAdapter();
        return (Listing) adapter.getItem(index);
    }

    @Override
    public boolean isListingPremium(ListingBase listingBase) {
        return false;
    }

    @Override
    public ListAdapter getListAdapter() {
        // Created lazily and then reused, so every caller shares one adapter over the same fields.
        if (mListAdapter == null) {
            mListAdapter = new RecentCallsAdapter();
        }

        return mListAdapter;
    }

    @Override
    public void getData(final int offset) {
    }

    @Override
    public int getNumberOfAvailableSearchResults() {
        // Caps the count at the user's preferred maximum: with 25 stored calls and a limit of 10,
        // the list shows 10. Before any data is loaded the count is 0.
        int availableResults = 0;
        if (mRecentCalls != null) {
            availableResults = Math.min(
                    mRecentCalls.size(),
                    AppPreferenceUtil.getInstance(getApplicationContext()).getMaxRecentCallsToDisplay());
        }

        return availableResults;
    }

    @Override
    public void headerSearchClicked() {
        // Search mode 2 opens the search input in reverse phone mode
        Intent searchIntent = GalvanorSearchActivity.
                getSearchInputIntent(this, 2, null, null);

        // Reuses a GalvanorSearchActivity already in the task and closes the activities above
        // it.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(searchIntent);
    }

    @Override
    public void cancelRequest() {

    }

    @Override
    public void launchDetailsForListing(ListingBase listingBase, int position) {
        // Opens the person details screen in reverse-phone mode for the tapped call. The cast
        // requires the stored entry to be a Listing.
        Intent intent = PersonListingDetails.CreateAddToContactsPickerIntent(
                getApplicationContext(),
                SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE,
                (Listing) listingBase);
        startActivity(intent);
    }

    /**
     * Posts to the Handler created in onCreate, which is bound to the main looper, so the UI work
     * runs there whichever thread the license callback used. A null result comes from a failed or
     * refinement-needing check, and then only the background text and view are refreshed.
     */
    private void updateSubscriptionHeaderHandler() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLicenseResult != null) {
                    updateSubscriptionHeader();
                    showReminderDialogIfNeeded();
                } else {
                    updateBackgroundText();
                    updateView(true);
                }
            }

        });
    }


    private void removeSubscriptionHeaderHandler() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeSubscriptionHeader();
            }

        });
    }

    /**
     * Empties the store's incoming calls and then reloads the pair from the store rather than
     * clearing the local lists, so the fields match whatever the store still holds.
     */
    private void clearAll() {
        RecentResultsStore.getInstance(getApplicationContext()).clearIncomingCalls();
        mStoreResults = RecentResultsStore.getInstance(getApplicationContext()).getRecentCalls();
        mRecentCalls = mStoreResults.first;
        mRecentCallsTimeStamps = mStoreResults.second;

        updateBackgroundText();
        updateView(false);
    }

    private void updateBackgroundText() {
        // Shows the no-calls message only when the store's list is empty. A null pair or a
        // non-empty list leaves the view as it is.
        if (mStoreResults != null && mStoreResults.first.size() == 0) {
            showResults(getString(R.string.no_recent_calls));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.whitepagessearch_menu, menu);

        if (menu == null) {
            return true;
        }

        MenuItem home = menu.findItem(R.id.menu_home_item);
        home.setVisible(true);

        MenuItem recentresults = menu.findItem(R.id.menu_recent_results_item);
        recentresults.setVisible(true);

        MenuItem help = menu.findItem(R.id.menu_help_item);
        help.setVisible(true);

        MenuItem about = menu.findItem(R.id.menu_about_item);
        about.setVisible(true);

        MenuItem settings = menu.findItem(R.id.menu_settings_item);
        settings.setVisible(true);

        boolean accountSupportEnabled = getApplicationContext()
                .getResources()
                .getBoolean(R.bool.account_login_support);

        // Whether the account item appears is decided by a boolean resource, so builds can differ
        // without code changes.
        if (accountSupportEnabled) {
            MenuItem account = menu.findItem(R.id.menu_my_account_item);
            account.setVisible(true);
        }

        // Clear is offered only when there are calls to clear.
        if (mRecentCalls != null && !mRecentCalls.isEmpty()) {
            MenuItem clearall = menu.findItem(R.id.menu_clear_item);
            clearall.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_my_account_item: {
                Intent account = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
                startActivity(account);
            }
            break;
            case R.id.menu_home_item: {
                Intent intent = new Intent(this, GalvanorSearchActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.menu_recent_results_item: {
                Intent intent = RecentResults.CreateRecentResultsIntent(getApplicationContext());
                startActivity(intent);
            }
            break;
            case R.id.menu_clear_item: {
                // The menu item is hidden right after clearing, without rebuilding the menu.
                clearAll();
                item.setVisible(false);
            }
            break;
            case R.id.menu_help_item: {
                Intent help = HelpView.CreateHelpIntent(
                        this,
                        getString(R.string.help_url),
                        null);
                startActivity(help);
            }
            break;
            case R.id.menu_about_item:
                Intent about = new Intent(this, About.class);
                startActivity(about);
                break;
            case R.id.menu_settings_item:
                Intent preferences = new Intent(this, Preferences.class);
                startActivity(preferences);
                break;
            default:
                // Unknown items go to the superclass, and its return value is what this method
                // reports.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public String getGaScreenName() {
        return "recent.calls";
    }

    /**
     * Adapter over mRecentCalls and mRecentCallsTimeStamps, read on each call so reloads from the
     * receiver or from clearAll show up on the next refresh. The count comes from
     * getNumberOfAvailableSearchResults, which keeps positions within the capped range of both
     * lists.
     */
    private class RecentCallsAdapter extends BaseAdapter {
        public int getCount() {
            return getNumberOfAvailableSearchResults();
        }

        public Object getItem(int position) {
            return (mRecentCalls != null) ? mRecentCalls.get(position) : null;
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RecentCallsItemView view;
            // With a single view type, any recycled view handed back is a RecentCallsItemView, so
            // the cast holds. Otherwise a new row is inflated without attaching it to the parent.
            if (convertView == null) {
                view = (RecentCallsItemView) getLayoutInflater()
                        .inflate(R.layout.recent_calls_item, parent, false);
            } else {
                view = (RecentCallsItemView) convertView;
            }

            // Passes the timestamp at the same position, plus the license's expired flag. This
            // needs mLicenseResult to be set, which only a successful license check does.
            view.setListing((Listing) getItem(position),
                    mRecentCallsTimeStamps.get(position),
                    mLicenseResult.isExpired);

            return view;
        }
    }
}
