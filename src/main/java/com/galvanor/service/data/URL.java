/*
 * Holds a link target and label that arrive in one of two JSON key conventions, href/name or
 * url/linktext. fromJSON records which convention it saw, and toJSON and toString write back in
 * that same one.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanor.util.WPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class URL extends Result {
    public String name;
    public String url;

    private boolean isUrlStyle; // true for the "url"/"linktext" convention, false for "href"/"name"

    public URL(){ }

    public URL(Parcel in) throws JSONException {
        super(in);
    }


    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        if(object != null) {
            isUrlStyle = false;
            // Whether href is present decides the style. When href is missing, url and linktext
            // are read instead and the flag is set. For {"url":"a","linktext":"b"}, url becomes
            // "a", name becomes "b", and toJSON later writes url/linktext.
            url = object.optString("href",null);
            if (url == null) {
                url = object.optString("url",null);
                name = object.optString("linktext",null);
                isUrlStyle = true;
            }
            else {
                name = object.optString("name",null);
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // An instance that was never parsed keeps isUrlStyle false, so it writes href/name.
        if (isUrlStyle) {
            obj.putOpt("url", url);
            obj.putOpt("linktext", name);
        } else {
            obj.putOpt("href", url);
            obj.putOpt("name", name);
        }

        return obj;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        if(isUrlStyle) {
            result.append("url: " + url + "\n");
            result.append("linktext: " + name + "\n");
        } else {
            result.append("href: " + url + "\n");
            result.append("name: " + name + "\n");
        }
        return result.toString();
    }

    /**
     * A JSONException from the Parcel constructor is logged and null is returned.
     */
    public static final Parcelable.Creator<URL> CREATOR = new Parcelable.Creator<URL>() {
        public URL createFromParcel(Parcel source) {
            URL result = null;
            try {
                result = new URL(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public URL[] newArray(int size) {
            return new URL[size];
        }
    };
}
