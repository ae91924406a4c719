/*
 * Models a listing for a person or a business. It extends ListingBase with an address stored as
 * flat top-level JSON keys, a list of people, previous addresses, a type, claim and user-generated
 * flags, and a business name and rank read from a nested "business" object. fromJSON lets
 * ListingBase read the shared fields first and then reads its own; toJSON extends the object
 * ListingBase builds. Helper methods pick a display name, the person or phone ranked "primary",
 * and the people ranked "secondary", who are treated as household members.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvanor.util.WPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Listing extends ListingBase{
    public String type;
    public boolean isClaimed;
    public boolean isUserGenerated;
    public Person[] people;
    public String shortId;
    public Address[] previousLocations;
    public String businessName;
    public String businessRank;
    public String provider;

    /**
     * Values that type is expected to hold; nothing in this class compares type against them.
     */
    public static final String LISTING_TYPE_HOME = "home";
    public static final String LISTING_TYPE_WORK = "work";

    /**
     * Rank values that the helper methods below compare against Person.rank and Phone.rank.
     */
    public static final String LISTING_RANK_PRIMARY = "primary";
    public static final String LISTING_RANK_SECONDARY = "secondary";
    // --- Constructors

    public Listing() {

    }

    public Listing(Parcel in) throws JSONException {
        super(in);
    }


    // --- JSON transfer
    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // ListingBase reads the shared fields (geo_location, phones, emails, accounts,
        // display_name, uid, is_premium) before the listing-specific ones below.
        super.fromJSON(object);

        // The address is read from flat keys rather than a nested object. It is reset to null when
        // all five parts are empty, so callers can test address for null instead of checking each
        // part.
        address = new Address();
        address.street = object.optString("street",null);
        address.city = object.optString("city",null);
        address.state = object.optString("state",null);
        address.zip = object.optString("zip",null);
        address.country = object.optString("country",null);
        if(TextUtils.isEmpty(address.street) &&
           TextUtils.isEmpty(address.city) &&
           TextUtils.isEmpty(address.state) &&
           TextUtils.isEmpty(address.zip) &&
           TextUtils.isEmpty(address.country)) {
            address = null;
        }

        shortId = object.optString("short_id",null);
        type = object.optString("type",null);
        uid = object.optString("uid", null);
        // Any non-zero integer counts as true; a missing key reads as 0 and so gives false.
        isClaimed = object.optInt("is_claimed", 0) != 0;
        isUserGenerated = object.optInt("is_ugc",0) != 0;

        // people stays null, not an empty array, when the key is missing; an empty JSON array
        // gives a zero-length array.
        JSONArray peopleArray = object.optJSONArray("people");
        if(peopleArray != null) {
            people = new Person[peopleArray.length()];
            for(int i=0; i<peopleArray.length(); i++) {
                Person person = new Person();
                person.fromJSON(peopleArray.getJSONObject(i));
                people[i] = person;
            }
        }

        provider = object.optString("provider",null);

        // Without a business object, businessName and businessRank keep their previous values.
        JSONObject businessObj = object.optJSONObject("business");
        if (businessObj != null) {
            businessName = businessObj.optString("business_name",null);
            businessRank = businessObj.optString("rank",null);
        }

        JSONArray previousLocArray = object.optJSONArray("previous_locations");
        if(previousLocArray != null) {
            previousLocations = new Address[previousLocArray.length()];
            for(int i=0; i<previousLocArray.length(); i++) {
                Address addr = new Address();
                addr.fromJSON(previousLocArray.getJSONObject(i));
                previousLocations[i] = addr;
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the object ListingBase builds and adds this class's keys to it.
        JSONObject obj = super.toJSON();
        // putOpt skips null values, so only the address parts that are set are written, as the
        // flat keys fromJSON reads.
        if (address != null){
            obj.putOpt("street", address.street);
            obj.putOpt("city", address.city);
            obj.putOpt("state", address.state);
            obj.putOpt("zip", address.zip);
            obj.putOpt("country", address.country);
        }
        obj.putOpt("short_id", shortId);
        obj.putOpt("type", type);
        obj.putOpt("uid", uid);
        // The flags are written as 1 only when true and are omitted otherwise. fromJSON reads a
        // missing key as 0, so both states survive a round trip.
        if (isClaimed) {
            obj.put("is_claimed", 1);
        }
        if (isUserGenerated) {
            obj.put("is_ugc", 1);
        }
        if(previousLocations != null) {
            JSONArray prevPhoneArray = new JSONArray();
            for(int i = 0; i < previousLocations.length; i++) {
                prevPhoneArray.put(previousLocations[i].toJSON());
            }
            obj.put("previous_locations", prevPhoneArray);
        }
        if (people != null) {
            JSONArray peopleArray = new JSONArray();
            for (int i = 0; i < people.length; i++) {
                peopleArray.put(people[i].toJSON());
            }
            obj.put("people", peopleArray);
        }
        obj.putOpt("provider", provider);

        // The business object is written when either name or rank is set; putOpt leaves out
        // whichever of the two is null.
        if (businessName != null || businessRank != null){
            JSONObject businessObj = new JSONObject();
            businessObj.putOpt("business_name", businessName);
            businessObj.putOpt("rank", businessRank);
            obj.put("business", businessObj);
        }
        return obj;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        if(!TextUtils.isEmpty(shortId)) {
            result.append("short_id: " + shortId + "\n");
        }
        if(!TextUtils.isEmpty(type)) {
            result.append("type: " + type + "\n");
        }
        if(!TextUtils.isEmpty(displayName)) {
            result.append("displayname: " + displayName + "\n");
        }
        if(!TextUtils.isEmpty(uid)) {
            result.append("uid: " + uid + " \n");
        }
        if(people != null) {
            result.append("--- people ---\n");
            for(int i=0; i<people.length; i++) {
                result.append("--- person #" + i +" ---\n");
                result.append(people[i].toString() + "\n");
            }
        }
        // provider is printed even when null, as "provider: null".
        result.append("provider: " + provider+ "\n");

        if(phones != null) {
            result.append("--- phones ---\n");
            for(int i=0; i<phones.length; i++) {
                result.append("--- phones #" + i +" ---\n");
                result.append(phones[i].toString() + "\n");
            }
        }
        if(address != null) {
            result.append("--- address ---\n");
            result.append(address.toString() + "\n");
        }
        if (previousLocations != null) {
            result.append("--- previous_locations ---\n");
            for(int i=0; i<previousLocations.length; i++) {
                result.append("--- previous location #" + i +" ---\n");
                result.append(previousLocations[i].toString() + "\n");
            }
        }

        if(geoData != null) {
            result.append("--- geodata ---\n");
            result.append(geoData.toString() + "\n");
        }
        if (!TextUtils.isEmpty(businessName)){
            result.append("business_name: " + businessName + "\n");
        }
        if(!TextUtils.isEmpty(businessRank)){
            result.append("rank: " + businessRank + "\n");
        }
        return result.toString();
    }

    // --- Convenience methods

    public String getNameForDisplay(String defaultName) {
        // Prefers displayName, then businessName, then defaultName, and treats an empty string as
        // missing. For example, displayName "" and businessName "Acme" give "Acme". If all three
        // are empty the result is null, even when defaultName is "" rather than null.
        String disName = defaultName;
        if (!TextUtils.isEmpty(displayName)){
           disName = displayName;
        } else if (!TextUtils.isEmpty(businessName)) {
            disName = businessName;
        } else if (!TextUtils.isEmpty(defaultName)) {
            disName = defaultName;
        }
        else{
            disName = null;
        }
        return disName;
    }

    /**
     * Returns the first person whose rank equals "primary" ignoring case. It returns null when
     * there is no match or when people is null or empty.
     */
    public Person getPrimaryPerson(){
        Person primaryPerson = null;
        if(people != null && people.length > 0) {
            for (Person person : people) {
                if (LISTING_RANK_PRIMARY.equalsIgnoreCase(person.rank)) {
                    primaryPerson = person;
                    break;
                }
            }
        }
        return primaryPerson;
    }

    /**
     * Same search as getPrimaryPerson but over phones: the first phone ranked "primary" ignoring
     * case, or null.
     */
    public Phone getPrimaryPhone(){
        Phone primaryPhone = null;
        if(phones != null && phones.length > 0){
            for (Phone phone : phones) {
                if (LISTING_RANK_PRIMARY.equalsIgnoreCase(phone.rank)) {
                    primaryPhone = phone;
                    break;
                }
            }
        }
        return primaryPhone;
    }

    public ReputationComment[] getPhoneComments(int index){
        // Returns the comments of the phone at index. It returns null when phones, that phone's
        // reputation or its comments are missing, or when index is at or past the array length.
        if(phones != null && phones.length > index && phones[index].reputation != null && phones[index].reputation.comments != null){
            return phones[index].reputation.comments;
        }
        return null;
    }

    /**
     * Joins the names of people whose rank is exactly "secondary" with ", ". The match is
     * case-sensitive, unlike in getPrimaryPerson, and the first, middle and last names are each
     * added only when non-empty. Members Ann Lee and Bo Kim give "Ann Lee, Bo Kim"; with no
     * members the result is an empty string.
     */
    public String getHouseholdMemberString(){
        int householdMembersFound = 0;
        StringBuffer householdMembers = new StringBuffer("");

        if(people != null && people.length > 0) {
            for (Person person : people) {
                if (person.rank != null && person.rank.equals(LISTING_RANK_SECONDARY)) {
                    // The separator goes before every member except the first, so the string never
                    // starts with a comma.
                    if (householdMembersFound > 0) householdMembers.append(", ");
                    if (!TextUtils.isEmpty(person.firstName)) {
                        householdMembers.append(person.firstName);
                        householdMembers.append(" ");

                    }
                    if (!TextUtils.isEmpty(person.middleName)) {
                        householdMembers.append(person.middleName);
                        householdMembers.append(" ");
                    }
                    if (!TextUtils.isEmpty(person.lastName)) {
                        householdMembers.append(person.lastName);
                    }
                    householdMembersFound += 1;
                }
            }
        }
        return householdMembers.toString();
    }

    /**
     * Uses the same case-sensitive "secondary" match, but returns null rather than an empty list
     * when no person qualifies.
     */
    public ArrayList<Person> getHouseholdMembers() {
        if(people != null && people.length > 0) {
            ArrayList<Person> list = new ArrayList<Person>();
            for (Person person : people) {
                if (person.rank != null && person.rank.equals(LISTING_RANK_SECONDARY)) {
                    list.add(person);
                }
            }
            if (list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * True only when the listing has no people and a non-empty businessName.
     */
    public boolean isBusinessLisitng() {
        return ((people == null || people.length==0) &&  !TextUtils.isEmpty(businessName));
    }

    /**
     * True when both displayName and businessName are null or empty.
     */
    public boolean isUnidentified() {
        return TextUtils.isEmpty(displayName) && TextUtils.isEmpty(businessName);
    }

    /**
     * Like the other creators, this logs a JSONException from the Parcel constructor and returns
     * null.
     */
    public static final Parcelable.Creator<Listing> CREATOR = new Parcelable.Creator<Listing>() {
        public Listing createFromParcel(Parcel source) {
            Listing result = null;
            try {
                result = new Listing(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };
}
