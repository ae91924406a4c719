/*
 * Shows two tappable entries, for people and for businesses nearby, under a title bar that shows
 * the device's current address, and opens a nearby search for the tapped entry with the best
 * coordinates it has. Coordinates come from the device location saved in preferences, from the fix
 * that LocationHelper returns at once, or from a fresh request whose result arrives in
 * locationResult or locationRequestFailed. locationResult either runs a waiting search or passes
 * the fix to GeocoderHelper, and on success the address is saved to preferences and shown in the
 * title. mActiveNearbySearch holds the tapped entry's view id while coordinates are awaited. Title
 * bar changes made from callbacks are posted through mHandler.
 */
package com.galvanor.search.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.geoservices.GeocoderHelper;
import com.galvanor.geoservices.GeocoderHelper.GeocoderHelperListener;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.geoservices.LocationHelper.LocationHelperListener;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.results.NearbyBusinesses;
import com.galvanor.search.results.NearbyPeople;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.search.widget.TitleBar;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.Date;
import java.util.HashMap;

public class NearbyPeopleFragment extends Fragment implements OnClickListener,
		GeocoderHelperListener, LocationHelperListener {

	private LocationHelper mWPLocationManager;
	private GeocoderHelper mWPGeoCoder;

	private TitleBar mNearByTitle;
	private Typeface mLightTypeface;
	private Handler mHandler;

	/**
	 * View id of the entry whose search is waiting for coordinates; 0 means no search is waiting.
	 */
	private int mActiveNearbySearch;
	/**
	 * Fix returned at once by getDeviceLocation, possibly null; used as a fallback by onClick and
	 * locationRequestFailed, and replaced with the fix that geocodingFailed reports.
	 */
	private Location mLocationWithOnlyLatLong;
	/**
	 * Set only by the refresh icon, so a failed request that has no fallback shows the timeout
	 * message only after the user asked for a refresh.
	 */
	protected boolean mShowErrorDialog;
	/**
	 * Read by onClick so a tap does not start a second request while one is still acquiring.
	 */
	private LocationStatus mLocationStatus;
	/**
	 * Cleared in onStop and whenever a search opens, so the next onClick reads preferences again.
	 */
	private com.galvanor.service.data.Location mSavedLocation;

	/**
	 * Each status maps to a set of title bar visibilities in updateLocationState.
	 */
	private enum LocationStatus {
		NOT_FOUND, ACQUIRING_LAT_LONG, LAT_LONG_FOUND, GEOCODING_LAT_LONG, ADDRESS_RESOLVED,
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.nearby_people_layout, container,
				false);

	}

    @Override
    public void onStart() {
        super.onStart();
        GalvanorUtil.getAnalytics().trackScreenView(getGaScreenName());
    }

    /**
     * GA tag for this screen.
     */
    protected String getGaScreenName () {
        return "home.people";
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Runnables posted from location and geocoder callbacks run on the thread that called
		// onActivityCreated, which owns the views.
		mHandler = new Handler();

		mWPLocationManager = new LocationHelper(getActivity()
				.getApplicationContext());
		// Registered here and again in onResume; onStop closes the helper.
		mWPLocationManager.addLocationHelperListener(this);
		mWPGeoCoder = new GeocoderHelper(getActivity()
				.getApplicationContext(), this);

		mLightTypeface = AppUtil.getLightTypeface(getActivity()
				.getApplicationContext());
		buildNearbyItem(
				getActivity().findViewById(R.id.nearby_people),
				R.string.nearby_people,
				R.string.nearby_people_msg,
				R.drawable.ic_home_nearby_people);
		buildNearbyItem(
				getActivity().findViewById(R.id.nearby_business),
				R.string.nearby_businesses,
				R.string.bearby_businesses_msg,
				R.drawable.ic_home_nearby_biz);

		mNearByTitle = (TitleBar) getActivity().findViewById(
				R.id.nearby_title);

		// The title bar is set up only when the layout has it and it has a title text.
		if (mNearByTitle != null && mNearByTitle.titleText != null) {

			mNearByTitle.titleText.setText(R.string.around_me);
			mNearByTitle.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mNearByTitle.locationUpdateIcon.setVisibility(View.VISIBLE);
			mNearByTitle.locationUpdateIcon
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mShowErrorDialog = true;
							getDeviceLatestLocation();
						}
					});

			mNearByTitle.titleLocation.setTypeface(mLightTypeface);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mSavedLocation = null;
		if (mWPLocationManager != null) {
			mWPLocationManager.close();
		}
		if (mWPGeoCoder != null) {
			mWPGeoCoder.clearGeoCoderListener();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWPLocationManager != null) {
			mWPLocationManager.addLocationHelperListener(this);
			updateLocation();
		}
	}

	/**
	 * Reads the last device location from preferences. If it has coordinates but neither street
	 * nor city, it rebuilds an android Location with the stored time and coordinates and passes it
	 * to locationResult as a new fix, which geocodes it or runs a waiting search. If it has an
	 * address, it shows it at once. If it has no coordinates, it requests a fresh fix.
	 */
	public void updateLocation() {
		com.galvanor.service.data.Location lastLocation = null;
		lastLocation = AppPreferenceUtil.getInstance(
				getActivity().getApplicationContext())
				.getLastDeviceLocationEntry();
		if (lastLocation != null && lastLocation.geoLocation != null) {
			// check if we have a good address, if not then geo code the
			// lat/long for this location
			if (TextUtils.isEmpty(lastLocation.street)
					&& TextUtils.isEmpty(lastLocation.city)) {
				Location mLocation = new Location("");
				mLocation.setTime(AppPreferenceUtil.getInstance(
						getActivity().getApplicationContext())
						.getDeviceLocationTimeStamp());
				mLocation
						.setLatitude(lastLocation.geoLocation.latitude);
				mLocation
						.setLongitude(lastLocation.geoLocation.longitude);
				locationResult(mLocation);
			} else {
				mSavedLocation = lastLocation;
				mNearByTitle.setLocation(lastLocation);
			}

		} else {
			getDeviceLatestLocation();
		}
	}

	/**
	 * Fills the logo, title and description of one item view and sends its clicks to onClick,
	 * which uses the item's view id to pick the search.
	 */
	private void buildNearbyItem(View nearbyItem, int titleResourceId,
			int messageResourceId, int iconResouceId) {

		ImageView image = (ImageView) nearbyItem
				.findViewById(R.id.nearby_item_logo);
		image.setImageResource(iconResouceId);

		TextView title = (TextView) nearbyItem
				.findViewById(R.id.nearby_item_title);
		title.setText(titleResourceId);
		title.setTypeface(mLightTypeface);

		TextView description = (TextView) nearbyItem
				.findViewById(R.id.nearby_item_description);
		description.setText(messageResourceId);
		description.setTypeface(mLightTypeface);

		nearbyItem.setOnClickListener(this);
	}

	/**
	 * Shows progress, then asks for a fix with the AppUtil age threshold in minutes; the fresh
	 * result comes later through the listener callbacks.
	 */
	private void getDeviceLatestLocation() {

		updateLocationState(LocationStatus.ACQUIRING_LAT_LONG);

		mLocationWithOnlyLatLong = mWPLocationManager
				.getDeviceLocation(AppUtil.OLD_DEVICE_LOCATION_THRESHOLD_IN_MINS);
	}

	/**
	 * LAT_LONG_FOUND leaves the "updating" text in place until geocoding succeeds or fails.
	 */
	private void updateLocationState(LocationStatus locationStatus) {

		mLocationStatus = locationStatus;

		switch (locationStatus) {
		case NOT_FOUND:

			mNearByTitle.locationUpdateProgress
					.setVisibility(View.GONE);
			mNearByTitle.locationUpdateIcon.setVisibility(View.VISIBLE);
			mNearByTitle.titleLocation.setVisibility(View.INVISIBLE);

			break;

		case ACQUIRING_LAT_LONG:
			mNearByTitle.locationUpdateIcon
					.setVisibility(View.GONE);
			mNearByTitle.locationUpdateProgress
					.setVisibility(View.VISIBLE);

			mNearByTitle.titleLocation.setVisibility(View.VISIBLE);
			mNearByTitle.setLocation(getResources().getString(
					R.string.updating));

			break;

		case LAT_LONG_FOUND:
			mNearByTitle.locationUpdateProgress
					.setVisibility(View.GONE);
			mNearByTitle.locationUpdateIcon.setVisibility(View.VISIBLE);
			break;

		case GEOCODING_LAT_LONG:
			mNearByTitle.titleLocation.setVisibility(View.VISIBLE);
			mNearByTitle.setLocation(getResources().getString(
					R.string.updating));

			break;

		case ADDRESS_RESOLVED:
			// update the address
			mNearByTitle.locationUpdateProgress
					.setVisibility(View.GONE);
			mNearByTitle.locationUpdateIcon.setVisibility(View.VISIBLE);
			mNearByTitle.titleLocation.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Opens the search named by mActiveNearbySearch; any other value, including 0, opens nothing.
	 * The id goes back to 0 only once an intent is built; after an InputValidationException the
	 * stack trace is printed and the id stays set.
	 */
	private void performNearbysearch(Double latitude, Double longitude) {

		mSavedLocation = null;

		switch (mActiveNearbySearch) {
		case R.id.nearby_people:
			try {
				Intent npintent = NearbyPeople.CreateNearbyPeopleIntent(getActivity()
						.getApplicationContext(), latitude, longitude, true);
				// usage instrumentation
				UsageMonitor.registerUsage(getActivity().getApplicationContext(),
						"ps_nr_mm");
				mActiveNearbySearch = 0;
				startActivity(npintent);
				break;
			} catch (InputValidationException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.nearby_business:
            try {
                ServerConfigProvider mConfigProvider = ServerConfigProvider.getInstance(getActivity().getApplicationContext());
                // The business search is limited to the popular category ids that
                // ServerConfigProvider returns.
                String categoryIds = mConfigProvider.getPopularCategoryIds();

                Intent intent = NearbyBusinesses.CreateNearbyBusinessIntent(getActivity()
                        .getApplicationContext(), latitude, longitude,
                        categoryIds, null, true);
                // usage instrumentation
                UsageMonitor.registerUsage(getActivity().getApplicationContext(),
                        "bs_nr_mm");

                mActiveNearbySearch = 0;
                startActivity(intent);
                break;
            } catch (InputValidationException e) {
                e.printStackTrace();
            }
			break;
		}
	}

	@Override
	public void onClick(View view) {
        // Tries the cached entry, then preferences, then the fallback fix. If none has
        // coordinates, the tap is remembered and a location update starts.
        com.galvanor.service.data.Location appLocation = mSavedLocation;
        if (appLocation == null) {
            // We're missing the saved Location, so try to grab it directly from preferences
            appLocation = AppPreferenceUtil.getInstance(getActivity()
                    .getApplicationContext()).getLastDeviceLocationEntry();
        }

        if (appLocation != null && appLocation.geoLocation != null) {
            // we already have the lat long, so fire the search
            mActiveNearbySearch = view.getId();
            performNearbysearch(
                    appLocation.geoLocation.latitude,
                    appLocation.geoLocation.longitude);
        } else if (mLocationWithOnlyLatLong != null) {
            mActiveNearbySearch = view.getId();
            performNearbysearch(
                    mLocationWithOnlyLatLong.getLatitude(),
                    mLocationWithOnlyLatLong.getLongitude());
        } else {
            // A nonzero id here means an earlier tap is still waiting without coordinates, so this
            // tap gives up and clears it.
            if (mActiveNearbySearch != 0) {
                // we got denied previously, so show user a message
                mActiveNearbySearch = 0;
                AppUtil.showError(getActivity(), R.string.store_locator_location_required);
            } else {
                mActiveNearbySearch = view.getId();
                // If a request is already running, its result will find the stored id in
                // locationResult and open the search.
                if (mLocationStatus != LocationStatus.ACQUIRING_LAT_LONG)
                    updateLocation();
            }
        }
	}

	@Override
	public void locationResult(Location location) {

		// A null fix is ignored. Otherwise the title state change is posted, and then either the
		// waiting search runs with these coordinates without geocoding, or the fix is geocoded.
		if (location != null) {
			mShowErrorDialog = false;
			WPLog.d(this, "reporting location from provider = "
					+ location.getProvider() + "\n with accuracy = "
					+ location.getAccuracy() + "\n with time = "
					+ new Date(location.getTime()).toString());

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateLocationState(LocationStatus.LAT_LONG_FOUND);
				}
			});

			if (mActiveNearbySearch != 0) {

				performNearbysearch(location.getLatitude(),
						location.getLongitude());

			} else {
				// geocode the address now
				mWPGeoCoder.setGeoCoderListener(this);
				mWPGeoCoder.getAddressFromLocation(location);
			}
		}
	}

	@Override
	public void locationRequestFailed(int errorCode) {
		WPLog.d(this, "failure to retrieve location, error code: " + errorCode);

		// Falls back to the fix kept from getDeviceLocation. Without one, the refresh message wins
		// and leaves any waiting search id set; otherwise a waiting tap gets the location-required
		// message and its id is cleared.
		if (mLocationWithOnlyLatLong != null) {

			WPLog.d(this, "found old location so using it for geo coding");
			locationResult(mLocationWithOnlyLatLong);

		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateLocationState(LocationStatus.NOT_FOUND);
					if (mShowErrorDialog) {
						// show error message to user
						mShowErrorDialog = false;
						AppUtil.showError(getActivity(), R.string.error_location_request_timeout_store_locator);
					} else if (mActiveNearbySearch != 0) {
						mActiveNearbySearch = 0;
						AppUtil.showError(getActivity(), R.string.store_locator_location_required);
					}
				}
			});

		}
	}

	@Override
	public void geocodingFailed(Location location, final Exception resultEx) {
		// Keeps the fix that failed to geocode so a later tap can still search with its
		// coordinates.
		mLocationWithOnlyLatLong = location;

		mHandler.post(new Runnable() {
			@Override
			public void run() {

				updateLocationState(LocationStatus.NOT_FOUND);
			}
		});
	}

	@Override
	public void geocodingSucceeded(Location location, final Address address) {

		// The address is saved as the device location and, only when preferences have no last
		// location entry yet, also as the search location; it is then read back so onClick can use
		// it.
		final HashMap<String, String> addressItems = GalvanorUtil
				.getAddressMapFromAddress(address);
		boolean updateSearchLocation = false;

		if (AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
				.getLastLocationEntry() == null) {
			updateSearchLocation = true;
		}

		AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
				.setLastDeviceLocationEntry(location, addressItems,
						updateSearchLocation);

		mSavedLocation = AppPreferenceUtil.getInstance(
				getActivity().getApplicationContext())
				.getLastDeviceLocationEntry();

		mHandler.post(new Runnable() {
			@Override
			public void run() {

			    // we have the address, so lets set it
			    if (address != null && mNearByTitle != null) {
			        mNearByTitle.setLocation(addressItems);
			    }

			    // update status to address resolved
			    updateLocationState(LocationStatus.ADDRESS_RESOLVED);
			}
		});
	}
}
