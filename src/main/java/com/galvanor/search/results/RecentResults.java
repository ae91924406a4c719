/*
 * Shows the saved history of earlier people and business results as a list screen built on the
 * shared search-results base class, reading entries from the RecentResultsStore singleton instead
 * of running a network search. Each entry is a pair of a result-type string and a listing; the
 * activity keeps that list in mRecentResults and an inner adapter reads it, capping the visible
 * count with a preference limit. A long press opens a remove dialog, and the confirm path, the
 * clear-all menu item and the reverse-phone re-run each change the store, then reload
 * mRecentResults before refreshing the header, count and list. Tapping a person entry opens a
 * details screen chosen by the stored type string, or starts a fresh reverse phone search for an
 * unidentified number when subscriptions are enabled.
 */
package com.galvanor.search.results;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.galvanor.NativeIntegration;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.analytics.AnalyticsTracking;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.details.BusinessListingDetails;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.view.BusinessSearchItemView;
import com.galvanor.search.results.view.BusinessSearchResultItemViewHelper;
import com.galvanor.search.results.view.PeopleSearchItemView;
import com.galvanor.search.results.view.PeopleSearchResultItemViewHelper;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

/**
 * This activity class is responsible for displaying recent search results. It uses some methods
 * from a SearchResultsBase class.
 */
public class RecentResults extends SearchResultsBase {
    /**
     * Values returned by getItemViewType; the list recycles rows per type index, so each value
     * must stay in the range 0 to VIEW_TYPE_COUNT - 1.
     */
    private static final int VIEW_TYPE_PEOPLE_LISTING = 0;
    private static final int VIEW_TYPE_BUSINESS_LISTING = 1;
    /**
     * Must equal the number of distinct values getItemViewType can return, which is two here.
     */
    private static final int VIEW_TYPE_COUNT = 2;
    private static final String TAG = "RecentResults";

    /**
     * Created on first use in getListAdapter, so one adapter serves the activity for its whole
     * life.
     */
    private ListAdapter mListAdapter = null;
    /**
     * In each pair, first holds the RecentResultsType name as a string (compared via toString in
     * launchDetailsForListing) and second holds the listing; reassigned from the store after every
     * delete or clear so the adapter reads the current list.
     */
    private ArrayList<Pair<String, ListingBase>> mRecentResults;

    /**
     * Returns an Intent for launching this activity
     *
     * @param context The Context where the Intent will be used
     * @return The Intent used to launch this activity
     */
    public static Intent CreateRecentResultsIntent(final Context context) {
        return new Intent(context, RecentResults.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        GalvanorUtil.getAnalytics().trackScreenView(getGaScreenName());
    }

    /**
     * Initialize the activity view
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Loaded before super.onCreate so the history list is already in place if the base setup
        // asks for the adapter or the result count.
        mRecentResults = RecentResultsStore.getInstance(getApplicationContext()).getRecentResults();

        super.onCreate(savedInstanceState);
        UsageMonitor.registerUsage(getApplicationContext(), "pv_rr");
        setTitle(getString(R.string.history));

        WPLog.d(TAG, mRecentResults.size() + " results in history");
        // The header uses the full stored size while the list count is capped by the preference,
        // so with 30 stored and a maximum of 20 the header reports 30 and 20 rows are shown.
        setResultsHeader(String.format(getResources().getString(R.string.search_results_header_format_for_history), mRecentResults.size()));

        // If there are no results then update empty text view accordingly
        if (mRecentResults != null) {
            if (mRecentResults.size() == 0) {
                showResults(getString(R.string.no_results));
            }
        }

        // Passes the capped count, the same value the adapter returns from getCount.
        setTotalNumberOfSearchResults(getNumberOfAvailableSearchResults());
        updateView(true);
        // Returning true consumes the long press so it is not also treated as a normal item click.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                // Look up the ListingBase object at the desired location
                final ListingBase item = getListingAt(position);
                String displayName;
                // Any row that is not a people view is cast to a business view, matching the two
                // row types the adapter builds.
                if (view instanceof PeopleSearchItemView) {
                    displayName = ((PeopleSearchItemView) view).getListingName().toString();
                } else {
                    displayName = ((BusinessSearchItemView) view).getListingName().toString();
                }

                presentDeleteResultDialog(item, displayName);

                return true;
            }
        });
    }

    /**
     * Shows a dialog asking whether the given item should be removed from the history
     */
    protected void presentDeleteResultDialog(final ListingBase item, final String dialogTitle) {
        // A plain Dialog without a title bar; the confirm and cancel buttons are looked up in its
        // custom layout.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.history_item_remove_dialog);

        View confirm = dialog.findViewById(R.id.history_remove_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GalvanorUtil.getAnalytics().trackEvent("history", "remove");
                // The dialog is closed before the store changes; the list is then re-read from the
                // store so the adapter and counts reflect the removal.
                dialog.cancel();
                RecentResultsStore.getInstance(getApplicationContext()).deleteRecentResult(item);
                mRecentResults = (RecentResultsStore.getInstance(getApplicationContext()).getRecentResults());
                setTotalNumberOfSearchResults(getNumberOfAvailableSearchResults());
                // When the last entry is removed, clearAll also logs a clear_all event and resets
                // the list, and the empty message is shown instead of a header update.
                if (getNumberOfAvailableSearchResults() <= 0) {
                    clearAll();
                    showResults(getString(R.string.no_results));
                } else {
                    //update count
                    setResultsHeader(String.format(getResources().getString(R.string.search_results_header_format_for_history), mRecentResults.size()));
                    updateView(true);
                }
            }
        });
        View cancel = dialog.findViewById(R.id.history_remove_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GalvanorUtil.getAnalytics().trackEvent("history", "cancel");
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void registerPageView() {
        UsageMonitor.registerUsage(getApplicationContext(), "rr_mr");
    }

    @Override
    protected String getListSiteId() {
        // The same value serves both list and map, since history has a single site id.
        return "44443";
    }

    @Override
    protected String getMapSiteId() {
        return "44443";
    }

    @Override
    public ListingBase getListingAt(final int index) {
        ListAdapter adapter = getListAdapter();
        // getItem returns the stored pair, so the listing is its second element.
        Pair<String, ListingBase> pairObject = (Pair<String, ListingBase>) adapter.getItem(index);
        return pairObject.second;
    }

    @Override
    public boolean isListingPremium(final ListingBase listing) {
        // Only business listings carry a premium flag; every other listing counts as not premium.
        return listing instanceof BusinessListing ? ((BusinessListing) listing).isPremium : false;
    }

    @Override
    public ListAdapter getListAdapter() {
        if (mListAdapter == null) {
            // Built lazily; the adapter reads mRecentResults directly, so reassigning that field
            // is enough for later refreshes.
            mListAdapter = new RecentResultsAdapter();
        }
        return mListAdapter;
    }


    /**
     * No paging here: the whole history is loaded from the store in onCreate.
     */
    @Override
    public void getData(final int page) {
        //there is no real "page" data - everything's already loaded
    }


    @Override
    public int getNumberOfAvailableSearchResults() {
        // The result is the smaller of the stored size and the preference maximum, for example 5
        // stored with a maximum of 20 gives 5; a null list gives 0.
        int numberOfAvailableSearchResults = 0;
        if (mRecentResults != null) {
            numberOfAvailableSearchResults = Math.min(mRecentResults.size(),
                    AppPreferenceUtil.getInstance(getApplicationContext()).getMaxRecentResultsToDisplay());
        }
        return numberOfAvailableSearchResults;
    }

    @Override
    public void headerSearchClicked() {
        Intent searchIntent = GalvanorSearchActivity.getSearchInputIntent(this, 1, null, null);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing search screen in the task and closes the
        // activities above it.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(searchIntent);
    }

    @Override
    public void cancelRequest() {
        // Do nothing.
    }


    @Override
    public void launchDetailsForListing(final ListingBase listingElement, final int elementPosition) {

        Intent intent;
        if (listingElement instanceof Listing) {
            // elementPosition indexes mRecentResults directly, so it must be the list position of
            // the listing passed in.
            String resultType = mRecentResults.get(elementPosition).first;
            // Defaults to the people-search details type; the stored type string may switch it to
            // reverse phone or reverse address.
            SearchResultDetailsBase.DetailsListingType detailsResultType = SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH;
            if (resultType.equals(RecentResultsStore.RecentResultsType.ReversePhone.toString())) {
                detailsResultType = SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE;
                Listing revPhoneListing = (Listing) listingElement;
                // An unidentified reverse-phone entry is searched again instead of being opened,
                // but only with subscriptions enabled and when its provider is not the
                // noPremiumData marker.
                if (AppUtil.isSubscriptionEnabled(getApplicationContext()) &&
                        revPhoneListing.isUnidentified() &&
                        !revPhoneListing.provider.equals("noPremiumData")) {
                    //We will do another reverse phone for this number and launch the appropriate view
                    performReversePhone(revPhoneListing);
                    // Returns early so no details screen opens alongside the new search.
                    return;
                }
            }
            if (resultType.equals(RecentResultsStore.RecentResultsType.ReverseAddress.toString())) {
                detailsResultType = SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_ADDRESS;
            }

            intent = PersonListingDetails.CreatePersonListingDetailsIntent(getApplicationContext(), detailsResultType, (Listing) listingElement, true);
        } else {
            // Any listing that is not a Listing is treated as a business listing.
            intent = BusinessListingDetails.CreateBusinessListingDetailsIntent(getApplicationContext(),
                    SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_BUSINESS_SEARCH, (BusinessListing) listingElement, true);

        }
        startActivity(intent);
    }

    private void performReversePhone(final Listing revPhoneListing) {
        try {
            // The old entry is removed before the new search starts, so the fresh lookup can take
            // its place in the history.
            RecentResultsStore.getInstance(getApplicationContext()).deleteRecentResult(revPhoneListing);
            mRecentResults = (RecentResultsStore.getInstance(getApplicationContext()).getRecentResults());
            setTotalNumberOfSearchResults(getNumberOfAvailableSearchResults());
            setResultsHeader(String.format(getResources().getString(R.string.search_results_header_format_for_history), mRecentResults.size()));
            // When the removed entry was the last one, the empty message is shown before the list
            // is redrawn.
            if (mRecentResults.size() == 0) {
                showResults(getString(R.string.no_results));
            }
            updateView(true);
            // Searches by the first phone number of the listing; the factory can throw
            // InputValidationException, which the catch below only prints, leaving the entry
            // already deleted.
            Intent revPhoneSearchIntent = ReversePhoneSearchResults.CreateReversePhoneSearchResultsIntent(getApplicationContext(), revPhoneListing.phones[0].number);
            startActivity(revPhoneSearchIntent);

        } catch (InputValidationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the store, reloads the now empty list into mRecentResults and redraws the list.
     */
    private void clearAll() {
        // Reset UI data objects and clear UI
        GalvanorUtil.getAnalytics().trackEvent("history", "clear_all");
        RecentResultsStore.getInstance(getApplicationContext()).clearRecentResults();
        mRecentResults = (RecentResultsStore.getInstance(getApplicationContext()).getRecentResults());
        updateView(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.whitepagessearch_menu, menu);
        // Items are shown only when their conditions hold: the account item needs the
        // account_login_support resource, recent calls needs the device check plus the preference,
        // and clear only appears while history has entries.
        if (menu != null) {
            MenuItem homeitem = menu.findItem(R.id.menu_home_item);
            homeitem.setVisible(true);
            MenuItem helpitem = menu.findItem(R.id.menu_help_item);
            helpitem.setVisible(true);
            MenuItem aboutitem = menu.findItem(R.id.menu_about_item);
            aboutitem.setVisible(true);
            MenuItem settingsitem = menu.findItem(R.id.menu_settings_item);
            settingsitem.setVisible(true);

            if (getApplicationContext()
                    .getResources()
                    .getBoolean(R.bool.account_login_support)) {
                MenuItem accountitem = menu.findItem(R.id.menu_my_account_item);
                accountitem.setVisible(true);
            }

            if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()) &&
                    AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled()) {
                MenuItem recentcallsitem = menu.findItem(R.id.menu_recent_calls_item);
                recentcallsitem.setVisible(true);
            }
            if (!mRecentResults.isEmpty()) {
                MenuItem clearallitem = menu.findItem(R.id.menu_clear_item);
                clearallitem.setVisible(true);
            }
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every case handled here reports true; only unknown items are passed to the base class.
        boolean handled = true;

        AnalyticsTracking.trackMenuItemSelected(item, getGaScreenName());

        switch (item.getItemId()) {
            case R.id.menu_my_account_item: {
                Intent intent = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
                startActivity(intent);
                break;
            }
            case R.id.menu_home_item: {
                Intent intent = new Intent(this, GalvanorSearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_recent_calls_item: {
                Intent intent = RecentCalls.CreateRecentCallsIntent(getApplicationContext());
                startActivity(intent);
                break;
            }
            case R.id.menu_clear_item: {
                // After clearing, the empty message replaces the list and the clear item is
                // hidden, since there is nothing left to remove.
                clearAll();

                // Reset empty text view
                showResults(getString(R.string.no_results));

                // Hide click-to-clear menu option
                item.setVisible(false);
                break;
            }
            case R.id.menu_help_item: {
                Intent intent = HelpView.CreateHelpIntent(this, getString(R.string.help_url), null);
                startActivity(intent);
                break;
            }
            case R.id.menu_about_item: {
                Intent intent = new Intent(this, About.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_settings_item: {
                Intent intent = new Intent(this, Preferences.class);
                startActivity(intent);
                break;
            }
            default:
                // Items not matched above are left to the base class, whose result is returned as
                // is.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public String getGaScreenName() {
        return "history.serp";
    }

    /**
     * Adapter for recent results
     */
    private class RecentResultsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Uses the capped count, so positions past the preference maximum are never drawn even
            // when more entries are stored.
            return getNumberOfAvailableSearchResults();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the whole pair; callers read the listing from its second element.
            return mRecentResults != null ? mRecentResults.get(position) : null;
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports the same id of 0.
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            // Reset the premium listing count when the list is drawn from the top
            if (position == 0) {
                mPremiumListingCount = 0;
            }

            ListingBase listingElement = (ListingBase) ((Pair<String, ListingBase>) getItem(position)).second;

            View view = convertView;
            if (listingElement instanceof Listing) {
                // A recycled business row cannot be reused for a person, so it is dropped and the
                // people helper builds a new view.
                if (view instanceof BusinessSearchItemView) {
                    view = null;
                }

                view = new PeopleSearchResultItemViewHelper(getApplicationContext(), mPremiumListingCount,
                        listingElement, 0, this).getView(position, view, parent);
            } else {
                // The business branch passes convertView through unchanged to its helper.
                view = new BusinessSearchResultItemViewHelper(getApplicationContext(), mPremiumListingCount,
                        listingElement, 0, this, null).getView(position, view, parent);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(final int position) {
            ListingBase listing = (ListingBase) ((Pair<String, ListingBase>) getItem(position)).second;

            // People listings map to type 0 and everything else to type 1, matching the two views
            // built in getView.
            return listing instanceof Listing ? VIEW_TYPE_PEOPLE_LISTING : VIEW_TYPE_BUSINESS_LISTING;
        }
    }
}
