package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Licence status of the user. license is null when the user has none. expirationDate is in seconds
 * since the epoch. A reply without "is_expired" counts as expired.
 */
public class LicenseResult extends Result {
    public License license;
    public boolean isExpired;
    public long expirationDate;

    public LicenseResult() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        license = null;
        JSONObject licenseObj = object.optJSONObject("license");
        if (licenseObj != null) {
            license = new License();
            license.fromJSON(licenseObj);
        }
        isExpired = object.optBoolean("is_expired", true);
        expirationDate = object.optLong("expiration_date", 0);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        if (license != null) {
            obj.put("license", license.toJSON());
        }
        obj.put("is_expired", isExpired);
        obj.put("expiration_date", expirationDate);
        return obj;
    }

    /**
     * The licence held; its type is 1 for a trial.
     */
    public static class License extends Result {
        private int licenseType;

        @Override
        public void fromJSON(JSONObject object) throws JSONException {
            licenseType = object.optInt("license_type", 0);
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("license_type", licenseType);
            return obj;
        }

        public int getLicenseType() {
            return licenseType;
        }
    }
}
