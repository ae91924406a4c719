package com.galvanor.search.results;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvanor.search.R;
import com.galvanor.search.util.MapUtil;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.FormattingUtil;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows search results as map markers, one per listing that has geoData. Starts fitted to all
 * markers, then switches to a contracted strip. setupExpandedMap and setupContractedMap switch
 * between the two modes.
 */
public class SearchResultsMapFragment extends SupportMapFragment
{

	private boolean mExpanded;
	private boolean mInitialized = false;
	private boolean mAdShowing;
	

	/**
	 * Maps a marker id back to its listing, for info window clicks and for choosing the
	 * single-marker zoom level.
	 */
	private HashMap<String, ListingBase> mMarkerHash = new HashMap<String, ListingBase>();
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLngBounds mCameraBounds;
	private LatLngBounds.Builder mBuilder;
	private float mZoomLevel;

	private static final float ZOOM_LEVEL_ROOFTOP = 15.5f;
	private static final float ZOOM_LEVEL_STREET = 14.5f;
	private static final float ZOOM_LEVEL_POSTALCODE = 11f;
	private static final float ZOOM_LEVEL_CITY = 11f;
	private static final float ZOOM_LEVEL_STATE = 6f;
	private static final float ZOOM_LEVEL_COUNTRY = 3f;

	public static final int PADDING = 50;
	
	// interface that can be implemented by the activity that uses the fragment
	public interface SearchResultsMapFragmentListener
	{
		public void onListingClick(final ListingBase listing);

		public void onMapMoved(final boolean inScreen);
	}


	/**
	 * Returns 0 for a null or empty list or when the map is not ready; otherwise returns the size
	 * of the marker list. Listings without geoData get no marker.
	 */
	public int loadListings(final List<ListingBase> listings, final SearchResultsMapFragmentListener listener)
	{

		if ((listings == null) || (listings.size() == 0))
			return 0;
		final GoogleMap map = getMap();
		if (map == null)
			return 0;
		
		map.setIndoorEnabled(false);
		map.setBuildingsEnabled(false);

		final UiSettings uiSettings = map.getUiSettings();

		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);

		map.clear();
		mMarkerHash.clear();
		mMarkers.clear();

		// report whether the map center is still within the markers' bounds
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{

			public void onCameraChange(CameraPosition position)
			{
				// Stays null until a load produces at least one marker, so camera moves are not
				// reported before then.
				if (mCameraBounds != null)
				{
					listener.onMapMoved(mCameraBounds.contains(getMapCenter()));
				}
			}
		});

		mBuilder = new LatLngBounds.Builder();

		// Advances only when a numbered pin is drawn, so a listing without geoData does not leave
		// a gap in the numbering.
		int counter = 1;

		// loop through all the listings and add a marker for each
		Marker m;
		for (final ListingBase listing : listings)
		{
			if (listing.geoData != null)
			{

				final LatLng location = new LatLng(listing.geoData.latitude, listing.geoData.longitude);

				BitmapDescriptor pinIcon;
				// Decided by the listing count, not the marker count. A single listing gets the
				// plain details pin with no number.
				if (listings.size() == 1)
				{
					pinIcon = BitmapDescriptorFactory.fromResource(getMapPinResourceId(listing, listings.size()));
				}
				else
				{
					// generate a pin with text pin icon
					final Drawable d = MapUtil.createMapPinWithText(getActivity(), getResources().getDrawable(getMapPinResourceId(listing, listings.size())), counter++ + "");
					pinIcon = BitmapDescriptorFactory.fromBitmap(MapUtil.drawableToBitmap(d));
				}

				// set listing title
				String listingTitle = listing.displayName;
				if (listing instanceof GroupedPeopleListing)
				{
					listingTitle = ((GroupedPeopleListing) listing).getNameForDisplay(getActivity(), null);
				}
				// if there is no title associated to the listing yet
				if (TextUtils.isEmpty(listingTitle) && listing instanceof Listing){
					listingTitle = getResources().getString(R.string.unidentified_number);
				}

				final String listingAddress = listing.address == null ? null : FormattingUtil.getSingleLineDisplayableFullAddress(listing.address);

				m = map.addMarker(new MarkerOptions().position(location).icon(pinIcon).title(listingTitle).snippet(listingAddress));

				// expand camera bounds
				mBuilder.include(m.getPosition());

				// add marker id to the hash
				mMarkerHash.put(m.getId(), listing);

				// add marker to the marker list
				mMarkers.add(m);

			}

		}

		// compute the camera bounds and handle info window clicks
		if (mMarkers.size() > 0)
		{

			// build() needs at least one included point, which is why the marker count is checked
			// first.
			mCameraBounds = mBuilder.build();

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
			{

				public void onInfoWindowClick(final Marker marker)
				{
					// get Listing
					final ListingBase listing = (ListingBase) mMarkerHash.get(marker.getId());
					listener.onListingClick(listing);
				}
			});

		}
		return mMarkers.size();

	}

	public void clearMap()
	{
		final GoogleMap map = getMap();
		map.clear();
		mMarkerHash.clear();
		mMarkers.clear();
	}

	public LatLng getMapCenter()
	{
		return getMap().getCameraPosition().target;
	}

	// the map has to be sized before the camera can be correctly set
	@Override
	public void onResume()
	{
		super.onResume();

		// Runs only on the first resume. Later resumes keep the current camera.
		if (!mInitialized)
		{
			mInitialized = true;

			final View mapView = getView();
			if (mapView.getViewTreeObserver().isAlive())
			{
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@SuppressLint("NewApi")
					// We check which build version we are using.
					@Override
					public void onGlobalLayout()
					{
						// The listener removes itself first so that it runs once. The method was
						// renamed in Jelly Bean, and the old name is used below that.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						else
						{
							getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						if (mMarkers.size() != 0)
						{
							mExpanded = true;
							mAdShowing = false;
							// A bounds around one point has no extent, so a single marker uses its
							// precision-based zoom instead.
							if (mMarkers.size() == 1)
							{
								getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(getFirstMarker().getPosition(), getZoomLevelForFirstMarker()));
							}
							else
							{
								// newLatLngBounds with padding needs the map view to be laid out,
								// which is why this waits for global layout.
								getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(mCameraBounds, PADDING));
							}
							final Handler handler = new Handler();
							// zoom levels are invalid until the animation
							// on the map fragment is finished, so we wait
							// 1/2 a second
							// before reading the zoom level and
							// contracting
							// the map
							handler.postDelayed(new Runnable()
							{

								public void run()
								{
									// Keeps the zoom that fitted all markers. The contracted mode
									// reuses it.
									mZoomLevel = getMap().getCameraPosition().zoom;
									setupContractedMap();
								}
							}, 500);
						}
					}

				});
			}
		}
	}

	public void setupExpandedMap()
	{
		mExpanded = true;

		final GoogleMap map = getMap();

		map.setMyLocationEnabled(true);
		final UiSettings uiSettings = map.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setCompassEnabled(true);

		setupPadding();
		zoomAndCenter();

		// if only one marker, show info window by default
		if (mMarkers.size() == 1)
			mMarkers.get(0).showInfoWindow();
	}


	public void setupContractedMap()
	{
		mExpanded = false;

		final GoogleMap map = getMap();
		map.setMyLocationEnabled(false);
		final UiSettings uiSettings = map.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);

		setupPadding();
		zoomAndCenter();

		// hide all info windows in contracted mode
		for (Marker m : mMarkers)
		{
			m.hideInfoWindow();
		}

	}

	private void zoomAndCenter()
	{
		// when expanded zoom to all map
		if (mExpanded)
		{
			if (mMarkers.size() != 0)
			{
				if (mMarkers.size() == 1)
				{
					// animate camera to show info and marker centered correctly
					getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(getFirstMarker().getPosition(), getZoomLevelForFirstMarker()));
				}
				else
				{
					// animate camera to show marker centered correctly
					getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(mCameraBounds, PADDING));
				}
			}
		}
		// when contracted, center the map around marker at the stored zoom level
		else
		{

			// The contracted view centres on the first marker only. With several markers it uses
			// the stored fit-all zoom.
			if (mMarkers.size() != 0)
			{
				float zoomLevel = mZoomLevel;
				if (mMarkers.size() == 1)
				{
					zoomLevel = getZoomLevelForFirstMarker();
				}
				// animate camera to show marker centered correctly
				getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(getFirstMarker().getPosition(), zoomLevel));
			}
		}
	}

	private void setupPadding()
	{

		int bottomPadding = 0;

		if (mExpanded)
		{
			// if an ad is being displayed the map is scrolled 50 dips
			if (mAdShowing)
			{
				bottomPadding = GalvanorUtil.dipsToPx(getActivity(), 50);
			}
		}
		else
		{
			// Leaves only a 95 dp strip at the top as the map's visible area. For example, a 600
			// px view at density 2 gets 600 - 190 = 410 px of bottom padding.
			bottomPadding = getView().getHeight() - GalvanorUtil.dipsToPx(getActivity(), 95);
		}
		getMap().setPadding(0, 0, 0, bottomPadding);
	}

	public void adShowing(final boolean adShowing)
	{
		mAdShowing = adShowing;
		setupPadding();
	}

	/**
	 * A single result uses a details pin: the people pin when a display or business name exists,
	 * otherwise the reverse-phone pin. Several results use numbered result pins.
	 */
	private int getMapPinResourceId(final ListingBase listing, final int listingSize)
	{
		int pinResourceId;
		if (listing instanceof BusinessListing)
		{
			if (listingSize == 1)
			{
				pinResourceId = R.drawable.business_search_details_map_pin;
			}
			else
			{
				pinResourceId = R.drawable.business_search_result_map_pin;
			}
		}
		else
		{
			if (listingSize == 1)
			{
				if (!TextUtils.isEmpty(listing.displayName) || !TextUtils.isEmpty(((Listing) listing).businessName))
				{
					pinResourceId = R.drawable.people_search_details_map_pin;
				}
				else
				{
					pinResourceId = R.drawable.reverse_phone_details_map_pin;
				}
			}
			else
			{
				pinResourceId = R.drawable.people_search_result_map_pin;
			}
		}
		return pinResourceId;
	}
	
	private Marker getFirstMarker(){
		return mMarkers.get(0);
	}

	/**
	 * Maps a numeric precision to a zoom level: up to 1 gives 15.5, up to 2 gives 14.5, up to 4
	 * gives 11, up to 5 gives 6, and anything above gives 3. For example, "2.5" gives 11. A
	 * missing or unparseable precision keeps 14.5. The result is clamped to the map's min and max
	 * zoom.
	 */
	private float getZoomLevelForFirstMarker(){
		
		float zoomLevel = ZOOM_LEVEL_STREET;
		
		ListingBase listing = mMarkerHash.get(getFirstMarker().getId());

		if (listing != null && listing.geoData != null && listing.geoData.precision != null)
		{
			try
			{
				float precision = Float.parseFloat(listing.geoData.precision);
				if (precision <=1)
				{
					zoomLevel = ZOOM_LEVEL_ROOFTOP;
				}
				else if (precision <=2)
				{
					zoomLevel = ZOOM_LEVEL_STREET;
				}
				else if (precision <=3)
				{
					zoomLevel = ZOOM_LEVEL_POSTALCODE;
				}
				else if (precision <=4)
				{
					zoomLevel = ZOOM_LEVEL_CITY;
				}
				else if (precision <=5)
				{
					zoomLevel = ZOOM_LEVEL_STATE;
				}
				else
				{
					zoomLevel = ZOOM_LEVEL_COUNTRY;
				}


			}
			catch (NumberFormatException e)
			{
			}

		}
		
		// reached a zoom level outside of min & max zoom level bounds, need to correct
		final GoogleMap map = getMap();
		if (zoomLevel > map.getMaxZoomLevel()){
			zoomLevel =  map.getMaxZoomLevel();
		}else if (zoomLevel < map.getMinZoomLevel()){
			zoomLevel =  map.getMinZoomLevel();
		}
		
		return zoomLevel;
		

	}

}
