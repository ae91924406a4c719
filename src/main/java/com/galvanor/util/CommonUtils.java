/*
 * Static helpers for joining and splitting strings, converting booleans to ints, stripping nonce
 * and secret parameters from URLs, linkifying text, identifying the device, checking installed
 * packages and hashing. getDeviceID falls back to getLegacyDeviceID, which tries the telephony id,
 * then the Wi-Fi MAC, then a string built from build properties. calculateAppPercentage turns such
 * an id into a stable bucket number, and sha1Hash renders its digest through the private
 * convertToHex. No fields are kept, so the methods need no call order.
 */
package com.galvanor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class CommonUtils {

	// useful string/array methods
	public static String arrayToString(String[] items, String separator) {
        StringBuffer result = new StringBuffer();
        // Each item is followed by the separator and the last separator is then cut off, so
        // {"a","b"} with "," gives "a,b"; a null or empty array gives an empty string.
        if (items != null && items.length > 0) {
            for (String item : items) {
                result.append(item);
                result.append(separator);
            }
            result.delete(result.length() - separator.length(), result.length());
        }
        return result.toString();
    }
	
	public static String[] stringToArray(String item, String separator) {
		String[] items = null;

		if (item != null) {
			// split treats separator as a regular expression and drops trailing empty strings, so
			// "a||b|" split on "\\|" gives {"a","","b"}; a null input returns null, not an empty
			// array.
			items = item.split(separator);
		}

		return items;
	}
	
	public static int booleanToInt(boolean booleanValue) {
		return (booleanValue ? 1 : 0);
	}

	public static boolean intToBoolean(int intValue) {
		// Only 1 maps to true; 2 or -1 read as false.
		return (intValue == 1);
	}
	
	public static String getTokenFromUrl(String url) {

		StringBuilder token = new StringBuilder();
		URL apiUrl;

		try {
			apiUrl = new URL(url);

			token.append(apiUrl.getPath());
			if (apiUrl.getQuery() != null)
				token.append(apiUrl.getQuery());

			// Path and query are joined without a '?', and only the first "nonce" parameter is
			// cut, through its trailing '&': /v1/find?q=x&nonce=9&secret=k becomes
			// "/v1/findq=x&secret=k".
			int startIndex = token.indexOf("nonce");
			int endIndex;

			if (startIndex > -1) {
				endIndex = token.indexOf("&", startIndex);

				if (endIndex == -1) {
					endIndex = token.length() - 1;
				}

				token.delete(startIndex, endIndex + 1);
			}

			// A last parameter has no '&', so endIndex + 1 equals the length and the cut runs to
			// the end; "secret=k" goes and "/v1/findq=x&" is returned.
			startIndex = token.indexOf("secret");

			if (startIndex > -1) {
				endIndex = token.indexOf("&", startIndex);

				if (endIndex == -1) {
					endIndex = token.length() - 1;
				}

				token.delete(startIndex, endIndex + 1);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		return token.toString();

	}
	
	public static void linkifyText(TextView view, String patternString, String link) {
		Pattern p = Pattern.compile(patternString);
		Linkify.addLinks(view, p, link);
	}
	
	/**
	 * Checks whether a string appears to be a valid device identifier.
	 */
	public static Boolean isUDID(String str)
	{
		// Hyphens are ignored, so a 36-character UUID-style string can pass; 32 word characters
		// (letters, digits, underscore) must remain. str must not be null.
		String clean = str.replaceAll("-", "");
		if (clean.length() != 32) {
			return false;
		}
		else if ( !clean.matches("(\\w|\\d){32}") ) {
			return false;
		}
		return true;
	}
	
	public static String getDeviceID(Context context) {

		String androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (TextUtils.isEmpty(androidID))
			androidID = getLegacyDeviceID(context);

		return androidID;
	}
	
	/**
	 * Retrieves the legacy device id, falling back to the wifi MAC address and then
	 * to a value built from the device's build properties.
	 * @param context
	 * @return deviceID string; may return null due to invalid inputs (e.g. null context)
	 */
	public static String getLegacyDeviceID(Context context) {
		String deviceID = null;
 
		if (context != null) { 	
			TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = telephoneManager.getDeviceId();
	
			// for tablets - mac address is a unique hardware id
			if ( deviceID == null ) {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				try {
					deviceID = wifiManager.getConnectionInfo().getMacAddress();
				} catch (Exception e) {}
			}
			
			// if that fails... use other hardware identifiers in place
			if ( deviceID == null ) {
				// Each of the 13 build fields adds the last digit of its length, so the value is
				// "35" plus 13 digits; a 12-letter MANUFACTURER adds "2".
				deviceID = "35" + (Build.BOARD.length()%10) + (Build.BRAND.length()%10) +
						(Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) +
						(Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
						 (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +(Build.TAGS.length()%10) +
						 (Build.TYPE.length()%10) + (Build.USER.length()%10); //13 digits
			}
		}
		
		return deviceID;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}

	public static int calculateAppPercentage(final String deviceID, final int usersToGetApp) {
		int returnPercentage = 0;
		
		// A non-positive count returns 0 before the final +1, so 0 marks that case; otherwise the
		// result lies in 1..usersToGetApp.
		if (usersToGetApp <= 0)
			return returnPercentage;
		
		try {
			MessageDigest md5digest = MessageDigest.getInstance("MD5");
			md5digest.reset();
			md5digest.update(deviceID.getBytes());
			byte[] md5bytes = md5digest.digest(); //computes hash and resets
			StringBuffer hexString = new StringBuffer();
		    for (int i=0; i<6; i++) { //just grab first six bytes
		    	String hex = Integer.toHexString(0xFF & md5bytes[i]); //unsigned value 0 - 0xFF
		    	if(hex.length()==1) //if there is one char in hex
		          hexString.append('0'); //0 left pad
		        hexString.append(hex); //append to hex string
		    }

		    // Six bytes give 12 hex digits, at most 2^48-1, which fits a long. If they read
		    // 0x00000000000A (10) and usersToGetApp is 4, 10 % 4 = 2 and 3 is returned.
		    Long fullPercentage = Long.parseLong(hexString.toString(),16) % usersToGetApp;
		    returnPercentage = fullPercentage.intValue();
		} catch (NoSuchAlgorithmException nsae ) {
		} catch (NumberFormatException nfe) {}
		
	    return returnPercentage+1;
	}

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first: the loop body runs twice,
	 * with the upper and then the lower four bits, so 0x3F gives "3f".
	 */
	private static String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder(); 
        for (byte b : data) { 
            int halfbyte = (b >>> 4) & 0x0F; 
            int two_halfs = 0; 
            do { 
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); 
                halfbyte = b & 0x0F; 
            } while (two_halfs++ < 1); 
        } 
        return buf.toString(); 
    }
	
	public static String sha1Hash(String text) {
        try {
        	MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
		    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	        byte[] sha1hash = md.digest();
	        // The 20-byte digest becomes 40 hex characters; on any exception the input text is
	        // returned unchanged.
	        text = convertToHex(sha1hash);
        } catch (Exception e) {

		}

        return text;
    }

}
