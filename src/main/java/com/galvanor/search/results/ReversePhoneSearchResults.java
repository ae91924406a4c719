/*
 * Runs a reverse phone lookup for one number and shows the matching listings in a paged list. A
 * static factory normalizes the number and puts it, and optionally results already fetched, into
 * an Intent. onCreate either requests page 1 through PeopleSearch or passes the given results
 * straight to searchSucceeded. The search callbacks post to the handler, append listings to
 * mListings and refresh the adapter; a single match skips the list, opens the details screen and
 * finishes. The adapter asks for the next page when the last row is requested and more results
 * remain.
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
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.view.PeopleSearchItemView;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.FormattingUtil;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

/**
 * A wait dialog will be launched while searching for results is in progress<br/>
 * displays a list of listings for matching phone number<br/>
 * if only one listing it will launch PersonListingDetails
 */
public class ReversePhoneSearchResults extends SearchResultsBase implements SearchListener<SearchResult> {

    private PeopleSearch mSearch;
    private SearchConfig mSearchConfig;
    private String mPhoneNumber;
    /**
     * Accumulates listings across every loaded page; stays null until the first result is copied.
     */
    private ArrayList<Listing> mListings;
    private ListAdapter mListAdapter;
    /**
     * Last page requested, starting at 1; the adapter raises it before each further fetch.
     */
    private int mDataPage;

    /**
     * Key for an optional list of prefetched results; when present, onCreate skips the network
     * request.
     */
    private static final String SEARCH_RESULTS_EXTRA = "com.galvanor.ui.intent.RESULTS";

    public static Intent CreateReversePhoneSearchResultsIntent(Context context, String number)
            throws InputValidationException {

        // The number is run through trimPlus and then formatNumberToPlain before it is checked, so
        // input that normalizes to nothing is rejected too.
        number = FormattingUtil.formatNumberToPlain(FormattingUtil.trimPlus(number));

        if (TextUtils.isEmpty(number)) {
            throw new InputValidationException(R.string.error_msg_invalid_phone, "number was null or empty");
        }
        Intent intent = new Intent(context, ReversePhoneSearchResults.class);
        intent.putExtra("com.galvanor.ui.intent.PHONE_NUMBER", number);
        return intent;
    }

    /**
     * Same validation as the single-number factory, but it also attaches results so the new screen
     * can show them without searching again.
     */
    public static Intent CreateReversePhoneSearchResultsIntent(Context context, String number,
                                                               ArrayList<SearchResult> searchResults)
            throws InputValidationException {

        number = FormattingUtil.formatNumberToPlain(FormattingUtil.trimPlus(number));

        if (TextUtils.isEmpty(number)) {
            throw new InputValidationException(R.string.error_msg_invalid_phone, "number was null or empty");
        }
        Intent intent = new Intent(context, ReversePhoneSearchResults.class);
        intent.putExtra("com.galvanor.ui.intent.PHONE_NUMBER", number);
        intent.putExtra(SEARCH_RESULTS_EXTRA, searchResults);
        return intent;
    }

    /**
     * Both flags are set in the constructor, before any lifecycle method runs.
     */
    public ReversePhoneSearchResults() {
        enableDetailsLauncher = true;
        enableSearchAgain = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UsageMonitor.registerUsage(getApplicationContext(), "sv_rp");

        mPhoneNumber = getIntent().getStringExtra("com.galvanor.ui.intent.PHONE_NUMBER");
        ArrayList<SearchResult> searchResults =
                getIntent().getParcelableArrayListExtra(SEARCH_RESULTS_EXTRA);
        mSearchConfig = AppConfigUtil.getSearchConfig(getApplicationContext());
        mSearch = new PeopleSearch(mSearchConfig);
        // Reset before either path, so searchSucceeded treats the data as the first page and
        // records the total count.
        mDataPage = 1;
        if (searchResults == null) {
            getData(mDataPage);
        } else {
            // The view is built first because searchSucceeded posts work that updates the header
            // and the list.
            buildView();
            searchSucceeded(searchResults);
        }
    }

    protected void buildSubViews() {
        super.buildSubViews();
        setTitle(getResources().getString(R.string.reverse_phone_search));
    }

    @Override
    public com.galvanor.service.data.ListingBase getListingAt(int position) {
        ListAdapter listAdapter = getListAdapter();
        // Goes through the adapter's getItem, so asking for the last loaded position can also
        // start the next page fetch.
        return (Listing) listAdapter.getItem(position);
    }

    @Override
    public boolean isListingPremium(ListingBase listing) {
        // No listing on this screen is treated as premium.
        return false;
    }

    @Override
    public ListAdapter getListAdapter() {
        // Created lazily and kept, so notifyDataSetChanged in copyResults reaches the same adapter
        // the list uses.
        if (mListAdapter == null) {
            mListAdapter = new PeopleSearchResultsAdapter();
        }
        return mListAdapter;
    }

    @Override
    public void getData(int pageNumber) {
        // If there is a request active, don't launch another one.
        if (!mSearch.requestActive()) {
            // The wait dialog is shown only for the first page; later pages load while the list is
            // already visible.
            if (pageNumber == 1) {
                showWaitDialog();
            }

            UsageMonitor.registerUsage(getApplicationContext(), "rp_rq");
            // The outcome comes back through this class's searchSucceeded, searchFailed or
            // searchRequiresRefinement.
            mSearch.reversePhoneLookup(this, mPhoneNumber, pageNumber);
        } 
    }

    @Override
    public void launchDetailsForListing(ListingBase listing, int index) {
        if (listing != null) {
            UsageMonitor.registerUsage(getApplicationContext(), "pv_rp");

            Listing reversePhoneListing = (Listing) listing;
            // True when either the display name or the business name is non-empty; only then is
            // the extra usage event recorded.
            boolean hasName = !TextUtils.isEmpty(reversePhoneListing.displayName) || !TextUtils.isEmpty(reversePhoneListing.businessName);
            if (hasName) {
                    UsageMonitor.registerUsage(getApplicationContext(), "rp_rq_m");
            }
            Intent intent = PersonListingDetails.CreatePersonListingDetailsIntent(getApplicationContext(),
                    SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE, (Listing) listing);
            startActivity(intent);
        }
    }

    /**
     * Appends and never clears, so pages build up in order; a null or empty listings array still
     * triggers a list refresh.
     */
    private void copyResults(SearchResult searchResult) {
        if (mListings == null) {
            mListings = new ArrayList<Listing>();
        }
        if (searchResult.listings != null
                && searchResult.listings.length > 0) {
            for (Listing res : searchResult.listings) {
                mListings.add(res);
            }
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public int getNumberOfAvailableSearchResults() {
        int size = 0;
        if (mListings != null) {
            size = mListings.size();
        }
        return size;
    }

    @Override
    public void headerSearchClicked() {
        Intent intent = GalvanorSearchActivity.getSearchInputIntent(this,
                                2, mPhoneNumber, null);
        // With CLEAR_TOP, if the search activity is already in the task, the activities above it
        // are closed instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void cancelRequest() {
        // mSearch is null until onCreate has run, so a cancel before that does nothing.
        if (mSearch != null) {
            mSearch.cancelCurrentRequest();
        }
    }

    private class PeopleSearchResultsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getNumberOfAvailableSearchResults();
        }

        @Override
        public Object getItem(int position) {
            // For example, with 20 of 45 loaded, requesting position 19 raises mDataPage to 2 and
            // fetches; at 40 loaded, position 39 fetches page 3; at 45, nothing more is requested.
            if (position == getNumberOfAvailableSearchResults() - 1) {
                // User has scrolled to last item, get more results if there are any left.
                if (getNumberOfAvailableSearchResults() < getTotalNumberOfSearchResults()
                        && !mSearch.requestActive()) {
                    // The page number goes up before getData runs, and only when no request is
                    // still active.
                    mDataPage += 1;
                    getData(mDataPage);
                }
            }
            // Returns null while nothing has been loaded.
            return mListings != null ? mListings.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {

            PeopleSearchItemView psView = null;
            if (itemView == null) {
                psView = (PeopleSearchItemView)
                        getLayoutInflater().inflate(R.layout.people_search_item, parent, false);
            } else {
                psView = (PeopleSearchItemView) itemView;
            }

            // Position 0 is tested first, so a one-row list gets the top background.
            if (position == 0) {
                psView.setBackgroundResource(R.drawable.container_top);
            } else if (position == (getCount() - 1)) {
                psView.setBackgroundResource(R.drawable.container_bottom);
            } else {
                psView.setBackgroundResource(R.drawable.container_mid);
            }
            // One-based row number less mPremiumListingCount; for example, position 0 with a count
            // of 0 gives pin 1.
            int pinNumber = (position + 1) - mPremiumListingCount;
            // Drawing the last row goes through getItem, which is what triggers loading more pages
            // while scrolling.
            psView.setListing((Listing) getItem(position), pinNumber);
            return psView;
        }
    }
    
    @Override
    protected String getListSiteId() {
        return "39880";
    }

    @Override
    protected String getMapSiteId() {
        return "39881";
    }

    @Override
    protected String getNoResultsSiteId() {
        return "44537";
    }

    public void searchFailed(final int errorCode, final Exception e) {
        // Callbacks may arrive off the UI thread, so all view work is posted to the handler.
        UsageMonitor.registerUsage(getApplicationContext(), "rp_rq_f");

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                cancelWaitDialog();
                // Reports zero results for the number together with the error code and exception.
                updateSearchResults(0, mPhoneNumber, null, errorCode, e);
            }
        });
    }

    /**
     * Refinements and the match type are ignored; only the wait dialog is dismissed.
     */
    public void searchRequiresRefinement(ArrayList<Result> refinements, int matchType) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                cancelWaitDialog();
            }
        });
    }

    @Override
    public void searchSucceeded(ArrayList<SearchResult> results) {
        UsageMonitor.registerUsage(getApplicationContext(), "rp_rq_s");
        // Captured before posting, because the page counter can change before the runnable runs.
        final boolean first = mDataPage == 1;
        // Only the first SearchResult is used; an empty list throws here.
        final SearchResult result = results.get(0);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                copyResults(result);

                int size = getNumberOfAvailableSearchResults();
                // Exactly one listing opens its details directly and finishes this screen, so
                // going back does not return to a one-row list.
                if (size == 1) {
                    cancelWaitDialog(false);
                    launchDetailsForListing(getListingAt(0), 0);
                    finish();
                } else {
                    cancelWaitDialog();

                    if (first) {
                        // The total is recorded only from the first page; later pages keep that
                        // value.
                        setTotalNumberOfSearchResults(result.totalAvailable);
                    }
                    updateSearchResults(getTotalNumberOfSearchResults(), mPhoneNumber, null,
                            0, null);

                    String formattedNumber = GalvanorUtil.formattedPhoneNumber(mPhoneNumber);
                    setResultsHeader(String.format(getResources()
                            .getString(R.string.search_results_header_format_for_reverse_phone),
                            getTotalNumberOfSearchResults(), formattedNumber));

                    // Tells the view whether this was the first page, passing the flag captured
                    // before posting.
                    updateView(first);
                }
            }
        });
    }

    @Override
    public String getGaScreenName() {
        return "phone.serp";
    }
}
