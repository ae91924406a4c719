/*
 * Static helpers shared across the app: holders for one Analytics instance and one SearchConfig,
 * conversion of Android Address objects or free-text addresses into string maps keyed by the CITY,
 * STATE and related constants, North American phone formatting and area-code extraction, picking a
 * listing from search results, reversible salt XOR plus Base64 string encoding, and title casing.
 * All state is held in static fields with no synchronization. getAnalytics returns null until
 * initializeGa has run, and the screen density is read once and then reused.
 */
package com.galvanor.util;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galvanor.analytics.Analytics;
import com.galvanor.purchase.android.Base64;
import com.galvanor.purchase.android.Base64DecoderException;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;

public class GalvanorUtil {

	private static SearchConfig mSearchConfig = null;
	public static Analytics getAnalytics() {
		return mAnalytics;
	}
	/**
	 * Each call replaces the previously stored Analytics instance.
	 */
	public static void initializeGa(String googleTrackingId, Context context) {
		mAnalytics = new Analytics(googleTrackingId,context);
	}

	private static Analytics mAnalytics;
	
	public static SearchConfig getSearchConfig() {
		return mSearchConfig;
	}
	
	public static void setSearchConfig(SearchConfig searchConfig) {
		mSearchConfig = searchConfig;
	}

	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String STREET = "street";
	public static final String ZIP = "zip";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String CITY_STATE_OR_ZIP = "city_state_or_zip";
	
	
	/**
	 * Returns null for a null address. When address lines exist, the line before the last is taken
	 * as city and state, the postal code is cut out, and the rest is split on commas. For example,
	 * lines "12 Main St", "Springfield, IL 62701", "USA" give street "12 Main St", city
	 * "Springfield" and state " IL ", with its spaces kept.
	 */
	public static HashMap<String, String> getAddressMapFromAddress(Address address) {
		StringBuilder cityState = new StringBuilder(32);
		HashMap<String, String> addressItems = null;
		if(address != null){
			addressItems = new HashMap<String, String>(3);
			
			addressItems.put(ZIP, address.getPostalCode());
			addressItems.put(STREET, "");
			addressItems.put(CITY, "");
			addressItems.put(STATE, "");
			addressItems.put(CITY_STATE_OR_ZIP, address.getPostalCode());

			if(address.getMaxAddressLineIndex() >=0){
				// The line before the last one holds city and state
				int cityStateAddressIndex = address.getMaxAddressLineIndex() - 1;
				
				
				// With a single address line the index becomes -1 and is clamped to 0, so that
				// line is parsed and STREET stays empty.
				if (cityStateAddressIndex < 0){
					cityStateAddressIndex = 0;
				}else{
					addressItems.put(STREET, address.getAddressLine(0));
				}

				cityState.append(address.getAddressLine(cityStateAddressIndex));
				// getPostalCode may be null, and HashMap stores the null, so the substring removal
				// is skipped in that case.
				if (addressItems.get(ZIP) != null){
					int startPostalCode = cityState.indexOf(addressItems.get(ZIP));
					if(startPostalCode != -1){
						cityState.delete(startPostalCode, addressItems.get(ZIP).length() + startPostalCode);
					}
				}
				addressItems.put(CITY_STATE_OR_ZIP, cityState.toString());
				String[] cityStateItems = cityState.toString().split(",");

				if(cityStateItems != null){
					// A line with no comma is stored entirely as STATE, and CITY stays empty.
					if(cityStateItems.length == 1){
						addressItems.put(STATE, cityStateItems[0]);
					}else{
						addressItems.put(CITY, cityStateItems[0]);
						addressItems.put(STATE, cityStateItems[1]);
					}
				}
			}else{
				// Without address lines, the fields are filled only when both locality and admin
				// area are present; otherwise CITY_STATE_OR_ZIP keeps the postal code.
				if(address.getLocality() != null && address.getAdminArea() != null){
					if(address.getThoroughfare() != null){
						addressItems.put(STREET, address.getThoroughfare());
					}
					addressItems.put(CITY, address.getLocality());
                    addressItems.put(STATE, address.getAdminArea());
                    addressItems.put(CITY_STATE_OR_ZIP, address.getLocality() + ", " + address.getAdminArea());
				}
			}
			// The LATITUDE and LONGITUDE keys are present only when the Address carries them.
			if(address.hasLatitude()){
				addressItems.put(LATITUDE, String.valueOf(address.getLatitude()));
			}
			if(address.hasLongitude()){
				addressItems.put(LONGITUDE, String.valueOf(address.getLongitude()));
			}
		}
		return addressItems;
	}


	// only supports zip, city, state
	public static HashMap<String, String> parseAddressStringToMap(String address) {
		
		HashMap<String, String> addressItems = null;
				
		// break string into components
		if(!TextUtils.isEmpty(address)){
			// Splitting on non-word characters turns "San Jose, CA 95112" into tokens with empty
			// gaps. It yields city "San Jose", state "CA" and zip "95112", and accented letters
			// also act as separators.
			String[] addressSplit = address.split("\\W");
			
			if(addressSplit != null)
			{
				addressItems = new HashMap<String, String>(3);
				StringBuilder cityBuilder = new StringBuilder(8);
				for (String addressItem : addressSplit) {
					if (addressItem.length() == 0) continue;
					// if it's a zip
					if (TextUtils.isDigitsOnly(addressItem)) {
						// A later all-digit token overwrites an earlier zip, and the same applies
						// to two-letter state tokens.
						addressItems.put("zip", addressItem);
					} else if (addressItem.length() == 2) { // assume it is a state (code)
						addressItems.put("state", addressItem);
					} else
					{
						// otherwise, assume it is a city name
						if(cityBuilder.length() >0 ) cityBuilder.append(" ");
						cityBuilder.append(addressItem);
					}
				}
				
				if(cityBuilder.length() > 0 ){
					addressItems.put("city", cityBuilder.toString());
				}
			}
		}

		return addressItems;
	}
	
	/**
	 * Removes every non-digit, so "+1 (555) 123-4567" becomes "15551234567"; a null argument
	 * throws NullPointerException.
	 */
	public static String formatPhoneToOnlyNumbers(String phoneNumber){
		return phoneNumber.replaceAll("[^\\d]", "");
	}
	
	/**
	 * Returns null for null or empty input. Eleven digits keep the first digit bare, so "+1
	 * 555-123-4567" becomes "1(555) 123-4567"; lengths other than 10 or 11 return the input
	 * unchanged.
	 */
	public static String formattedPhoneNumber(String phoneNumber){
		String formattedNumber = null; 
		if(!TextUtils.isEmpty(phoneNumber)){
			formattedNumber = phoneNumber.replaceAll("[^\\d]", "");
			if(formattedNumber.length() == 11){
				StringBuilder formattedBuilder = new StringBuilder(16);
				formattedBuilder.append(formattedNumber.substring(0, 1));
				formattedBuilder.append(format10DigitNumber(formattedNumber.substring(1)));
				formattedNumber = formattedBuilder.toString();
			}else if(formattedNumber.length() == 10){
				formattedNumber = format10DigitNumber(formattedNumber).toString();
			}else{
				formattedNumber = phoneNumber;
			}
			
		}
		return formattedNumber;
	}
	
	/**
	 * The insert positions assume exactly ten digits: "5551234567" becomes "(5551234567", then
	 * "(555)1234567", then "(555) 1234567", then "(555) 123-4567".
	 */
	private static StringBuilder format10DigitNumber(String formattedNumber){
		
		StringBuilder formattedBuilder = new StringBuilder(formattedNumber);
		formattedBuilder.insert(0, "(");
		formattedBuilder.insert(4, ")");
		formattedBuilder.insert(5, " ");
		formattedBuilder.insert(9, "-");
		return formattedBuilder;
	}

	public static String getNorthAmericanRegionAreaCode(String phone){
		String areaCode = null;
		if(!TextUtils.isEmpty(phone)){
		    String NANPA_10_CHAR = "\\d{10}";
		    String NANPA_11_CHAR = "^1\\d{10}";
		    String NANPA_12_CHAR = "^[+]1\\d{10}";
		    
		    // matches() must cover the whole string, so separators such as dashes make every
		    // pattern fail and null is returned; "+15551234567" gives "555".
		    if(phone.matches(NANPA_10_CHAR)){
		        areaCode = (String) phone.subSequence(0,3);
		    } else if (phone.matches(NANPA_11_CHAR)) {
		        areaCode = (String) phone.subSequence(1,4);
		    } else if (phone.matches(NANPA_12_CHAR)) {
		        areaCode = (String) phone.subSequence(2,5);
		    }
		}
		return areaCode;
	}

    /**
     * "+15551234567" and "15551234567" both become "5551234567", while a ten-digit number is
     * returned unchanged; null throws.
     */
    public static String numberWithoutLeading1(String number){
        if(number.startsWith("+1")){
            number = number.substring(2);
        }else if (number.length() == 11 && number.charAt(0) == '1'){
            number = number.substring(1);
        }
        return number;
    }

	/**
	 * A value of zero means the density has not been read yet.
	 */
	private static float mDensity = 0.0f;

	/**
	 * Converts the given number of dp units to px units based on this device's screen density.
	 *
	 * @param context Application context
	 * @param dips    Number of device-independent pixels
	 * @return Equivalent number of pixels based on screen density
	 */
	public static int dipsToPx(Context context, int dips) {
		// The cast truncates, so 3 dips at density 1.5 gives 4 px, not 5.
		return (int) (dips * getDisplayDensity(context));
	}

	private static float getDisplayDensity(Context context) {
		// After the first call the cached value is returned and the context is ignored.
		if (mDensity == 0.0f) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
			mDensity = outMetrics.density;
		}
		return mDensity;
	}


    /**
     * Only the first listing of the first result is checked; if it lacks both names, null is
     * returned even when later listings have them.
     */
    public static Listing getPremiumListingFromPremiumResults(ArrayList<SearchResult> results) {
        if (results != null && results.size() > 0) {
            SearchResult result = results.get(0);
            if(result.listings != null && result.listings.length > 0){
                Listing listing = result.listings[0];
                if(!TextUtils.isEmpty(listing.displayName) || !TextUtils.isEmpty(listing.businessName)) {
                    return listing;
                }
            }
        }
        return null;
    }
	
	/**
	 * Obfuscates a string by XOR-ing it with the salt and Base64-encoding the result.
	 */
    public static String simpleObfuscate(String original, String salt) {

        // Each character is XORed with the salt character at i modulo the salt length, so with
        // salt "ab" even indexes use 'a' and odd indexes use 'b'. An empty salt throws
        // ArithmeticException for non-empty input.
        char[] data =  original.toCharArray();
        char[] keyData =  salt.toCharArray();;
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (data[i] ^ keyData[(i % keyData.length)]);
        }
        String obfuscedString = Base64.encode(String.valueOf(data).getBytes());
        return obfuscedString.toString();

    }

	/**
	 * Reverses simpleObfuscate. If the input is not valid Base64 it is XOR-ed with the salt as is.
	 */
    public static String simpleUnobfuscate(String obfuscatedString, String salt) {
        char[] data = null;
        try {
            byte[] obfuscedStringBytes = Base64.decode(obfuscatedString);
            String obfuscedStringString = new String(obfuscedStringBytes);
            data =  obfuscedStringString.toCharArray();
        } catch (Base64DecoderException e) {
            data =  obfuscatedString.toCharArray();
        }
        char[] keyData =  salt.toCharArray();;
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (data[i] ^ keyData[(i % keyData.length)]);
        }
        return String.valueOf(data);
    }
    
    
	public static String stringToTitleCase(String string) {
		// Splitting on a single space keeps empty words between doubled spaces, so "hELLO  wORLD"
		// becomes "Hello  World", while trailing spaces are dropped because split removes trailing
		// empty strings.
		String[] words = string.split(" ");
		StringBuilder sb = new StringBuilder();
		
		if (words.length > 0) {
			if (words[0].length() > 0) sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].substring(1, words[0].length()).toLowerCase());
			for (int i = 1; i < words.length; i++) {
				sb.append(" ");
				if (words[i].length() > 0) sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1, words[i].length()).toLowerCase());
			}
		}
		return sb.toString();
	}

}
