/*
 * Wraps one BusinessListing, read from and written to the "nearest_listing" key. Both directions
 * skip it when it is absent or null.
 */
package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chain found by a business search, shown through its listing nearest to the searched place.
 */
public class BusinessChain extends Result {
    public BusinessListing nearestListing;

    public BusinessChain() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        JSONObject listingObj = object.optJSONObject("nearest_listing");
        // Without the key, or when it is not an object, nearestListing keeps whatever it held
        // before.
        if (listingObj != null) {
            nearestListing = new BusinessListing();
            nearestListing.fromJSON(listingObj);
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        if (nearestListing != null) {
            obj.put("nearest_listing", nearestListing.toJSON());
        }
        return obj;
    }

    public String toString() {
        // Prints the listing's own multi-line text, or "null" when there is none.
        return "nearest_listing: " + nearestListing + "\n";
    }
}
