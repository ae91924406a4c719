/*
 * Holds app configuration read from a JSON document whose fields sit under a "response" object:
 * category lists for a picker and a store locator, splash screen geolocations and a call-log
 * delivery flag. fromJSON fills the fields from that object and also derives a "Popular" category
 * from the store locator list. toJSON writes the same keys back under "response". CREATOR rebuilds
 * instances from an Android Parcel through the Parcel constructor.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanor.util.WPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration extends Result {
    public GeoLocation[] splashScreenLocations;
    /**
     * Built only in fromJSON and never written by toJSON, so it is non-null only after fromJSON
     * has seen store_locator_categories.
     */
    public BusinessCategory popularCategories;
    public BusinessCategory[] pickerCategories;
    public BusinessCategory[] storeLocatorCategories;
    /**
     * Read with optBoolean, so a missing key leaves it false.
     */
    public boolean deliverCallLogData;

    public Configuration() {
    }

    /**
     * Delegates to the Result Parcel constructor; a JSONException from it propagates to CREATOR.
     */
    public Configuration(Parcel in) throws JSONException {
        super(in);
    }


    @Override
    public JSONObject toJSON() throws JSONException {
        // All fields are nested under "response", the same wrapper fromJSON expects, so the output
        // can be parsed back by fromJSON.
        JSONObject obj = new JSONObject();
        JSONObject response = new JSONObject();
        // Each array is written only when non-null; a zero-length array is still written as an
        // empty JSON array.
        if (pickerCategories != null) {
            JSONArray jCategories = new JSONArray();
            for (BusinessCategory cat : pickerCategories) {
                jCategories.put(cat.toJSON());
            }
            response.put("picker_categories", jCategories);
        }
        if (storeLocatorCategories != null) {
            JSONArray jCategories = new JSONArray();
            for (BusinessCategory cat : storeLocatorCategories) {
                jCategories.put(cat.toJSON());
            }
            response.put("store_locator_categories", jCategories);
        }
        if (splashScreenLocations != null) {
            JSONArray jLocations = new JSONArray();
            for (GeoLocation loc : splashScreenLocations) {
                jLocations.put(loc.toJSON());
            }
            response.put("splash_screen_geodata", jLocations);
        }
        // The flag is written every time, unlike the arrays above.
        response.put("deliver_call_log_data", deliverCallLogData);
        obj.put("response", response);
        return obj;
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // Without a "response" object nothing changes, and every field keeps its previous value.
        JSONObject configResponse = object.optJSONObject("response");
        if (configResponse != null) {
            JSONArray slCategories = configResponse.optJSONArray("store_locator_categories");
            if (slCategories != null) {
                // popularCategories is created only in this branch, so it stays null when the
                // store locator list is absent.
                storeLocatorCategories = new BusinessCategory[slCategories.length()];
                popularCategories = new BusinessCategory();
                popularCategories.name = "Popular";
                popularCategories.tagline = "store_locator_category";
                // id starts empty and collects every store locator category id, each followed by a
                // comma: ids "12" and "7" give "12,7,".
                popularCategories.id = "";

                for (int i = 0; i < slCategories.length(); i++) {
                    // getJSONObject throws JSONException for a non-object element, which stops the
                    // parse with the earlier fields already set.
                    JSONObject category = slCategories.getJSONObject(i);
                    BusinessCategory bcat = new BusinessCategory();
                    bcat.fromJSON(category);
                    storeLocatorCategories[i] = bcat;
                    popularCategories.id += bcat.id + ",";
                }
            }
            JSONArray pickerCategoriesJSON = configResponse.optJSONArray("picker_categories");
            if (pickerCategoriesJSON != null) {
                pickerCategories = new BusinessCategory[pickerCategoriesJSON.length()];
                for (int i = 0; i < pickerCategoriesJSON.length(); i++) {
                    JSONObject category = pickerCategoriesJSON.getJSONObject(i);
                    BusinessCategory bcat = new BusinessCategory();
                    bcat.fromJSON(category);
                    pickerCategories[i] = bcat;
                }
            }

            JSONArray splashScreenGeodata = configResponse.optJSONArray("splash_screen_geodata");
            if (splashScreenGeodata != null) {
                splashScreenLocations = new GeoLocation[splashScreenGeodata.length()];
                for (int i = 0; i < splashScreenGeodata.length(); i++) {
                    JSONObject location = splashScreenGeodata.getJSONObject(i);
                    GeoLocation geoLoc = new GeoLocation();
                    geoLoc.fromJSON(location);
                    splashScreenLocations[i] = geoLoc;
                }
            }

            // A missing key yields false.
            deliverCallLogData = configResponse.optBoolean("deliver_call_log_data");
        }
    }

    public String toString() {
        StringBuffer result = new StringBuffer();

        if (popularCategories != null) {
            result.append("--- popularCategories ---\n");
            result.append(popularCategories.toString() + "\n");
        }

        if (pickerCategories != null) {
            result.append("--- pickerCategories ---\n");
            for (int i = 0; i < pickerCategories.length; i++) {
                result.append("--- pickerCategories #" + i + " ---\n");
                result.append(pickerCategories[i].toString() + "\n");
            }
        }

        if (splashScreenLocations != null) {
            result.append("--- splashScreenLocations ---");
            for (int i = 0; i < splashScreenLocations.length; i++) {
                result.append("--- splashScreenLocations #" + i + " ---\n");
                result.append(splashScreenLocations[i].toString() + "\n");
            }
        }

        if (storeLocatorCategories != null) {
            result.append("--- storeLocatorCategories ---");
            for (int i = 0; i < storeLocatorCategories.length; i++) {
                result.append("--- storeLocatorCategories #" + i + " ---\n");
                result.append(storeLocatorCategories[i].toString() + "\n");
            }
        }

        // This line is appended even when every other section was skipped.
        result.append("--- deliver_call_log_data = " + deliverCallLogData);

        return result.toString();
    }

    /**
     * Android calls createFromParcel to rebuild instances; a JSONException is logged and null is
     * returned instead of throwing.
     */
    public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
        public Configuration createFromParcel(Parcel source) {
            Configuration result = null;
            try {
                result = new Configuration(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };
}
