/*
 * Holds one email address under the "address" key. A missing key reads as null, and a null address
 * is left out when written.
 */
package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One email address of a listing.
 */
public class Email extends Result {
    public String address;

    public Email() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        address = object.optString("address", null);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("address", address);
        return obj;
    }
}
