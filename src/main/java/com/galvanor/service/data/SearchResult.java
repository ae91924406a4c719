/*
 * Carries one page of search listings and the total hit count, and crosses a Parcel as the JSON
 * text that Result writes and reads. Each Listing converts itself, so this class only walks the
 * array in both directions.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanor.util.WPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a people, reverse phone or reverse address search: the listings of the page and the
 * total number of listings available for the search.
 */
public class SearchResult extends Result {
    public Listing[] listings;
    public int totalAvailable;

    public SearchResult() { }

    /**
     * Result's constructor reads the parcel string and calls this class's fromJSON, so both fields
     * are filled once super returns.
     */
    public SearchResult(Parcel in) throws JSONException {
        super(in);
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // A reply without total_available counts as 0.
        totalAvailable = object.optInt("total_available", 0);
        JSONArray listingsArray = object.optJSONArray("listings");
        // Without a listings array, listings stays null rather than empty; toJSON then omits the
        // key, so the null survives a parcel round trip.
        if (listingsArray != null) {
            listings = new Listing[listingsArray.length()];
            for (int i = 0; i < listingsArray.length(); i++) {
                Listing listing = new Listing();
                // getJSONObject throws when an element is not an object, which aborts the whole
                // read; through CREATOR the parcel then yields null.
                listing.fromJSON(listingsArray.getJSONObject(i));
                listings[i] = listing;
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("total_available", totalAvailable);
        if (listings != null) {
            JSONArray listingsArray = new JSONArray();
            for (int i = 0; i < listings.length; i++) {
                listingsArray.put(listings[i].toJSON());
            }
            obj.put("listings", listingsArray);
        }
        return obj;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("total_available: " + totalAvailable + "\n");
        if (listings != null) {
            for (int i = 0; i < listings.length; i++) {
                // Sections are numbered from 0, as in "--- Listing #0 ---", and each is followed
                // by the listing's text and an extra newline.
                result.append("--- Listing #" + i + " ---\n");
                result.append(listings[i].toString() + "\n");
            }
        }
        return result.toString();
    }

    /**
     * Returns null, after logging, when the parcel cannot be rebuilt.
     */
    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        public SearchResult createFromParcel(Parcel source) {
            SearchResult result = null;
            try {
                result = new SearchResult(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
