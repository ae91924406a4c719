package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanor.util.WPLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A menu of a business. type is "menu" for a food menu and another value (e.g. "services") for a
 * list of services; url is where MenuHelper downloads the menu's content.
 */
public class Menu extends Result {
    public String type;
    public String url;

    public Menu() { }

    public Menu(Parcel in) throws JSONException {
        super(in);
    }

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

    /**
     * Returns null, after logging, when the parcel cannot be rebuilt.
     */
    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
        public Menu createFromParcel(Parcel source) {
            Menu result = null;
            try {
                result = new Menu(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
