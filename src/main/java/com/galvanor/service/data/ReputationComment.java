package com.galvanor.service.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user comment on a phone number. timestamp is seconds since the epoch as text. userinfomation
 * holds the commenter's details: the app sends "3" (device id) and "4" (name), and comments read
 * back carry the name under "FullName".
 */
public class ReputationComment extends Result {
    public String phone;
    public String timestamp;
    public String callerName;
    public String content;
    public String purpose;
    public int isSpam;
    public Map<String, String> userinfomation;

    public ReputationComment() {
        userinfomation = new HashMap<String, String>();
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        phone = object.optString("phone", null);
        timestamp = object.optString("timestamp", null);
        callerName = object.optString("caller_name", null);
        content = object.optString("content", null);
        purpose = object.optString("purpose", null);
        isSpam = object.optInt("is_spam", 0);
        // Always replaced, so the map is never null after reading.
        userinfomation = new HashMap<String, String>();
        JSONObject infoObj = object.optJSONObject("userinfomation");
        if (infoObj != null) {
            Iterator<?> keys = infoObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                userinfomation.put(key, infoObj.getString(key));
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("phone", phone);
        obj.putOpt("timestamp", timestamp);
        obj.putOpt("caller_name", callerName);
        obj.putOpt("content", content);
        obj.putOpt("purpose", purpose);
        obj.put("is_spam", isSpam);
        if (userinfomation != null) {
            obj.put("userinfomation", new JSONObject(userinfomation));
        }
        return obj;
    }

    public String toString() {
        return "phone: " + phone + "\ntimestamp: " + timestamp + "\ncaller_name: " + callerName
                + "\ncontent: " + content + "\npurpose: " + purpose + "\nis_spam: " + isSpam
                + "\nuserinfomation: " + userinfomation + "\n";
    }
}
