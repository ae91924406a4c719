package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanor.util.WPLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the data model. A Result travels in a Parcel as the text of its toJSON() and is rebuilt
 * through fromJSON, so subclasses only add a CREATOR and a (Parcel) constructor. Because fromJSON
 * runs inside the (Parcel) constructor, subclass fields must not have initializers.
 */
public class Result implements Parcelable {
    public String result;

    public Result() { }

    public Result(Parcel in) throws JSONException {
        String json = in.readString();
        fromJSON(new JSONObject(json != null ? json : "{}"));
    }

    public void fromJSON(JSONObject object) throws JSONException {
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes "{}" after logging when toJSON fails.
     */
    public void writeToParcel(Parcel dest, int flags) {
        String json;
        try {
            json = toJSON().toString();
        } catch (JSONException e) {
            WPLog.e("PARCELABLE", "error writing to Parcel", e);
            json = "{}";
        }
        dest.writeString(json);
    }
}
