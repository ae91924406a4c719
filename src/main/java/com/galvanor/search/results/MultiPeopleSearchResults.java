/*
 * Activity that shows a fixed set of people listings passed in its intent, instead of running a
 * search. The static factory packs the listings, the result type's ordinal and a search name.
 * onCreate restores the result type before delegating, so the overrides that switch on it have a
 * value. parseIncomingData then copies the listings into the results, builds the header location
 * from the first listing's address, and refreshes the view. The map receives all the listings
 * folded into a single GroupedPeopleListing, and the list, map and no-results site IDs are chosen
 * by the result type.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvanor.search.R;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.FormattingUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Displays a set of people listings handed over in the launching intent,
 * as a list and grouped together on a map.
 */
public class MultiPeopleSearchResults extends PeopleSearchResults {
    /**
     * Extra key for the parcelable listing list, read back in parseIncomingData.
     */
    private static final String MULTI_LISTINGS_KEY = "multiListingsKey";
    /**
     * Restored in onCreate. It selects the title, the site IDs and the details type.
     */
    private SearchResultDetailsBase.DetailsListingType mResultType;


    public static Intent CreateMultiPeopleSearchResultsIntent(Context packageContext,
                                                              ArrayList<Listing> multiListings
                                                              , SearchResultDetailsBase.DetailsListingType resultType
                                                              , String searchName) {
        Intent trans = new Intent(packageContext, MultiPeopleSearchResults.class);
        trans.putParcelableArrayListExtra(MULTI_LISTINGS_KEY, multiListings);
        // The enum travels as its ordinal and is rebuilt with DetailsListingType.valueOf(int) in
        // onCreate, so both sides depend on the order of the enum constants.
        trans.putExtra("com.galvanor.search.LISTING_DETAILS_TITLE", resultType.ordinal());
        trans.putExtra("com.galvanor.ui.intent.NAME_KEY", searchName);
        return trans;
    }

    public MultiPeopleSearchResults() {
        super();
        enableDetailsLauncher = false;
        groupListings = false;
    }


    @Override
    public String getGaScreenName() {
        return "people.rollup";
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing extra falls back to the ordinal of LISTING_TYPE_PEOPLE_SEARCH.
        mResultType =  SearchResultDetailsBase.DetailsListingType.valueOf(getIntent().getIntExtra("com.galvanor.search.LISTING_DETAILS_TITLE"
                                                                          ,SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH.ordinal()));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void parseIncomingData(Intent incomingIntent) {
        mMultiListings = incomingIntent.getParcelableArrayListExtra(MULTI_LISTINGS_KEY);
        mSearchName = incomingIntent.getStringExtra("com.galvanor.ui.intent.NAME_KEY");

        // The listings are copied into an array for copyResults, and the total result count is the
        // list size.
        Listing[] arrayResults = new Listing[mMultiListings.size()];
        copyResults(mMultiListings.toArray(arrayResults));

        setTotalNumberOfSearchResults(mMultiListings.size());

        if (mMultiListings != null && !mMultiListings.isEmpty()) {
            Listing firstListing = mMultiListings.get(0);

            if(firstListing.address != null){
                // The header location comes only from the first listing's street, city and state.
                // If that listing has no address, mSearchWhere keeps its earlier value.
                mSearchWhere = FormattingUtil.getShortenedAddress(firstListing.address.street,firstListing.address.city,firstListing.address.state);
            }

            // The name set is created lazily and sized to the list. Adding display names to it
            // collapses duplicates.
            if (mListingsNameSet == null) {
                mListingsNameSet = new HashSet<String>(mMultiListings.size());
            }

            for (Listing l : mMultiListings) {
                mListingsNameSet.add(l.displayName);
            }
        }

        setupResultsHeader();

        // The refresh passes page 0 and no error, since all the data arrived with the intent.
        updateSearchResults(getTotalNumberOfSearchResults(), mSearchName, mSearchWhere, 0, null);
        updateView(true);
    }



    @Override
    protected void buildSubViews() {
        super.buildSubViews();
        setTitle(this.getResources().getString(mResultType.getResourceId()));
    }


    @Override
    protected String getListSiteId() {
        String siteId;

        // Reverse-address and nearby-people results use fixed list IDs, and every other type
        // inherits the base ID. getMapSiteId uses the same mapping, while getNoResultsSiteId
        // overrides only reverse-address.
        switch(mResultType) {
            case LISTING_TYPE_REVERSE_ADDRESS:
                siteId = "44534";
                break;
            case LISTING_TYPE_NEARBY_PEOPLE:
                siteId = "48539";
                break;
            default:
                siteId = super.getListSiteId();
                break;
        }

        return siteId;
    }

    @Override
    protected String getMapSiteId() {
        String siteId;
        switch(this.mResultType) {
            case LISTING_TYPE_REVERSE_ADDRESS:
                siteId = "44534";
                break;
            case LISTING_TYPE_NEARBY_PEOPLE:
                siteId = "48539";
                break;
            default:
                siteId = super.getMapSiteId();
                break;
        }

        return siteId;
    }

    @Override
    protected String getNoResultsSiteId() {
        String siteId;

        switch(mResultType) {
            case LISTING_TYPE_REVERSE_ADDRESS:
                siteId = "44530";
                break;
            default:
                siteId = super.getNoResultsSiteId();
                break;
        }

        return siteId;
    }

    @Override
    protected SearchResultDetailsBase.DetailsListingType getDetailsResultType() {
        return mResultType;
    }

    @Override
    protected void loadDataIntoMap() {
        // All the listings go into one group, so the map gets a one-item list. Its position is the
        // first listing's geoData, copied on the first add. The click and move callbacks do
        // nothing here.
        GroupedPeopleListing groupedPeopleListing = new GroupedPeopleListing();
        for (int i = 0; i < mMultiListings.size(); i++) {
            groupedPeopleListing.add(mMultiListings.get(i));
        }

        List<ListingBase> groupedListings = new ArrayList<ListingBase>();
        groupedListings.add(groupedPeopleListing);
        ((SearchResultsMapFragment) getSupportFragmentManager().findFragmentById(R.id.resultsMap)).loadListings(groupedListings, new SearchResultsMapFragment.SearchResultsMapFragmentListener() {
            @Override
            public void onListingClick(ListingBase mapListing) {


            }

            @Override
            public void onMapMoved(boolean mapMovedOutsideOfOriginalArea) {

            }
        });

    }

    @Override
    protected void setupResultsHeader() {
        // The format receives the total count and mSearchWhere with newlines turned into spaces.
        // mSearchWhere must already be non-null when this runs, because replace is called on it.
        setResultsHeader(String.format(getResources().getString(R.string.search_results_header_format_for_rollups)
                                      ,getTotalNumberOfSearchResults()
                                      ,mSearchWhere.replace("\n"," ").trim()));
    }



    /**
     * Filled in parseIncomingData and read again by loadDataIntoMap.
     */
    private ArrayList<Listing> mMultiListings;

}
