/*
 * Resolves a Location or a place name into one Address and reports it through
 * GeocoderHelperListener. Asynchronous requests go to a one-thread executor, so they run one at a
 * time in submission order, while the synchronous name lookup runs on the caller's thread. Each
 * lookup tries the platform Geocoder first, repeating once after an IOException, and falls back to
 * the Google Geocoding web API through WPRequest when nothing is found or both attempts fail. The
 * listener field is read again before each callback, so replacing or clearing it affects lookups
 * already under way.
 */
package com.galvanor.geoservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.galvanor.connection.WPRequest;
import com.galvanor.util.WPLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderHelper
{
  private static final String TAG = "WPGeoCoder";
  private Context								mContext;
  private Geocoder							mGeocoder;
  private GeocoderHelperListener mListener;
  private ExecutorService				mPool;
  
  public interface GeocoderHelperListener {
  	void geocodingSucceeded(Location location, Address address);
  	void geocodingFailed(Location location, Exception exception);
  }
  
  /**
   * With a null context nothing is assigned, including mPool and mGeocoder, so the lookup methods
   * then throw NullPointerException.
   */
  public GeocoderHelper(Context context, GeocoderHelperListener listener) {
  	if (context != null) {
  		mContext = context;
  		mListener = listener;
  		mGeocoder = new Geocoder(mContext);
  		
  		mPool = Executors.newFixedThreadPool(1);
  	}
  }
   
  public void getAddressFromLocation(final Location location) {
  	mPool.submit(new Runnable() {
			
			public void run() {
				addressLookup(location, null);
			}
		});
  }
  
  public void getAddressFromName(final String locationName) {
  	getAddressFromName(locationName, false);
  }
  
  public void getAddressFromName(final String locationName, boolean bSynchronous) {
  	if (bSynchronous) {
  		// Runs on the caller's thread and passes true down so the web fallback is processed with
  		// bSynchronous set.
  		addressLookup(null, locationName, true);
  	} else {
  		mPool.submit(new Runnable() {
  			
  			public void run() {
  				addressLookup(null, locationName);
  			}
  		});
  	}
  }
  
  public void setGeoCoderListener(GeocoderHelperListener listener) {
  	mListener = listener;
  }
  
  public void clearGeoCoderListener() {
  	mListener = null;
  }

  // we retry the geocoding call if there is a network error
  private static final int MAX_RETRY = 2;

  private static final String GEO_CODING_API = "https://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false";

  private static final String REVERSE_GEO_CODING_API = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true";
  
  private void addressLookup(final Location location, String locationName) {
  	addressLookup(location, locationName, false);
  }

  private void addressLookup(final Location location, String locationName, boolean bSynchronous) {
  	// Without a listener nothing is looked up, since no result could be delivered.
  	if (mListener != null) {
    	int retry = 0;
    	// Trace: retry becomes 1, and an IOException then loops again; a second IOException leaves
    	// retry at 2, which triggers the fallback and ends the loop. A found or empty result sets
    	// retry to MAX_RETRY to stop at once.
    	while (retry < MAX_RETRY) {
    		++retry;
    		try {
    			WPLog.d(TAG, "looking up address with retryCount "+retry+" for location = "+location);
    			List<Address> addressList = null;
    			if (locationName != null) {
    				// Up to two matches are requested, but only the first is reported.
    				addressList = mGeocoder.getFromLocationName(locationName, 2);
  				} else {
  					addressList = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
  				}
    			
    			if (addressList != null && !addressList.isEmpty()) {
    				WPLog.d(TAG, "found address = "+addressList.get(0));
    				// Copied to a local so the null check and the call see the same listener even
    				// if it is cleared meanwhile.
    				GeocoderHelperListener listener = mListener;
    				if (listener != null) {
    					listener.geocodingSucceeded(location, addressList.get(0));
    				}
    				retry = MAX_RETRY;
    			} else {
    				WPLog.d(TAG, "address not found ");
    				useGoogleGeocodingAPI(location, locationName, bSynchronous);
    				retry = MAX_RETRY;
    			}
    		} catch (IOException e) {
    			if (retry >= MAX_RETRY) {
    				WPLog.d(TAG, "exception retry = "+retry);
    				useGoogleGeocodingAPI(location, locationName, bSynchronous);
    			}
    		}
    	}
    }
  }
  
  private void useGoogleGeocodingAPI(final Location location, String locationName, boolean bSynchronous) {
  	String url = null;
  	// A location wins over a name; with neither, url stays null and no callback is made.
  	if (location != null) {
  		// Locale.US keeps a dot as decimal separator; %f prints six decimals, so 12.5 becomes
  		// 12.500000.
  		url = String.format(Locale.US, REVERSE_GEO_CODING_API, location.getLatitude(), location.getLongitude());
  	}
  	else if (!TextUtils.isEmpty(locationName)) {
  		// Uri.encode percent-encodes the name, turning a space into %20.
  		url = String.format(GEO_CODING_API, Uri.encode(locationName));
  	}

  	if (url != null) {
  		WPRequest wpRequest = new WPRequest(new WPRequest.WPRequestListener() {
  			
  			// This is the only place geocodingFailed is called; a non-OK status, empty results or
  			// a JSONException in requestDone report nothing.
  			public void requestFailed(WPRequest request, Exception exception) {
  				WPLog.d(TAG, "request failed google maps api");
  				exception.printStackTrace();
  				
  				GeocoderHelperListener listener = mListener;
  				if (listener != null) {
  					listener.geocodingFailed(location, exception);
  				}
  			}
  			
  			public void requestDone(WPRequest request) {
  				String results = request.getResultsAsString();
  				try {
  					JSONObject json = new JSONObject(results);
  					if (json != null) {
  						String status = json.optString("status");
  						if (status.equals("OK")) {
  							JSONArray responseArray = json.getJSONArray("results");
  							if (responseArray != null && responseArray.length() > 0) {
  								JSONObject resultObject = responseArray.getJSONObject(0);  // pick the first address

  								JSONArray addressComponents = resultObject.getJSONArray("address_components");
  								String streetNumber = null;
  								String route = null;
  								String locality = null;
  								String adminArea = null;
  								String postalCode = null;

  								// A component can list several types; when several components
  								// share a type, the later one overwrites the earlier value.
  								for (int i=0;i<addressComponents.length();++i) {
  									JSONObject addressComponent = addressComponents.getJSONObject(i);
  									// optString gives an empty string when short_name is missing.
  									String val = addressComponent.optString("short_name");
  									JSONArray types = addressComponent.getJSONArray("types");
  									for (int j=0;j<types.length();++j) {
  										String type = types.getString(j);
  										if (type.equals("street_number")) {
  											streetNumber = val;
  										} else if (type.equals("route")) {
  											route = val;
  										} else if (type.equals("locality")) {
  											locality = val;
  										} else if (type.equals("administrative_area_level_1")) {
  											adminArea = val;
  										} else if (type.equals("postal_code")) {
  											postalCode = val;
  										}
  									}
  								}

  								Address createdAddress = new Address(null);
  								createdAddress.setPostalCode(postalCode);
  								createdAddress.setLocality(locality);
  								createdAddress.setAdminArea(adminArea);
  								createdAddress.setSubThoroughfare(streetNumber);
  								createdAddress.setFeatureName(streetNumber);
  								createdAddress.setThoroughfare(route);

  								// lat/long
  								JSONObject geometry = resultObject.getJSONObject("geometry");
  								// getJSONObject throws JSONException when a key is missing, so a
  								// result without geometry or location skips the success callback
  								// entirely.
  								if (geometry != null) {
  									JSONObject latLong = geometry.getJSONObject("location");
  									if (latLong != null) {
  										createdAddress.setLatitude(latLong.getDouble("lat"));
  										createdAddress.setLongitude(latLong.getDouble("lng"));
  									}
  								}

  								WPLog.d(TAG, "address created from geocoder api = "+createdAddress);
  								GeocoderHelperListener listener = mListener;
  								if (listener != null) {
  									listener.geocodingSucceeded(location, createdAddress);
  								}
  							}
  						}
  					}
  				}catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}
  		}, url);
  		wpRequest.process(bSynchronous);
  	}
  }
}
