/*
 * Runs a people search from a name and optional location carried in an Intent, pages the results
 * in through PeopleSearch callbacks and shows them as a list of grouped rows. onCreate builds the
 * search, and parseIncomingData either resolves the name and calls getData or sends the user back
 * to the search input screen. searchSucceeded and searchFailed post their work to the activity's
 * handler, where copyResults merges listings into mListings and appends new keys to mListingKeys,
 * which the inner adapter indexes by row position. Drawing the last row can request the next page.
 * Tapping a row opens a person's details, or an intermediate list when the row groups several
 * listings.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.activity.LocationPicker;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.view.GroupedPeopleSearchResultItemViewHelper;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity for showing a list of people search results
 */
public class PeopleSearchResults extends SearchResultsBase implements SearchListener<SearchResult> {
    private static final String TAG = "PeopleSearchResults";
    protected SearchConfig mSearchConfig;
    protected PeopleSearch mSearch;
    protected String mSearchWhere;
    protected String mSearchName;
    protected Double mSearchLatitude;
    protected Double mSearchLongitude;
    private ListAdapter mListAdapter;
    /**
     * Groups keyed by a "lat,long" string when grouping is on and the listing has geoData,
     * otherwise by uid; rows are read from here through mListingKeys.
     */
    protected HashMap<String, GroupedPeopleListing> mListings;
    protected HashSet<String> mListingsNameSet;
    /**
     * Keys in the order their group was first created; a row position is an index into this list.
     */
    protected ArrayList<String> mListingKeys;
    /**
     * When true, listings with the same formatted coordinates collapse into one row; the row view
     * helper receives the inverse of this flag.
     */
    protected boolean groupListings;
    /**
     * Counts individual listings received over all pages, not rows, so with grouping it can exceed
     * the adapter's count; paging compares it with the reported total.
     */
    protected int totalIndividualListingsCount;
    /**
     * Page last requested; 1 means the first page, which also controls the wait dialog and whether
     * the total is recorded.
     */
    protected int mDataPage;

    /**
     * Rejects a null or empty name and any name shorter than two characters, e.g. "A" fails and
     * "Al" passes; the location is passed through unchecked and may be null.
     */
    public static Intent CreatePeopleSearchResultsIntent(Context context, String name, String where) throws InputValidationException {
        if (TextUtils.isEmpty(name)) {
            throw new InputValidationException(R.string.error_msg_invalid_person_name, "name was null or empty");
        } else if (name.length() < 2) {
            throw new InputValidationException(R.string.error_msg_2_or_more_characters, "name was less than 2 characters");
        }
        Intent intent = new Intent(context, PeopleSearchResults.class);
        intent.putExtra("com.galvanor.ui.intent.NAME_KEY", name);
        intent.putExtra("com.galvanor.ui.intent.WHERE_KEY", where);
        return intent;
    }

    public PeopleSearchResults() {
        super();
        enableDetailsLauncher = true;
        groupListings = true;
        enableSearchAgain = false;
    }

    /**
     * Runs only the base onCreate, so no usage is registered, mSearch stays null and no search is
     * issued.
     */
    public void onCreateNoCheck(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsageMonitor.registerUsage(getApplicationContext(), "sv_ps");
        totalIndividualListingsCount = 0;
        Intent incomingIntent = getIntent();

        mSearchConfig = AppConfigUtil.getSearchConfig(getApplicationContext());

        mSearch = new PeopleSearch(mSearchConfig);
        // Set before parsing so the first getData call shows the wait dialog and the first result
        // sets the total.
        mDataPage = 1;
        parseIncomingData(incomingIntent);
    }

    protected void parseIncomingData(Intent incomingIntent) {
        mSearchWhere = incomingIntent.getStringExtra("com.galvanor.ui.intent.WHERE_KEY");

        // Prepare to issue the initial search
        mSearchName = incomingIntent.getStringExtra("com.galvanor.ui.intent.NAME_KEY");
        // With no full name, the name is built from separate first and last name extras, and a
        // last name is required.
        if (TextUtils.isEmpty(mSearchName)) {
            String firstName = getIntent().getStringExtra("com.galvanor.ui.intent.FIRST_NAME_KEY");
            String lastName = getIntent().getStringExtra("com.galvanor.ui.intent.LAST_NAME_KEY");
            if (TextUtils.isEmpty(lastName)) {
                // This search page does not allow empty last names. Launch the search input screen
                // instead and finish this activity.
                AppUtil.startSearchInputActivity(this, 0, firstName, mSearchWhere, false);
                finish();
                return;
            } else if (!TextUtils.isEmpty(firstName)) {
                // e.g. "Ann" and "Lee" give "Ann Lee"; with only "Lee" the name is just "Lee".
                mSearchName = firstName + " " + lastName;
            } else {
                mSearchName = lastName;
            }
        }
        // Only an intent carrying an action is held to a non-empty location; an intent with no
        // action searches even when the location is empty.
        if (!TextUtils.isEmpty(incomingIntent.getAction()) && TextUtils.isEmpty(mSearchWhere)) {
            // Opened with an action but without a location. Show search input screen to let the user
            // finish typing the location value. Don't allow blank locations.
            AppUtil.startSearchInputActivity(this, 0, mSearchName, mSearchWhere, false);
            finish();
        } else {
            getData(mDataPage);
        }
    }

    @Override
    protected void buildSubViews() {
        super.buildSubViews();

        setTitle(getResources().getString(R.string.hint_people_search));
    }

    @Override
    public GroupedPeopleListing getListingAt(int index) {
        ListAdapter adapter = getListAdapter();
        // Goes through the public getItem, which never triggers paging, unlike the row drawing
        // path.
        return (GroupedPeopleListing) adapter.getItem(index);
    }

    @Override
    public boolean isListingPremium(ListingBase listing) {
        return false;
    }

    @Override
    public ListAdapter getListAdapter() {
        // Created lazily once, so every caller, including copyResults' notify, works with the same
        // adapter.
        if (mListAdapter == null) {
            mListAdapter = new PeopleSearchResultsAdapter();
        }

        return mListAdapter;
    }

    @Override
    public void getData(int page) {
        // Calls made while a request is in flight are dropped, so repeated paging triggers from
        // the list do not stack requests.
        if (!mSearch.requestActive()) {
            // Later pages load while the list stays visible, so only the first page shows a wait
            // dialog.
            if (page == 1) {
                showWaitDialog();
            }
            mSearch.peopleSearch(this, mSearchName, mSearchWhere, page);
        }
    }

    @Override
    public void launchDetailsForListing(ListingBase listing, int position) {
        // Need to launch separate activities for cases where we have multiple listings with the same address or lat,long.
        // In such a case, launch an intermediate interactive activity displaying the individual listings.
        GroupedPeopleListing listings = (GroupedPeopleListing) listing;
        if (listings != null) {
            // A one-listing group goes straight to person details; larger groups hand all their
            // listings to the multi-results screen along with the searched name.
            if (!listings.containsMultipleListings()) {
                Listing personListing = listings.getFirstListing();
                UsageMonitor.registerUsage(getApplicationContext(), "pv_fp");
                Intent intent = PersonListingDetails.CreatePersonListingDetailsIntent(getApplicationContext(),
                        getDetailsResultType(),
                        personListing, false,
                        getCustomAdParams(personListing));
                startActivity(intent);

            } else {
                Intent intent = MultiPeopleSearchResults.CreateMultiPeopleSearchResultsIntent(getApplicationContext(),
                        listings.getListings(),
                        getDetailsResultType(),
                        mSearchName);
                startActivity(intent);
            }
        }
    }

    protected SearchResultDetailsBase.DetailsListingType getDetailsResultType() {
        return SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH;
    }

    /**
     * Merges one page into the existing groups; the map and key list are created on the first
     * non-empty page and kept for later pages.
     */
    protected void copyResults(Listing[] listings) {
        if (listings != null && listings.length > 0) {
            // Every listing is counted, even one merged into an existing group.
            totalIndividualListingsCount += listings.length;

            if (mListings == null) {
                mListings = new HashMap<String, GroupedPeopleListing>();
                mListingKeys = new ArrayList<String>(listings.length);
            }

            for (Listing listing : listings) {

                //Default key for person listings is uid
                String listingsKey = listing.uid;

                // %f gives six decimals, e.g. 40.5 and -73.25 become "40.500000,-73.250000";
                // listings whose coordinates match at that precision share a row.
                if (listing.geoData != null && groupListings) {
                    // Use a lat,long pair as the key.
                    listingsKey = String.format("%f,%f", listing.geoData.latitude, listing.geoData.longitude);
                }

                // See if we've already got this set of listings in our map
                GroupedPeopleListing groupedListings = null;
                // With grouping off the lookup is skipped, so each listing gets a new group and a
                // new key.
                if (groupListings) {
                    groupedListings = mListings.get(listingsKey);
                }
                if (groupedListings == null) {
                    groupedListings = new GroupedPeopleListing();

                    // The key is appended only when a group is created, so rows keep the order in
                    // which groups first appeared across pages.
                    mListingKeys.add(listingsKey);
                }

                groupedListings.add(listing);
                mListings.put(listingsKey, groupedListings);
            }
        }

        // The list is refreshed even when the page held no listings.
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getNumberOfAvailableSearchResults() {
        return totalIndividualListingsCount;
    }

    @Override
    public void headerSearchClicked() {
        // Returns to the input screen with the name prefilled and no location; CLEAR_TOP removes
        // activities above an existing instance of the target.
        Intent searchIntent = GalvanorSearchActivity.getSearchInputIntent(this, 0, mSearchName, null);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(searchIntent);
    }

    @Override
    public void cancelRequest() {
        if (mSearch != null) {
            mSearch.cancelCurrentRequest();
        }
    }

    @Override
    protected String getListSiteId() {
        return "39877";
    }

    @Override
    protected String getMapSiteId() {
        return "39878";
    }

    @Override
    protected String getNoResultsSiteId() {
        return "39971";
    }

    @Override
    protected HashMap<String, Object> getCustomAdParams(ListingBase listing) {
        // For the name, "Ann Lee" gives FFN Ann and FLN Lee, "Lee" gives FLN Lee with FFN a space,
        // and "Ann Marie Lee" gives FFN Ann and FLN Marie, dropping the third word.
        HashMap<String, Object> customAdParams = new HashMap<String, Object>(4);

        if (!TextUtils.isEmpty(mSearchName)) {
            String[] nameComponents = mSearchName.trim().split(" ");
            if (nameComponents.length == 1) {
                customAdParams.put("FLN", nameComponents[0]);

                // Since DFP doesn't allow this parameter to be empty, assign it a space.
                customAdParams.put("FFN", " ");
            } else {
                customAdParams.put("FFN", nameComponents[0]);
                customAdParams.put("FLN", nameComponents[1]);
            }
        } else {
            // Since DFP doesn't allow these parameter to be empty, assign it a space.
            customAdParams.put("FLN", " ");
            customAdParams.put("FFN", " ");
        }

        // Iterate through all the grouped listings to see if any of them contain a listing of type
        // work. If that is the case, mark the listing type as work.
        if (mListings != null) {
            // Checks all groups, not just the given listing, so a single work listing anywhere
            // marks the whole request as work.
            for (GroupedPeopleListing listings : mListings.values()) {
                if (listings.containsWorkListing) {
                    customAdParams.put("LISTING_TYPE", "work");
                    break;
                }
            }
        }

        AppUtil.addCustomLocationParams(getApplicationContext(), customAdParams, mSearchWhere);

        Listing personListing = (Listing) listing;
        // With no listing passed, the first listing of the first group is used, which requires at
        // least one key to have been stored.
        if (personListing == null && mListings != null && mListingKeys != null) {

            // Since a listing is not available at this point, use the first listing of the first
            // group to find the appropriate custom DFP params.
            GroupedPeopleListing listings = mListings.get(mListingKeys.get(0));
            personListing = listings.getFirstListing();
        }

        AppUtil.addDynamicListingParams(personListing, customAdParams);

        WPLog.d(TAG, "Custom ad parameters:");
        Set<String> keys = customAdParams.keySet();
        // Logs each parameter that has a non-null value, at debug level.
        for (String key : keys) {
            Object obj = customAdParams.get(key);
            if (obj != null) {
                WPLog.d(TAG, key + "=" + obj.toString());
            }
        }

        return customAdParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LocationPicker.ACTIVITY_REQUEST_CODE) {
            // On success the location becomes "city, state" and the current page is requested
            // again; any other result code closes this screen.
            if (resultCode == RESULT_OK) {
                Location chosenLocation = (Location) data.getParcelableExtra("com.galvanor.search.ChosenLocation");
                mSearchWhere = chosenLocation.city + ", " + chosenLocation.state;
                getData(mDataPage);
            } else {
                finish();
            }
        }
    }

    @Override
    public void searchFailed(final int errorCode, final Exception e) {
        // Posted to the handler so the dialog and results view are changed through the activity's
        // handler rather than in the listener callback.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                cancelWaitDialog();
                updateSearchResults(0, mSearchName, mSearchWhere, errorCode, e);
            }

        });
    }

    @Override
    public void searchSucceeded(ArrayList<SearchResult> results) {
        // Captured before posting so the first-page decision reflects the page being answered, not
        // a later change to mDataPage.
        final boolean initialResults = mDataPage == 1;
        // Only the first SearchResult in the list is used.
        final SearchResult result = results.get(0);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                copyResults(result.listings);
                // A single listing in all, not started from the map, skips the list: details open
                // directly and this screen finishes.
                if (getNumberOfAvailableSearchResults() == 1 && !searchInitiatedFromMap) {
                    // Don't bother showing the user the number of search results view, just
                    // launch directly to the details for this one.  Don't animate the finishing
                    // of the wait dialog because the whole activity is going to go away now
                    // or replaced by another activity.
                    cancelWaitDialog(false);
                    launchDetailsForListing(getListingAt(0), 0);
                    finish();
                } else {
                    cancelWaitDialog();
                    if (initialResults) {
                        // The server's total is recorded only from the first page; later pages
                        // keep it.
                        setTotalNumberOfSearchResults(result.totalAvailable);
                    }
                    setupResultsHeader();
                    updateSearchResults(getTotalNumberOfSearchResults(), mSearchName, mSearchWhere, 0, null);
                    updateView(initialResults);
                }
            }
        });
    }

    @Override
    protected void setupResultsHeader() {
        mResultsHeader.setupResults(mSearchName, mSearchWhere, mSearchLatitude, mSearchLongitude, getDetailsResultType(), getTotalNumberOfSearchResults(), mInitiatedFromNearbyFragment);
    }

    @Override
    public String getGaScreenName() {
        return "people.serp";
    }

    private class PeopleSearchResultsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows are groups, so this count can be smaller than the number of listings received.
            return mListingKeys != null ? mListingKeys.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItem(position, false);
        }

        private Object getItem(int position, boolean calledFromList) {
            if (calledFromList) {
                // If the position of the item that is currently being retrieved is the end of the list, then fetch the next set of search results if available
                if (position == getCount() - 1 && getNumberOfAvailableSearchResults() < getTotalNumberOfSearchResults()) {
                    mDataPage = getNumberOfAvailableSearchResults() / 20;
                    ++mDataPage;
                    getData(mDataPage);
                }
            }

            // Looks the row's group up by its key; with mListings null it returns null.
            return mListings != null ? mListings.get(mListingKeys.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new helper is built for each call, and getItem(position, true) here is what may
            // start loading the next page.
            return new GroupedPeopleSearchResultItemViewHelper(getApplicationContext(), mPremiumListingCount, (ListingBase) getItem(position, true), 2, this, !groupListings, mListingsNameSet).getView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }
}
