/*
 * Holds a postal address as five optional strings, reads and writes them as a flat JSON object,
 * formats them for display and for debugging, and is rebuilt from a Parcel through CREATOR.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvanor.util.FormattingUtil;
import com.galvanor.util.WPLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address. The JSON keys are the same flat names Listing reads: street, city, state, zip
 * and country.
 */
public class Address extends Result {
    public String street;
    public String city;
    public String state;
    public String zip;
    public String country;

    public Address() { }

    /**
     * Any JSONException from the Result constructor propagates to CREATOR.
     */
    public Address(Parcel in) throws JSONException {
        super(in);
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // Every field is assigned, so a missing key gives null and clears an earlier value. A
        // numeric value such as a zip of 98101 is read as the text "98101".
        street = object.optString("street", null);
        city = object.optString("city", null);
        state = object.optString("state", null);
        zip = object.optString("zip", null);
        country = object.optString("country", null);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // putOpt skips null values, so null fields are left out and fromJSON reads them back as
        // null.
        obj.putOpt("street", street);
        obj.putOpt("city", city);
        obj.putOpt("state", state);
        obj.putOpt("zip", zip);
        obj.putOpt("country", country);
        return obj;
    }

    /**
     * Street on the first line, then "City, ST zip", e.g. "1 Main St\nSeattle, WA 98101".
     */
    public String getDisplayableAddress() {
        return FormattingUtil.getDisplayableAddress(street, city, state, zip);
    }

    public String toString() {
        // Lists only non-empty fields, one "name: value" line each. An address with no fields
        // gives an empty string.
        StringBuffer result = new StringBuffer();
        if (!TextUtils.isEmpty(street)) {
            result.append("street: " + street + "\n");
        }
        if (!TextUtils.isEmpty(city)) {
            result.append("city: " + city + "\n");
        }
        if (!TextUtils.isEmpty(state)) {
            result.append("state: " + state + "\n");
        }
        if (!TextUtils.isEmpty(zip)) {
            result.append("zip: " + zip + "\n");
        }
        if (!TextUtils.isEmpty(country)) {
            result.append("country: " + country + "\n");
        }
        return result.toString();
    }

    /**
     * Returns null, after logging, when the parcel cannot be rebuilt.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel source) {
            Address result = null;
            try {
                result = new Address(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
