package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One social network account of a listing: the network's name and the profile url.
 */
public class SocialAccount extends Result {
    public String type;
    public String url;

    public SocialAccount() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        type = object.optString("type", null);
        url = object.optString("url", null);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("type", type);
        obj.putOpt("url", url);
        return obj;
    }
}
