/*
 * Activity that finds people within a fixed radius of a coordinate and can repeat the search at a
 * new map centre. The factory rejects a missing latitude or longitude and packs both into the
 * intent. parseIncomingData reads them back, starts reverse geocoding of the point and requests
 * the current data page. searchAgainAtLocation clears paging, listings and counters before
 * requesting again at the map centre. getData skips the request while another one is active, and
 * shows the wait dialog only for page 1.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.details.SearchResultDetailsBase;

/**
 * Searches for people near a location and displays the results
 * in a list and on a map.
 */
public class NearbyPeople extends PeopleSearchResults{
  /**
   * Sent unchanged with every page request, including repeat searches at a new centre.
   */
  private static final double DEFAULT_RADIUS = 5.0;


  public static Intent CreateNearbyPeopleIntent(Context packageContext
                                               ,Double strLatitude
                                               ,Double strLongitude) throws InputValidationException {
      return CreateNearbyPeopleIntent(packageContext, strLatitude, strLongitude, false);
  }


  public static Intent CreateNearbyPeopleIntent(Context packageContext
                                               , Double strLatitude
                                               , Double strLongitude
                                               , boolean initiatedFromNearbyFragment) throws InputValidationException {

      //if any of the required params for a nearby people search are null, throw
      //an input validation exception for the same
      if(strLatitude == null || strLongitude == null) {
          throw new InputValidationException(R.string.error_invalid_location
                  ,"latitude or longitude was not valid");
      }
    Intent trans = new Intent(packageContext, NearbyPeople.class);
      trans.putExtra("com.galvanor.ui.intent.LATITUDE_KEY", strLatitude);
      trans.putExtra("com.galvanor.ui.intent.LONGITUDE_KEY", strLongitude);
    trans.putExtra("com.galvanor.search.INITIATED_FROM_NEARBY_FRAGMENT", initiatedFromNearbyFragment);
    return trans;
  }


    public NearbyPeople() {
     super();
     enableSearchAgain = true;
  }

    /**
    * Called when the activity is first created.
    */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

    @Override
    protected void parseIncomingData(Intent incomingIntent) {
        // Missing extras become NaN and are passed on unchanged to Location and the search; the
        // factory always sets both.
        mSearchLatitude = incomingIntent.getDoubleExtra("com.galvanor.ui.intent.LATITUDE_KEY",Double.NaN);
        mSearchLongitude = incomingIntent.getDoubleExtra("com.galvanor.ui.intent.LONGITUDE_KEY",Double.NaN);

        Location location = new Location("custom");
        location.setLatitude(mSearchLatitude);
        location.setLongitude(mSearchLongitude);

        // Reverse geocoding of the point starts before the first data request.
        mWPGeoCoder.getAddressFromLocation(location);

        // Requests whatever page mDataPage holds; resetResults sets it to 1.
        getData(mDataPage);

    }

    @Override
    protected SearchResultDetailsBase.DetailsListingType getDetailsResultType() {
        return SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_NEARBY_PEOPLE;
    }

    @Override
    protected void buildSubViews() {
        super.buildSubViews();
        setTitle(this.getResources().getString(R.string.nearby_people));
    }

    /**
     * Returns paging to page 1 and empties the listings, keys and counters, so the next getData
     * does not mix in results from the previous location.
     */
    protected void resetResults() {
        mDataPage = 1;
        mListings.clear();
        mListingKeys.clear();
        totalIndividualListingsCount = 0;
        mPremiumListingCount = 0;
    }

    @Override
    protected void searchAgainAtLocation(LatLng mapCenter) {
        // A null centre is ignored. Otherwise the base class runs first, then the reset, and the
        // coordinates change before page 1 is requested.
        if (mapCenter != null) {
          super.searchAgainAtLocation(mapCenter);
            resetResults();
            mSearchLatitude = mapCenter.latitude;
            mSearchLongitude = mapCenter.longitude;
            getData(mDataPage);
        }
    }


    @Override
    public void getData(int page) {

    // While a request is active the call is dropped, not queued. Page 1 shows the wait dialog, and
    // later pages load without it.
    if (!mSearch.requestActive()) {
        if (page == 1) {
            showWaitDialog();
        }
      mSearch.findNearbyPeople(this, mSearchLatitude, mSearchLongitude, DEFAULT_RADIUS, page);
    }
  }

  @Override
  protected String getListSiteId() {
    return "48539";
  }

  @Override
  protected String getMapSiteId() {
    return "48539";
  }

    @Override
    public String getGaScreenName() {
        return "neighbor.serp";
    }
}
