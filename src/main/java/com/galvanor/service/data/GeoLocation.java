/*
 * Holds a latitude and longitude with an optional precision and name, mapped one to one onto
 * same-named JSON keys, and prints them for debugging.
 */
package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point with an optional place name. precision is the geocoding precision as text (a number,
 * lower is finer: 1 rooftop, 2 street, 3 postal code).
 */
public class GeoLocation extends Result {
    public double latitude;
    public double longitude;
    public String precision;
    public String name;

    public GeoLocation() { }

    /**
     * Leaves precision and name null, so toJSON writes only the two coordinates.
     */
    public GeoLocation(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // A missing or non-numeric coordinate reads as 0, so an absent point cannot be told apart
        // from 0,0 here.
        latitude = object.optDouble("latitude", 0);
        longitude = object.optDouble("longitude", 0);
        precision = object.optString("precision", null);
        name = object.optString("name", null);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("latitude", latitude);
        obj.put("longitude", longitude);
        obj.putOpt("precision", precision);
        obj.putOpt("name", name);
        return obj;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("latitude: " + latitude + "\n");
        result.append("longitude: " + longitude + "\n");
        // These checks are for null only, unlike the isEmpty checks elsewhere, so an empty
        // precision or name still prints.
        if (precision != null) {
            result.append("precision: " + precision + "\n");
        }
        if (name != null) {
            result.append("name: " + name + "\n");
        }
        return result.toString();
    }
}
