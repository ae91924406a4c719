/*
 * Checks that Listing and BusinessSearchResult read the server's JSON into their fields, write
 * JSON that reads back unchanged, and survive a Parcel round trip. Each test parses a fixed reply
 * and spot-checks nested fields. It then compares toJSON strings twice: once after reading its own
 * output through fromJSON, and once after writing to and reading from a Parcel. Comparing
 * serialized strings covers every field toJSON writes without asserting each one, though a field
 * toJSON leaves out goes unchecked.
 */
package com.galvanor.service.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Listings and business search results read from the server's JSON, written back, and parcelled. */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    /**
     * A people listing as the server sends it. Street, city, state and zip are flat top-level
     * keys, alongside nested people, phones with a reputation, and previous locations.
     */
    private static final String LISTING = "{\"uid\":\"p100\",\"type\":\"home\",\"provider\":\"standard\","
            + "\"display_name\":\"John A Smith\",\"street\":\"123 Pine St\",\"city\":\"Seattle\",\"state\":\"WA\","
            + "\"zip\":\"98101\",\"country\":\"US\",\"geo_location\":{\"latitude\":47.6105,\"longitude\":-122.338,\"precision\":\"4\"},"
            + "\"people\":[{\"rank\":\"primary\",\"first_name\":\"John\",\"middle_name\":\"A\",\"last_name\":\"Smith\",\"age_range\":\"45-49\"},"
            + "{\"rank\":\"secondary\",\"first_name\":\"Mary\",\"last_name\":\"Smith\"}],"
            + "\"phones\":[{\"phone_number\":\"2065550101\",\"phone_type\":\"landline\",\"phone_rank\":\"primary\",\"carrier\":\"Puget Telephone\","
            + "\"reputation\":{\"spam_score\":0,\"comment_count\":1,\"comments\":[{\"content\":\"Friendly.\",\"userinfomation\":{\"FullName\":\"Jo\"}}]}}],"
            + "\"previous_locations\":[{\"street\":\"9 Elm Rd\",\"city\":\"Portland\",\"state\":\"OR\",\"zip\":\"97201\"}]}";

    /**
     * A business search reply with the result status and search id at the top. Under response sit
     * a premium array and primary listings with the total, parsed location and categories. The
     * premium listing nests its address, and total_num_results is 3 though only two listings are
     * present.
     */
    private static final String BUSINESS_REPLY = "{\"result\":{\"type\":\"success\"},\"search_id\":\"bs7\",\"response\":{"
            + "\"premium\":[{\"uid\":\"b1\",\"display_name\":\"Blue Door Cafe\",\"is_premium\":true,\"attribution\":\"Sponsored listing\","
            + "\"address\":{\"street\":\"210 Pike St\",\"city\":\"Seattle\",\"state\":\"WA\",\"zip\":\"98101\"}}],"
            + "\"primary\":{\"listings\":[{\"uid\":\"b2\",\"display_name\":\"Pine Street Coffee\",\"distance\":0.42,"
            + "\"geo_location\":{\"latitude\":47.61,\"longitude\":-122.34},\"phones\":[{\"phone_number\":\"2065550202\"}],"
            + "\"hours\":[\"Mon: 6am-6pm\"],\"review_summary\":{\"review_count\":1,\"average_rating\":4,"
            + "\"reviews\":[{\"rating\":4,\"title\":\"Good\",\"user_name\":\"Kim\",\"excerpt\":\"Strong coffee.\"}]},"
            + "\"menus\":[{\"type\":\"menu\",\"url\":\"http://127.0.0.1/menus/b2\"}]}],"
            + "\"total_num_results\":3,\"search_type\":\"category\",\"elapsed_time\":0.01,"
            + "\"parsed_location\":{\"city\":\"Seattle\",\"state\":\"WA\",\"geo_location\":{\"latitude\":47.6062,\"longitude\":-122.3321}},"
            + "\"dominant_category\":{\"id\":\"c_coffee\",\"name\":\"Coffee Shops\"},"
            + "\"result_categories\":[{\"id\":\"c_coffee\",\"name\":\"Coffee Shops\"},{\"id\":\"c_rest\",\"name\":\"Restaurants\"}]}}}";

    @Test
    public void listingFromServerJsonAndBackAndThroughAParcel() throws Exception {
        Listing listing = new Listing();
        listing.fromJSON(new JSONObject(LISTING));
        assertEquals("John A Smith", listing.displayName);
        // city is a top-level JSON key but is read into the nested address object.
        assertEquals("Seattle", listing.address.city);
        assertEquals("Mary", listing.people[1].firstName);
        assertEquals("2065550101", listing.phones[0].number);
        assertEquals("Jo", listing.phones[0].reputation.comments[0].userinfomation.get("FullName"));
        assertEquals("Portland", listing.previousLocations[0].city);
        assertEquals(47.6105, listing.geoData.latitude, 1e-9);

        Listing again = new Listing();
        // Reading its own output requires toJSON to write the keys fromJSON reads. The string
        // comparison also requires toJSON to write keys in a repeatable order.
        again.fromJSON(listing.toJSON());
        assertEquals(listing.toJSON().toString(), again.toJSON().toString());
        assertEquals(listing.toJSON().toString(), parcelled(listing, Listing.CREATOR).toJSON().toString());
    }

    @Test
    public void businessSearchResultFromServerJsonAndBackAndThroughAParcel() throws Exception {
        BusinessSearchResult result = new BusinessSearchResult();
        result.fromJSON(new JSONObject(BUSINESS_REPLY));
        assertEquals("bs7", result.searchID);
        // The total comes from total_num_results, not from counting the arrays, so it can exceed
        // the listings present.
        assertEquals(3, result.totalNumberOfResults);
        // The premium array is read into premiumListings, kept apart from the regular listings.
        assertEquals("Blue Door Cafe", result.premiumListings[0].displayName);
        assertEquals("Seattle", result.premiumListings[0].address.city);
        BusinessListing coffee = result.listings[0];
        assertEquals(0.42, coffee.distance, 1e-9);
        assertEquals("Kim", coffee.reviewSummary.reviews[0].userName);
        assertEquals("menu", coffee.menus[0].type);
        assertEquals("Seattle", result.parsedLocation.city);
        assertEquals("c_coffee", result.dominantCategory.id);
        assertEquals(2, result.resultCategories.length);

        BusinessSearchResult again = new BusinessSearchResult();
        again.fromJSON(result.toJSON());
        assertEquals(result.toJSON().toString(), again.toJSON().toString());
        assertEquals(result.toJSON().toString(), parcelled(result, BusinessSearchResult.CREATOR).toJSON().toString());
    }

    /**
     * Writes the value and rewinds to position 0 so the creator reads from the start; without the
     * rewind, reading would begin after the written data. It then builds a new object and recycles
     * the parcel.
     */
    private static <T extends Result> T parcelled(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }
}
