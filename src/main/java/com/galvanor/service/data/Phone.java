/*
 * Represents one phone number with a type, rank, carrier and an optional reputation, converted to
 * and from JSON keys that mostly carry a "phone_" prefix. fromJSON also derives the integer
 * phoneType from the type string. formatPhoneNumberForDisplay formats ten-character numbers for
 * display, and CREATOR rebuilds instances from a Parcel.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvanor.util.WPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Phone extends Result {
    /**
     * Possible values of phoneType, which only fromJSON assigns.
     */
    public static final int PHONE_TYPE_UNKNOWN = 0;
    public static final int PHONE_TYPE_LANDLINE = 1;
    public static final int PHONE_TYPE_MOBILE = 2;
    public static final int PHONE_TYPE_VOIP = 3;

    public String type;
    public String number;
    public String rank;
    public String carrier;
    public Reputation reputation;

    /**
     * Derived from type in fromJSON and never written by toJSON, so it is recomputed on every
     * parse.
     */
    public int phoneType;

    public Phone(){ }

    public Phone(Parcel in) throws JSONException {
        super(in);
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // A null object leaves every field unchanged.
        if(object != null) {
            type = object.optString("phone_type",null);
            number = object.optString("phone_number",null);
            rank = object.optString("phone_rank", null);
            carrier = object.optString("carrier", null);
            // The match ignores case, so "MOBILE" gives PHONE_TYPE_MOBILE; any other value, or a
            // missing type, gives PHONE_TYPE_UNKNOWN.
            if("mobile".equalsIgnoreCase(type)) phoneType =PHONE_TYPE_MOBILE;
            else if("landline".equalsIgnoreCase(type)) phoneType = PHONE_TYPE_LANDLINE;
            else if("non_fixed_voip".equalsIgnoreCase(type)) phoneType = PHONE_TYPE_VOIP;
            else phoneType = PHONE_TYPE_UNKNOWN;

            JSONObject phoneReputationObj = object.optJSONObject("reputation");
            if(phoneReputationObj != null){
                // reputation is replaced only when the key is present; otherwise it keeps its
                // previous value.
                reputation = new Reputation();
                reputation.fromJSON(phoneReputationObj);
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("phone_type", type);
        obj.putOpt("phone_number", number);
        obj.putOpt("phone_rank", rank);
        obj.putOpt("carrier", carrier);
        // The reputation object is nested under "reputation", the key fromJSON reads.
        if (reputation != null) {
            obj.putOpt("reputation", reputation.toJSON());
        }
        return obj;
    }

    /**
     * Only a string of exactly 10 characters is reformatted: "5551234567" becomes "(555)
     * 123-4567". Any other length, or null, is returned unchanged.
     */
    public String formatPhoneNumberForDisplay() {
        String result = number;
        if (number != null && number.length() == 10) {
            StringBuffer buf = new StringBuffer();
            buf.append("(");
            buf.append(number.substring(0, 3));
            buf.append(") ");
            buf.append(number.substring(3, 6));
            buf.append("-");
            buf.append(number.substring(6));
            result = buf.toString();
        }
        return result;
    }

    /**
     * carrier and phoneType are not included in the output.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        if(!TextUtils.isEmpty(type)) {
            result.append("phone_type: " + type + "\n");
        }
        if(!TextUtils.isEmpty(number)) {
            result.append("phone_number: " + number + "\n");
        }
        if(!TextUtils.isEmpty(rank)) {
            result.append("phone_rank: " + rank + "\n");
        }
        if(reputation != null) {
            result.append("phone_reputation: " + reputation.toString() + "\n");
        }
        return result.toString();
    }

    /**
     * A JSONException from the Parcel constructor is logged and null is returned.
     */
    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        public Phone createFromParcel(Parcel source) {
            Phone result = null;
            try {
                result = new Phone(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };
}
