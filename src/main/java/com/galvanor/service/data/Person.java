/*
 * Converts one person record between JSON with snake_case keys and public fields, and renders it
 * as text. Each field maps to exactly one key in both directions, so a record that is read and
 * written back keeps the same keys.
 */
package com.galvanor.service.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person of a listing. rank is "primary" for the listed person and "secondary" for the other
 * household members.
 */
public class Person extends Result {
    public String rank;
    public String firstName;
    public String middleName;
    public String lastName;
    public String jobTitle;
    public String ageRange;

    public Person() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // A missing key gives null instead of an empty string, which keeps the field out of
        // toJSON's output.
        rank = object.optString("rank", null);
        firstName = object.optString("first_name", null);
        middleName = object.optString("middle_name", null);
        lastName = object.optString("last_name", null);
        jobTitle = object.optString("job_title", null);
        ageRange = object.optString("age_range", null);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // putOpt skips null values, so fields that were never set are left out rather than written
        // as JSON null.
        obj.putOpt("rank", rank);
        obj.putOpt("first_name", firstName);
        obj.putOpt("middle_name", middleName);
        obj.putOpt("last_name", lastName);
        obj.putOpt("job_title", jobTitle);
        obj.putOpt("age_range", ageRange);
        return obj;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // TextUtils.isEmpty treats null and "" alike, so only filled fields print; a person with
        // only firstName "Ann" and lastName "Lee" gives "first_name: Ann\nlast_name: Lee\n".
        if (!TextUtils.isEmpty(rank)) {
            result.append("rank: " + rank + "\n");
        }
        if (!TextUtils.isEmpty(firstName)) {
            result.append("first_name: " + firstName + "\n");
        }
        if (!TextUtils.isEmpty(middleName)) {
            result.append("middle_name: " + middleName + "\n");
        }
        if (!TextUtils.isEmpty(lastName)) {
            result.append("last_name: " + lastName + "\n");
        }
        if (!TextUtils.isEmpty(jobTitle)) {
            result.append("job_title: " + jobTitle + "\n");
        }
        if (!TextUtils.isEmpty(ageRange)) {
            result.append("age_range: " + ageRange + "\n");
        }
        return result.toString();
    }
}
