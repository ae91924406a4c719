/*
 * Holds a category's id, name and tagline, read and written under the same three keys. Missing
 * keys read as null, and null fields are left out when written.
 */
package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business category. id may also be a comma-joined list of ids (see Configuration's popular
 * category).
 */
public class BusinessCategory extends Result {
    public String id;
    public String name;
    public String tagline;

    public BusinessCategory() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        id = object.optString("id", null);
        name = object.optString("name", null);
        tagline = object.optString("tagline", null);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("id", id);
        obj.putOpt("name", name);
        obj.putOpt("tagline", tagline);
        return obj;
    }

    public String toString() {
        // Each field is on its own line, and a null field prints as the text "null".
        return "id: " + id + "\nname: " + name + "\ntagline: " + tagline + "\n";
    }
}
