/*
 * Holds the fields shared by listing types: display name, uid, address, a geolocation, phones,
 * emails, social accounts and a premium flag. fromJSON reads every field except address, passing
 * each nested entry to its own type's fromJSON, and toJSON writes them back under the same keys.
 * Listing calls both through super and adds its own fields.
 */
package com.galvanor.service.data;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingBase extends Result {
    public String displayName;
    public String uid;
    /**
     * Neither fromJSON nor toJSON here reads or writes address; a subclass has to fill it and
     * write it.
     */
    public Address address;
    public GeoLocation geoData;
    public Phone[] phones;
    public Email[] emails;
    public boolean isPremium;
    public SocialAccount[] socialAccounts;


    // --- Constructors

    public ListingBase() { }

    public ListingBase(Parcel in) throws JSONException {
        super(in);
    }


    // --- JSON transfer

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // Each nested field is replaced only when its key is present; otherwise it keeps its
        // previous value.
        JSONObject geoObj = object.optJSONObject("geo_location");
        if(geoObj != null) {
            geoData = new GeoLocation();
            geoData.fromJSON(geoObj);
        }
        JSONArray phonesArray = object.optJSONArray("phones");
        if(phonesArray != null) {
            phones = new Phone[phonesArray.length()];
            for(int i=0; i<phonesArray.length(); i++) {
                Phone phone = new Phone();
                phone.fromJSON(phonesArray.getJSONObject(i));
                phones[i] = phone;
            }
        }

        JSONArray emailsArray = object.optJSONArray("emails");
        if(emailsArray != null) {
            emails = new Email[emailsArray.length()];
            for(int i=0; i<emailsArray.length(); i++) {
                Email email = new Email();
                email.fromJSON(emailsArray.getJSONObject(i));
                emails[i] = email;
            }
        }

        JSONArray socialAccountsArray = object.optJSONArray("accounts");
        if(socialAccountsArray != null) {
            socialAccounts = new SocialAccount[socialAccountsArray.length()];
            for(int i=0; i<socialAccountsArray.length(); i++) {
                SocialAccount account = new SocialAccount();
                account.fromJSON(socialAccountsArray.getJSONObject(i));
                socialAccounts[i] = account;
            }
        }



        displayName = object.optString("display_name",null);
        uid = object.optString("uid", null);
        // Defaults to false when is_premium is absent.
        isPremium = object.optBoolean("is_premium", false);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // putOpt leaves out a null uid or display name, while is_premium is written every time.
        obj.putOpt("uid", uid);
        obj.putOpt("display_name", displayName);
        if (geoData != null) {
            obj.put("geo_location", geoData.toJSON());
        }
        if(phones != null) {
            JSONArray phonesArray = new JSONArray();
            for(int i=0; i<phones.length; i++) {
                phonesArray.put(phones[i].toJSON());
            }
            obj.put("phones", phonesArray);
        }
        if(emails != null) {
            JSONArray emailsArray = new JSONArray();
            for(int i=0; i<emails.length; i++) {
                emailsArray.put(emails[i].toJSON());
            }
            obj.put("emails", emailsArray);
        }
        if(socialAccounts != null) {
            JSONArray socialAccountsArray = new JSONArray();
            for(int i=0; i<socialAccounts.length; i++) {
                socialAccountsArray.put(socialAccounts[i].toJSON());
            }
            obj.put("accounts", socialAccountsArray);
        }
        obj.put("is_premium", isPremium);
        return obj;
    }

    /**
     * Ignores defaultName and returns displayName, which may be null; Listing overrides this with
     * a fallback chain.
     */
    public String getNameForDisplay(String defaultName) {
        return displayName;
    }
}
