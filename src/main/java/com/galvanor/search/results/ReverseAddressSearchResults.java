/*
 * Runs a people search by street and location and shows the results through the inherited
 * people-results screen. The intent factory rejects an empty street or location and stores both as
 * extras; onCreate reads them back into the base-class fields, builds a PeopleSearch from the app
 * search config and fetches page 1. If either value is missing it opens the search input screen
 * with what it has and finishes. The activity passes itself as the SearchListener to
 * reverseAddress, so results return to it.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.SearchResult;

public class ReverseAddressSearchResults extends
    PeopleSearchResults implements SearchListener<SearchResult> {
    /**
     * Intent extra keys written by the factory below and read back in onCreate.
     */
    public final static String STREET_KEY = "com.galvanor.ui.intent.Street_KEY";
    public final static String WHERE_KEY = "com.galvanor.ui.intent.WHERE_KEY";

    public static Intent CreateReverseAddressSearchResultsIntent(
        final Context context, final String street, final String where) throws InputValidationException {
        // TextUtils.isEmpty treats both null and an empty string as missing, so either one makes
        // the factory throw with the matching error string.
        if (TextUtils.isEmpty(street)) {
            throw new InputValidationException(R.string.error_msg_invalid_street,
                "street was null or empty");
        }
        if (TextUtils.isEmpty(where)) {
            throw new InputValidationException(R.string.error_msg_invalid_location,
                "where was null or empty");
        }

        Intent intent = new Intent(context, ReverseAddressSearchResults.class);
        intent.putExtra(STREET_KEY, street);
        intent.putExtra(WHERE_KEY, where);
        return intent;
    }

    public ReverseAddressSearchResults() {
        // Sets the inherited flag that enables opening details from this result list.
        enableDetailsLauncher = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreateNoCheck(savedInstanceState);

        UsageMonitor.registerUsage(getApplicationContext(), "sv_ps");

        Intent incomingIntent = getIntent();

        mSearchWhere = incomingIntent.getStringExtra(WHERE_KEY);
        // The street is kept in mSearchName, the field later passed as the street to
        // reverseAddress and to the search input screen.
        mSearchName = incomingIntent.getStringExtra(STREET_KEY);
        mSearchConfig = AppConfigUtil.getSearchConfig(getApplicationContext());
        mSearch = new PeopleSearch(mSearchConfig);
        // Searches always start at page 1.
        mDataPage = 1;

        // Ensure we have all the info required to perform search
        if (TextUtils.isEmpty(mSearchName) || TextUtils.isEmpty(mSearchWhere)) {
            // Passes the values it has so the input screen can be filled in, then finish closes
            // this screen so it is not left empty behind the input form.
            AppUtil.startSearchInputActivity(this, 3,
                mSearchName, mSearchWhere, false);
            finish();
        } else {
            getData(mDataPage);
        }
    }

    @Override
    protected void buildSubViews() {
        super.buildSubViews();

        // Sets the title after the base class builds its views, so this title is the one that
        // stays.
        setTitle(getResources().getString(R.string.reverse_address));
    }

    @Override
    protected String getListSiteId() {
        return "44534";
    }

    @Override
    protected String getMapSiteId() {
        return "44534";
    }

    @Override
    protected String getNoResultsSiteId() {
        // Used when the search returns no results, separate from the list and map ids above.
        return "44530";
    }


    @Override
    public void getData(final int page) {
        // Get the data
        if (!mSearch.requestActive()) {

            if (page == 1) {
                // The wait dialog is only shown for the first page; later pages load without it.
                showWaitDialog();
            }

            // This activity is passed as the listener, so results come back to it.
            mSearch.reverseAddress(this, mSearchName, mSearchWhere, page);
        }
    }

    @Override
    public void headerSearchClicked() {
        Intent searchIntent = GalvanorSearchActivity.getSearchInputIntent(this,
            3, mSearchName, mSearchWhere);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing search screen in the task, closing the
        // activities above it.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(searchIntent);
    }

    @Override
    protected SearchResultDetailsBase.DetailsListingType getDetailsResultType() {
        return SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_ADDRESS;
    }

    @Override
    public String getGaScreenName() {
        return "address.serp";
    }
}
