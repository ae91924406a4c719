/*
 * Header strip above search results that shows a count-and-place line and hides its progress bar
 * once the text is ready. setupResults chooses the text source: a fixed current-location label,
 * reverse geocoding of the search coordinates, the saved last device location, or the plain
 * searchWhat and where format. Geocoding answers arrive through the GeocoderHelper listener
 * callbacks, which post to the view before changing text, and every geocoding miss falls back to
 * setupResultsHeaderForNearbySearch. mResultsHeaderFormat, mSearchResultsCount and mSearchWhere
 * are written by setupResults and read later by those callbacks.
 */
package com.galvanor.search.widget;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvanor.geoservices.GeocoderHelper;
import com.galvanor.search.R;
import com.galvanor.search.details.SearchResultDetailsBase.DetailsListingType;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.util.GalvanorUtil;

import java.util.HashMap;

public class ResultsHeaderView extends LinearLayout implements GeocoderHelper.GeocoderHelperListener {

  /// Views
  private TextView mResultsText;

  private ProgressBar mProgressBar;

  /// Member variables
  private GeocoderHelper mWPGeoCoder;

  // Reverse geocoding variables
  private String mResultsHeaderFormat;

  private int mSearchResultsCount;

  private String mSearchWhere;

  public ResultsHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The helper reports back through geocodingSucceeded and geocodingFailed on this view.
    mWPGeoCoder = new GeocoderHelper(context, this);
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setGravity(Gravity.CENTER_VERTICAL);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The child views come from results_header and are attached directly under this layout.
    inflater.inflate(R.layout.results_header, this, true);
  }

  @Override
  protected void onFinishInflate() {
    // setResultsHeader dereferences both views, so no header can be set before this binding has
    // run.
    mResultsText = (TextView) this.findViewById(R.id.results_text);
    mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
  }

  /**
   * Any type other than the three checked gets an empty format, so a geocoded header for such a
   * type formats to an empty string.
   */
  private String getFormatForSearchType(DetailsListingType typeOfSearch) {
    if (typeOfSearch == DetailsListingType.LISTING_TYPE_NEARBY_PEOPLE) {
      return getResources().getString(R.string.search_results_header_format_for_nearby_people);
    } else if (typeOfSearch == DetailsListingType.LISTING_TYPE_NEARBY_BUSINESSES
        || typeOfSearch == DetailsListingType.LISTING_TYPE_BUSINESS_SEARCH) {
      return getResources().getString(R.string.search_results_header_format_for_nearby_business);
    }

    return "";
  }

  public void setupResults(String searchWhat, String where, Double searchLatitude, Double searchLongitude,
      DetailsListingType typeOfSearch, int searchResultsCount, boolean initiatedFromNearbyFragment) {
    mSearchResultsCount = searchResultsCount;
    mSearchWhere = where;

    if (typeOfSearch == DetailsListingType.LISTING_TYPE_NEARBY_PEOPLE
        || typeOfSearch == DetailsListingType.LISTING_TYPE_NEARBY_BUSINESSES) {
      mResultsHeaderFormat = getFormatForSearchType(typeOfSearch);

      // A search from the nearby fragment skips geocoding and shows the current-location label,
      // e.g. the count 12 with that label filled into the nearby format.
      if (initiatedFromNearbyFragment) {
        final String resultsHeader = String.format(mResultsHeaderFormat, searchResultsCount,
            getResources().getString(R.string.your_current_location));

        setResultsHeader(resultsHeader);
      } else if (searchLatitude != null && searchLongitude != null) {
        // reverse geocode the coordinates to get the place name to display
        Location location = new Location("custom");
        location.setLatitude(searchLatitude);
        location.setLongitude(searchLongitude);

        mWPGeoCoder.getAddressFromLocation(location);
      } else {
        setupResultsHeaderForNearbySearch();
      }
    } else if (where == null && searchLatitude != null && searchLongitude != null) {
      // normal business or people search
      mResultsHeaderFormat = getFormatForSearchType(typeOfSearch);

      // reverse geocode the coordinates to get the place name to display
      Location location = new Location("custom");
      location.setLatitude(searchLatitude);
      location.setLongitude(searchLongitude);

      mWPGeoCoder.getAddressFromLocation(location);
    } else {
      // The plain format takes three arguments in order: the count, searchWhat and where.
      setupResultsForNormalSearch(searchResultsCount, searchWhat, where);
    }
  }

  private void setupResultsHeaderForNearbySearch() {
    String resultsHeader;
    String where = mSearchWhere;

    // An empty or null where falls back to the name of the last saved device location.
    if (TextUtils.isEmpty(where)) {
      String locationName = AppPreferenceUtil.getInstance(getContext().getApplicationContext())
          .getLastDeviceLocationEntry().name;

      where = locationName;
    }

    resultsHeader = String.format(mResultsHeaderFormat, mSearchResultsCount, where);
    setResultsHeader(resultsHeader);
  }

  private void setupResultsForNormalSearch(int searchResultsCount, String searchWhat, String where) {
    final String resultsHeader = String.format(getResources().getString(R.string.search_results_header_format),
        searchResultsCount, searchWhat, where);

    setResultsHeader(resultsHeader);
  }

  /**
   * Public entry point that also ends the loading state by showing the text and hiding the
   * progress bar.
   */
  public void setResultsHeader(String string) {
    mResultsText.setText(string);

    mResultsText.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);
  }

  @Override
  public void geocodingFailed(Location loc, Exception ex) {
    // View.post runs the fallback on the UI thread whatever thread the geocoder calls back on.
    post(new Runnable() {
      @Override
      public void run() {
        setupResultsHeaderForNearbySearch();
      }
    });
  }

  @Override
  public void geocodingSucceeded(Location loc, Address address) {
    if (address != null) {
      HashMap<String, String> addressItems = GalvanorUtil.getAddressMapFromAddress(address);
      // Only the city_state_or_zip entry is used; an address map without it, or a null address,
      // takes the same fallback as a failure.
      if (addressItems.containsKey("city_state_or_zip")) {

        final String resultsHeader = String.format(mResultsHeaderFormat, mSearchResultsCount,
            addressItems.get("city_state_or_zip"));

        post(new Runnable() {
          @Override
          public void run() {
            setResultsHeader(resultsHeader);
          }
        });
      } else {
        post(new Runnable() {
          @Override
          public void run() {
            setupResultsHeaderForNearbySearch();
          }
        });
      }
    } else {
      post(new Runnable() {
        @Override
        public void run() {
          setupResultsHeaderForNearbySearch();
        }
      });
    }
  }
}
