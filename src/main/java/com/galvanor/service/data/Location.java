/*
 * Holds a named place with an id, street, city, state, zip and an optional GeoLocation. It
 * converts to and from a flat JSON object with the point nested, prints itself for debugging, and
 * is rebuilt from a Parcel through CREATOR. fromJSON and toJSON use the same keys, so a written
 * object reads back to the same fields.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvanor.util.WPLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place the user can search in: a parsed or suggested location of a search, or the stored last
 * location. The point is under "geo_location", as in listings.
 */
public class Location extends Result {
    public String name;
    public String id;
    public String street;
    public String city;
    public String state;
    public String zip;
    public GeoLocation geoLocation;

    public Location() { }

    /**
     * Any JSONException from the Result constructor propagates to CREATOR.
     */
    public Location(Parcel in) throws JSONException {
        super(in);
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // Each string field is assigned from optString, so a missing key gives null and clears an
        // earlier value.
        name = object.optString("name", null);
        id = object.optString("id", null);
        street = object.optString("street", null);
        city = object.optString("city", null);
        state = object.optString("state", null);
        zip = object.optString("zip", null);
        // Unlike the string fields, geoLocation is not reset: when "geo_location" is missing or
        // not an object, an earlier point stays.
        JSONObject geoObj = object.optJSONObject("geo_location");
        if (geoObj != null) {
            geoLocation = new GeoLocation();
            geoLocation.fromJSON(geoObj);
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // putOpt drops null values, so absent fields stay absent and read back as null.
        obj.putOpt("name", name);
        obj.putOpt("id", id);
        obj.putOpt("street", street);
        obj.putOpt("city", city);
        obj.putOpt("state", state);
        obj.putOpt("zip", zip);
        if (geoLocation != null) {
            obj.put("geo_location", geoLocation.toJSON());
        }
        return obj;
    }

    public String toString() {
        // Only non-empty fields print, each on its own line, followed by the point's own lines
        // with no heading. A location with no fields and no point prints as an empty string.
        StringBuffer result = new StringBuffer();
        if (!TextUtils.isEmpty(name)) {
            result.append("name: " + name + "\n");
        }
        if (!TextUtils.isEmpty(id)) {
            result.append("id: " + id + "\n");
        }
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
        if (geoLocation != null) {
            result.append(geoLocation.toString());
        }
        return result.toString();
    }

    /**
     * Returns null, after logging, when the parcel cannot be rebuilt.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel source) {
            Location result = null;
            try {
                result = new Location(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
