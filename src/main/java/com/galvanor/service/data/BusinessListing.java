/*
 * Holds a business from a search or lookup: the fields ListingBase reads, plus a nested address,
 * text fields, string lists, a distance, and nested URL, Menu, Neighborhood, ReviewSummary and
 * Comment objects. fromJSON first lets ListingBase read its share, then reads the rest. toJSON
 * starts from ListingBase's object and adds the same keys fromJSON reads. The nested classes at
 * the end each map a few fields onto same-named JSON keys in the same way. CREATOR rebuilds an
 * instance from a Parcel.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvanor.util.FormattingUtil;
import com.galvanor.util.WPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business found by a business search or fetched by id. Unlike Listing, the address travels as
 * a nested "address" object. distance is in miles and null when the reply has none.
 */
public class BusinessListing extends ListingBase {
    public String tagline;
    public String editorial;
    public String description;
    public String attribution;
    public String searchID;
    /**
     * The arrays below stay null when their key is missing, and are empty when the reply has an
     * empty array.
     */
    public String[] photos;
    public String[] hours;
    public String[] paymentTypes;
    /**
     * 0 when the reply has no count.
     */
    public int checkinCount;
    public Double distance;
    public URL[] websiteURLs;
    public Menu[] menus;
    public Neighborhood[] neighborhoods;
    public ReviewSummary reviewSummary;
    public Comment[] comments;

    public BusinessListing() { }

    /**
     * Any JSONException from the ListingBase constructor propagates to CREATOR.
     */
    public BusinessListing(Parcel in) throws JSONException {
        super(in);
    }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // Runs first, so when the reply has an "address" object, the address read below is the one
        // kept.
        super.fromJSON(object);

        // optJSONObject gives null when the key is missing or not an object; address then keeps
        // its earlier value.
        JSONObject addressObj = object.optJSONObject("address");
        if (addressObj != null) {
            address = new Address();
            address.fromJSON(addressObj);
        }
        tagline = object.optString("tagline", null);
        editorial = object.optString("editorial", null);
        description = object.optString("description", null);
        attribution = object.optString("attribution", null);
        searchID = object.optString("search_id", null);
        // readStrings returns null for a missing key. A JSONException from it stops fromJSON with
        // the earlier fields already assigned.
        photos = readStrings(object.optJSONArray("photos"));
        hours = readStrings(object.optJSONArray("hours"));
        paymentTypes = readStrings(object.optJSONArray("payment_types"));
        checkinCount = object.optInt("checkin_count", 0);
        // isNull is true both for a missing key and for JSON null, and either gives null. A value
        // such as 1.5 stays 1.5 miles, while a value that is not a number, such as "far", becomes
        // NaN through optDouble.
        distance = object.isNull("distance") ? null : Double.valueOf(object.optDouble("distance"));

        JSONArray urlsArray = object.optJSONArray("website_urls");
        if (urlsArray != null) {
            // The array is sized from the reply before it is filled. getJSONObject throws if an
            // element is not an object, leaving websiteURLs sized but only partly filled.
            websiteURLs = new URL[urlsArray.length()];
            for (int i = 0; i < urlsArray.length(); i++) {
                URL url = new URL();
                url.fromJSON(urlsArray.getJSONObject(i));
                websiteURLs[i] = url;
            }
        }

        // Menus, neighborhoods and comments below follow the same pattern. A missing or non-array
        // key keeps the earlier array; otherwise each element becomes one object, in order.
        JSONArray menusArray = object.optJSONArray("menus");
        if (menusArray != null) {
            menus = new Menu[menusArray.length()];
            for (int i = 0; i < menusArray.length(); i++) {
                Menu menu = new Menu();
                menu.fromJSON(menusArray.getJSONObject(i));
                menus[i] = menu;
            }
        }

        JSONArray neighborhoodsArray = object.optJSONArray("neighborhoods");
        if (neighborhoodsArray != null) {
            neighborhoods = new Neighborhood[neighborhoodsArray.length()];
            for (int i = 0; i < neighborhoodsArray.length(); i++) {
                Neighborhood neighborhood = new Neighborhood();
                neighborhood.fromJSON(neighborhoodsArray.getJSONObject(i));
                neighborhoods[i] = neighborhood;
            }
        }

        // review_summary carries its own nested review list, read by ReviewSummary.fromJSON.
        JSONObject summaryObj = object.optJSONObject("review_summary");
        if (summaryObj != null) {
            reviewSummary = new ReviewSummary();
            reviewSummary.fromJSON(summaryObj);
        }

        JSONArray commentsArray = object.optJSONArray("comments");
        if (commentsArray != null) {
            comments = new Comment[commentsArray.length()];
            for (int i = 0; i < commentsArray.length(); i++) {
                Comment comment = new Comment();
                comment.fromJSON(commentsArray.getJSONObject(i));
                comments[i] = comment;
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the base object, so the ListingBase keys and the keys below end up in one
        // JSON object.
        JSONObject obj = super.toJSON();
        if (address != null) {
            obj.put("address", address.toJSON());
        }
        obj.putOpt("tagline", tagline);
        obj.putOpt("editorial", editorial);
        obj.putOpt("description", description);
        obj.putOpt("attribution", attribution);
        obj.putOpt("search_id", searchID);
        // writeStrings returns null for a null array, and putOpt then leaves the key out, matching
        // readStrings on the way back.
        obj.putOpt("photos", writeStrings(photos));
        obj.putOpt("hours", writeStrings(hours));
        obj.putOpt("payment_types", writeStrings(paymentTypes));
        // Always written, so a read-back gives the same count; a missing count also reads as 0.
        obj.put("checkin_count", checkinCount);
        // org.json rejects NaN and infinities, so such a distance is left out.
        if (distance != null && !distance.isNaN() && !distance.isInfinite()) {
            obj.put("distance", distance.doubleValue());
        }
        // Each nested array is written only when non-null. An empty array is written as [], so it
        // reads back as an empty array, not null.
        if (websiteURLs != null) {
            JSONArray urlsArray = new JSONArray();
            for (URL url : websiteURLs) {
                urlsArray.put(url.toJSON());
            }
            obj.put("website_urls", urlsArray);
        }
        if (menus != null) {
            JSONArray menusArray = new JSONArray();
            for (Menu menu : menus) {
                menusArray.put(menu.toJSON());
            }
            obj.put("menus", menusArray);
        }
        if (neighborhoods != null) {
            JSONArray neighborhoodsArray = new JSONArray();
            for (Neighborhood neighborhood : neighborhoods) {
                neighborhoodsArray.put(neighborhood.toJSON());
            }
            obj.put("neighborhoods", neighborhoodsArray);
        }
        if (reviewSummary != null) {
            obj.put("review_summary", reviewSummary.toJSON());
        }
        if (comments != null) {
            JSONArray commentsArray = new JSONArray();
            for (Comment comment : comments) {
                commentsArray.put(comment.toJSON());
            }
            obj.put("comments", commentsArray);
        }
        return obj;
    }

    /**
     * Today's opening hours from hours, or null when no entry names today.
     */
    public String getHoursToday() {
        return FormattingUtil.getHoursToday(hours);
    }

    /**
     * The address as two lines, or null when there is no address.
     */
    public String getDisplayableAddress() {
        // Delegates formatting to Address, so a null address gives null rather than an empty
        // string.
        return address != null ? address.getDisplayableAddress() : null;
    }

    public String toString() {
        // Prints only a summary: uid, display name, tagline, address, distance and isPremium.
        // Empty strings and null values are skipped, but isPremium always prints.
        StringBuffer result = new StringBuffer();
        if (!TextUtils.isEmpty(uid)) {
            result.append("uid: " + uid + "\n");
        }
        if (!TextUtils.isEmpty(displayName)) {
            result.append("display_name: " + displayName + "\n");
        }
        if (!TextUtils.isEmpty(tagline)) {
            result.append("tagline: " + tagline + "\n");
        }
        if (address != null) {
            result.append("--- address ---\n");
            result.append(address.toString());
        }
        // Distance prints as Double text, e.g. 1.5 or NaN.
        if (distance != null) {
            result.append("distance: " + distance + "\n");
        }
        result.append("is_premium: " + isPremium + "\n");
        return result.toString();
    }

    /**
     * Copies each element in order. A null array yields null, so a missing key stays distinct from
     * an empty list.
     */
    private static String[] readStrings(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    /**
     * The inverse of readStrings; null stays null so that putOpt can omit the key.
     */
    private static JSONArray writeStrings(String[] strings) {
        if (strings == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String s : strings) {
            array.put(s);
        }
        return array;
    }

    /**
     * A neighborhood the business lies in.
     */
    public static class Neighborhood extends Result {
        public String name;

        @Override
        public void fromJSON(JSONObject object) throws JSONException {
            // Name only. A missing key reads as null, and a null name writes an empty object.
            name = object.optString("name", null);
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.putOpt("name", name);
            return obj;
        }
    }

    /**
     * Rating summary; averageRating is on the same 1 to 5 scale as each review's rating.
     */
    public static class ReviewSummary extends Result {
        public int reviewCount;
        public double averageRating;
        public Review[] reviews;

        @Override
        public void fromJSON(JSONObject object) throws JSONException {
            // A missing count and a missing average both read as 0. reviewCount is read as given
            // and need not equal the length of reviews.
            reviewCount = object.optInt("review_count", 0);
            averageRating = object.optDouble("average_rating", 0);
            JSONArray reviewsArray = object.optJSONArray("reviews");
            if (reviewsArray != null) {
                // reviews is replaced only when the key holds an array; otherwise it keeps its
                // earlier value.
                reviews = new Review[reviewsArray.length()];
                for (int i = 0; i < reviewsArray.length(); i++) {
                    Review review = new Review();
                    review.fromJSON(reviewsArray.getJSONObject(i));
                    reviews[i] = review;
                }
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("review_count", reviewCount);
            // put(double) throws JSONException for a NaN or infinite average, and toJSON passes it
            // on.
            obj.put("average_rating", averageRating);
            if (reviews != null) {
                JSONArray reviewsArray = new JSONArray();
                for (Review review : reviews) {
                    reviewsArray.put(review.toJSON());
                }
                obj.put("reviews", reviewsArray);
            }
            return obj;
        }
    }

    /**
     * One review: a rating of 1 to 5 (0 when none), a title, the reviewer's name and an excerpt.
     */
    public static class Review extends Result {
        public int rating;
        public String title;
        public String userName;
        public String excerpt;

        @Override
        public void fromJSON(JSONObject object) throws JSONException {
            rating = object.optInt("rating", 0);
            title = object.optString("title", null);
            userName = object.optString("user_name", null);
            excerpt = object.optString("excerpt", null);
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            // Rating is always written, so a review without one reads back with 0.
            obj.put("rating", rating);
            obj.putOpt("title", title);
            obj.putOpt("user_name", userName);
            obj.putOpt("excerpt", excerpt);
            return obj;
        }
    }

    /**
     * A short comment (tip) left by a user.
     */
    public static class Comment extends Result {
        public String text;
        public User user;

        @Override
        public void fromJSON(JSONObject object) throws JSONException {
            text = object.optString("text", null);
            // A missing or non-object user leaves user as it was.
            JSONObject userObj = object.optJSONObject("user");
            if (userObj != null) {
                user = new User();
                user.fromJSON(userObj);
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.putOpt("text", text);
            // A comment with a user nests the user's object under "user", matching fromJSON.
            if (user != null) {
                obj.put("user", user.toJSON());
            }
            return obj;
        }
    }

    /**
     * The author of a comment: name and the url of a picture.
     */
    public static class User extends Result {
        public String name;
        public String imageUrl;

        @Override
        public void fromJSON(JSONObject object) throws JSONException {
            // Both keys are read with a null fallback and left out on write when null.
            name = object.optString("name", null);
            imageUrl = object.optString("image_url", null);
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.putOpt("name", name);
            obj.putOpt("image_url", imageUrl);
            return obj;
        }
    }

    /**
     * Returns null, after logging, when the parcel cannot be rebuilt.
     */
    public static final Parcelable.Creator<BusinessListing> CREATOR = new Parcelable.Creator<BusinessListing>() {
        public BusinessListing createFromParcel(Parcel source) {
            BusinessListing result = null;
            try {
                result = new BusinessListing(source);
            } catch (JSONException e) {
                WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            }
            return result;
        }

        public BusinessListing[] newArray(int size) {
            return new BusinessListing[size];
        }
    };
}
