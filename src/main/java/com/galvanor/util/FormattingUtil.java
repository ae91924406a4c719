/*
 * Turns phone numbers and postal addresses into plain, display or search strings, and picks
 * today's opening hours from a list of entries. formatNumberLike runs formatNumberToPlain,
 * trimPlus and trimAreaCode in that order, and trimAreaCode relies on trimCountryCode; the order
 * matters because a leading '+' hides the country-code '1' until it is removed. The address
 * builders append only non-empty parts, so separators appear only between parts that exist.
 * getHoursToday checks each entry against the private DAYS table through hoursContainsDay.
 */
package com.galvanor.util;

import android.text.TextUtils;

import com.galvanor.service.data.Address;
import com.galvanor.service.data.Location;

import java.util.Calendar;

public class FormattingUtil {

	public static Boolean isValidNumber(String number) {
		Boolean isValidNumber = true;
		String regex = "\\d{10,11}";

		// matches needs the whole string to be 10 or 11 digits, so any '+', space or dash fails;
		// number must not be null.
		if (!number.matches(regex)) {
			isValidNumber = false;
		}

		return isValidNumber;
	}

	public static String trimAreaCode(String number) {
		String trimmedNumber = trimCountryCode(number);
		// Drops a leading '1' and then the next three characters; fewer than three remaining
		// characters throws.
		return trimmedNumber.substring(3, trimmedNumber.length());
	}

	public static String trimCountryCode(String number) {
		String trimmedNumber = number;
		if (number.startsWith("1")) {
			trimmedNumber = number.substring(1, number.length());
		}

		return trimmedNumber;
	}

	public static String trimPlus(String number) {
		String trimmedNumber = number;
		if (number.startsWith("+")) {
			trimmedNumber = number.substring(1, number.length());
		}

		return trimmedNumber;
	}
	
	public static String formatNumberLike(String number) {
		String formattedNumber = formatNumberToPlain(number);
		formattedNumber = trimPlus(formattedNumber);
		formattedNumber = trimAreaCode(formattedNumber);
		// Trace: "+15551234567" is left unchanged by formatNumberToPlain, loses '+' in trimPlus,
		// then '1' and "555" in trimAreaCode, leaving "1234567" and giving "%123%4567". At least
		// seven characters must remain after the area code.
		formattedNumber = "%" + formattedNumber.substring(0, 3) + "%" + formattedNumber.substring(3, 7);
		return formattedNumber;
	}

	public static String formatNumberToPlain(String number) {
		// Null, short or already plain numbers return unchanged. The '1' is trimmed before spaces
		// go, so "1 (555) 123-4567" becomes " 555 1234567" and then "5551234567"; a '+' is not
		// removed here.
		if ((number == null) || (number.length() < 10) || (isValidNumber(number))) {
			return number;
		} else {
			String trimmedNumber = number.replace("(", "").replace(")", "")
					.replace("-", "");
			trimmedNumber = trimCountryCode(trimmedNumber);
			trimmedNumber = trimmedNumber.replace(" ", "");
			return trimmedNumber;
		}
	}

	public static String getShortenedAddress(String address, String city, String state) {

		StringBuffer displayString = new StringBuffer();
		int pos = -1;

		if (!TextUtils.isEmpty(address)) {
			displayString.append(address.trim()+"\n");
			// Removes everything before the first space but keeps that space: "12 Oak St, Apt 4"
			// becomes " Oak St, Apt 4\n".
			pos = displayString.indexOf(" ");
			if (pos != -1)
				displayString.replace(0, pos, "");
			
			// The last comma, or else the last " Ste ", is replaced together with all that
			// follows, including the added newline, by one newline, so the example becomes " Oak
			// St\n"; with neither marker the first newline stays.
			pos = displayString.lastIndexOf(",");
			if (pos != -1) {
				displayString.replace(pos, displayString.length(), "\n");
			} else {
				final String apt = " Ste ";
				int pos1 = displayString.lastIndexOf(apt);
				if (pos1 != -1)
					displayString.replace(pos1, displayString.length(), "\n");
			}
		}

		if (!TextUtils.isEmpty(city))
			displayString.append(city);

		if ((!TextUtils.isEmpty(city)) && (!TextUtils.isEmpty(state)))
			displayString.append(", ");

		if (!TextUtils.isEmpty(state))
			displayString.append(state);

		return displayString.toString();
	}

	public static String getAptNumber(String address) {
		String apt = null;
		String token1 = ",";
		String token2 = " Ste ";
		int pos = -1;

		if (!TextUtils.isEmpty(address)) {
			
			String s = address.trim();
			
			// A comma wins over " Ste "; substring(pos + 1) keeps the space after a comma (" Apt
			// 4") but drops the one before Ste ("Ste 9"). Null when neither is found or the
			// address is empty.
			pos = s.lastIndexOf(token1);
			if (pos == -1)
				pos = s.lastIndexOf(token2);
			if (pos != -1)
				apt = s.substring(pos + 1);
		}
		
		return apt;
	}

	public static String getDisplayableAddress(String address, String city, String state, String zip) {

		StringBuffer displayString = new StringBuffer();

		if (!TextUtils.isEmpty(address))
			displayString.append(address + "\n");

		if (!TextUtils.isEmpty(city))
			displayString.append(city);

		if ((!TextUtils.isEmpty(city)) && (!TextUtils.isEmpty(state)))
			displayString.append(", ");

		if (!TextUtils.isEmpty(state))
			displayString.append(state);

		if (!TextUtils.isEmpty(zip))
			displayString.append(" " + zip);

		return displayString.toString();
	}

	public static String getSingleLineDisplayableAddress(String address, String city, String state) {

		StringBuffer displayString = new StringBuffer();

		// City and state are used only when address is empty, and are joined by a space, not a
		// comma.
		if (!TextUtils.isEmpty(address)) {
			displayString.append(address);
		} else {
			if (!TextUtils.isEmpty(city))
				displayString.append(city);

			if ((!TextUtils.isEmpty(city)) && (!TextUtils.isEmpty(state)))
				displayString.append(" ");

			if (!TextUtils.isEmpty(state))
				displayString.append(state);
		}
		return displayString.toString();
	}

	public static String getSingleLineDisplayableFullAddress(Address address) {
		StringBuilder displayString = new StringBuilder();

		if (!TextUtils.isEmpty(address.street)) {
			displayString.append(address.street);
			displayString.append(" ");
		}
		displayString.append(getSingleLineCityStateZipAddress(address));
		
		return displayString.toString();
	}
	
	public static StringBuilder getSingleLineCityStateZipAddress(Address address) {
		StringBuilder displayString = new StringBuilder();
		
		if (!TextUtils.isEmpty(address.city))
			displayString.append(address.city);

		// Separators are added only after existing text, so a missing city gives "ST 12345" and
		// all-empty fields give an empty builder.
		if ((!TextUtils.isEmpty(address.state))) {
			if (displayString.length() > 0)
				displayString.append(", ");
			displayString.append(address.state);
		}
		if ((!TextUtils.isEmpty(address.zip))) {
			if (displayString.length() > 0)
				displayString.append(" ");
			displayString.append(address.zip);
		}
		
		return displayString;
	}
	
	public static StringBuilder getCityStateOrZip(Location wpLocation) {
		StringBuilder displayString = new StringBuilder();
		
		if (!TextUtils.isEmpty(wpLocation.city))
			displayString.append(wpLocation.city);

		if ((!TextUtils.isEmpty(wpLocation.state))) {
			if (displayString.length() > 0)
				displayString.append(", ");
			displayString.append(wpLocation.state);
		}
		// The zip appears only when city and state are both empty.
		if (displayString.length() == 0 && (!TextUtils.isEmpty(wpLocation.zip))) {
			if (displayString.length() > 0)
				displayString.append(" ");
			displayString.append(wpLocation.zip);
		}
		
		return displayString;
	}
	
	private static boolean hoursContainsDay(String hours, int dayIndex) {
		boolean found = false;
		String day = DAYS[dayIndex];
		
		if (hours.toLowerCase().contains(day.toLowerCase()))
			found = true;
		
		return found;
	}
	
	private static String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	
	public static String getHoursToday(String[] hours) {
	
		String todaysHours = null;
		
		if (hours != null) {
		
			int dayOfWeek;
			Calendar calendar = Calendar.getInstance();
			
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one indexes DAYS,
			// where "sun" is 0.
			dayOfWeek--;
	
			boolean match = false;
			
			// The first entry containing today's abbreviation, ignoring case, wins and its text
			// after the first colon is returned trimmed: on Monday "Mon: 9:00-17:00" gives
			// "9:00-17:00". "Mon-Fri" does not match on Tuesday, and a winning entry with no colon
			// gives null.
			for (int i = 0; (!match) && (i < hours.length); i++) {
				if (hoursContainsDay(hours[i], dayOfWeek)) {
					match = true;
					int colon = hours[i].indexOf(':');
					if (colon != -1)
						todaysHours = hours[i].substring(colon + 1).trim();
				}
			}
		}
		return todaysHours;
	}
}
