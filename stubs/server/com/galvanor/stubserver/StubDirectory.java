/*
 * Part of the stand-in for the app's API server (not available in this build): the directory
 * data it serves (stub-data.json) and the searches over it.
 */
package com.galvanor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the data file in memory and answers the searches: people by name and place, by street,
 * by phone and near a point; businesses by keyword, category, chain and distance; configuration,
 * user messages, menus and the reputation of numbers (with comments added at run time).
 */
class StubDirectory {
    static final String DATA_RESOURCE = "/com/galvanor/stubserver/stub-data.json";
    static final String DATA_FILE = "stubs/server/resources/com/galvanor/stubserver/stub-data.json";

    /** Error codes the app maps to messages (AppUtil.getErrorMessageResourceIdForErrorCode). */
    static final int ERROR_OTHER = 2;
    static final int ERROR_INVALID_LOCATION = 4;
    static final int ERROR_INSUFFICIENT_PARAMETERS = 10;
    static final int ERROR_INVALID_PHONE = 11;

    private static final double DEFAULT_BUSINESS_RADIUS_MILES = 25.0;
    private static final double DEFAULT_PEOPLE_RADIUS_MILES = 5.0;
    private static final String[] BUSINESS_SERVER_KEYS = {"categories", "keywords", "sponsored", "chain_id"};

    /** A search the server could not answer; code is one of the ERROR_ values. */
    static class SearchException extends Exception {
        final int code;

        SearchException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A page of listings, or the places to choose from when the place was ambiguous. */
    static class Page {
        JSONArray listings = new JSONArray();
        int total;
        JSONArray locationSuggestions;
    }

    /** The reputation of one number: counts and comments, newest last. */
    private static class Reputation {
        int spamScore;
        int rawSearches;
        final List<JSONObject> comments = new ArrayList<JSONObject>();
    }

    private final JSONObject mData;
    private final Map<String, JSONObject> mClients = new HashMap<String, JSONObject>();
    private final Map<String, Reputation> mReputations = new HashMap<String, Reputation>();
    private final Map<String, Map<String, String>> mBusinessSearches = new HashMap<String, Map<String, String>>();
    private final AtomicInteger mSearchCounter = new AtomicInteger();

    StubDirectory() throws IOException, JSONException {
        mData = new JSONObject(readData());
        JSONArray clients = mData.getJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            JSONObject client = clients.getJSONObject(i);
            mClients.put(client.getString("client_id"), client);
        }
        JSONArray reputations = mData.getJSONArray("phone_reputation");
        for (int i = 0; i < reputations.length(); i++) {
            JSONObject source = reputations.getJSONObject(i);
            Reputation reputation = new Reputation();
            reputation.spamScore = source.optInt("spam_score", 0);
            reputation.rawSearches = source.optInt("raw_searches", 0);
            JSONArray comments = source.optJSONArray("comments");
            for (int j = 0; comments != null && j < comments.length(); j++) {
                reputation.comments.add(comments.getJSONObject(j));
            }
            mReputations.put(source.getString("phone"), reputation);
        }
    }

    /** From the class path when the resources are on it, else from the project's file. */
    private static String readData() throws IOException {
        InputStream in = StubDirectory.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("user.dir"), DATA_FILE));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // --- clients and accounts

    /** The client's secret, or null for an unknown client. */
    synchronized String getClientSecret(String clientId) {
        JSONObject client = clientId == null ? null : mClients.get(clientId);
        return client == null ? null : client.optString("secret", null);
    }

    synchronized boolean isPremiumClient(String clientId) {
        JSONObject client = clientId == null ? null : mClients.get(clientId);
        return client != null && "premium".equals(client.optString("tier"));
    }

    /** The account's s_id when email and password match one, else null. */
    synchronized String checkAccount(String email, String password) throws JSONException {
        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("email").equalsIgnoreCase(trim(email)) && account.getString("password").equals(password)) {
                return account.getString("s_id");
            }
        }
        return null;
    }

    synchronized String getAccountName(String sId) throws JSONException {
        JSONArray accounts = mData.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("s_id").equals(sId)) {
                return account.optString("name", sId);
            }
        }
        return sId;
    }

    // --- places

    /**
     * The places a "where" names: "City, ST", "City ST", "City", "ST" or a zip. An empty where
     * gives null (no place filter). A where naming no known place fails with ERROR_INVALID_LOCATION.
     */
    private List<JSONObject> resolvePlaces(String where) throws JSONException, SearchException {
        String text = trim(where);
        if (text.length() == 0) {
            return null;
        }
        String city = null;
        String state = null;
        String zip = null;
        if (text.matches("\\d{5}(-\\d{4})?")) {
            zip = text.substring(0, 5);
        } else {
            String[] parts = text.split(",");
            if (parts.length >= 2) {
                city = parts[0].trim();
                state = parts[1].trim().split("\\s+")[0];
            } else if (text.matches("(?i)[a-z]{2}")) {
                state = text;
            } else {
                String[] words = text.split("\\s+");
                String last = words[words.length - 1];
                if (words.length > 1 && last.matches("(?i)[a-z]{2}") && isKnownState(last)) {
                    state = last;
                    city = text.substring(0, text.length() - last.length()).trim();
                } else {
                    city = text;
                }
            }
        }

        List<JSONObject> matches = new ArrayList<JSONObject>();
        JSONArray places = mData.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (zip != null && !zip.equals(place.optString("zip"))) {
                continue;
            }
            if (city != null && city.length() > 0 && !city.equalsIgnoreCase(place.optString("city"))) {
                continue;
            }
            if (state != null && !state.equalsIgnoreCase(place.optString("state"))) {
                continue;
            }
            matches.add(place);
        }
        if (matches.isEmpty()) {
            throw new SearchException(ERROR_INVALID_LOCATION, "Unknown location: " + text);
        }
        return matches;
    }

    private boolean isKnownState(String state) throws JSONException {
        JSONArray places = mData.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (state.equalsIgnoreCase(places.getJSONObject(i).optString("state"))) {
                return true;
            }
        }
        return false;
    }

    /** A city name without a state that several states have is ambiguous. */
    private static boolean isAmbiguous(List<JSONObject> places) {
        if (places == null || places.size() < 2) {
            return false;
        }
        String city = places.get(0).optString("city");
        for (JSONObject place : places) {
            if (!city.equalsIgnoreCase(place.optString("city"))) {
                return false;
            }
        }
        return true;
    }

    private static JSONArray toLocationSuggestions(List<JSONObject> places) throws JSONException {
        JSONArray suggestions = new JSONArray();
        for (JSONObject place : places) {
            JSONObject location = new JSONObject();
            location.put("id", place.optString("id"));
            location.put("city", place.optString("city"));
            location.put("state", place.optString("state"));
            location.put("zip", place.optString("zip"));
            location.put("geo_location", copy(place.getJSONObject("geo_location")));
            suggestions.put(location);
        }
        return suggestions;
    }

    private static boolean inPlaces(String city, String state, String zip, List<JSONObject> places) {
        if (places == null) {
            return true;
        }
        for (JSONObject place : places) {
            if (place.optString("city").equalsIgnoreCase(city) && place.optString("state").equalsIgnoreCase(state)) {
                return true;
            }
            if (zip != null && zip.equals(place.optString("zip")) && place.optString("state").equalsIgnoreCase(state)) {
                return true;
            }
        }
        return false;
    }

    // --- people

    synchronized Page peopleSearch(String name, String where, int page, int pageSize) throws JSONException, SearchException {
        String[] tokens = trim(name).toLowerCase(Locale.US).split("[\\s,]+");
        if (tokens.length == 0 || tokens[0].length() == 0) {
            throw new SearchException(ERROR_INSUFFICIENT_PARAMETERS, "A name is required.");
        }
        List<JSONObject> places = resolvePlaces(where);
        if (isAmbiguous(places)) {
            return refinement(places);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray people = mData.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject listing = people.getJSONObject(i);
            if (nameMatches(listing, tokens) && inPlaces(listing.optString("city"), listing.optString("state"), listing.optString("zip"), places)) {
                found.add(listing);
            }
        }
        sortByDisplayName(found);
        return page(found, page, pageSize);
    }

    synchronized Page reverseAddress(String street, String where, int page, int pageSize) throws JSONException, SearchException {
        String wanted = normalizeStreet(street);
        if (wanted.length() == 0) {
            throw new SearchException(ERROR_INSUFFICIENT_PARAMETERS, "A street is required.");
        }
        List<JSONObject> places = resolvePlaces(where);
        if (isAmbiguous(places)) {
            return refinement(places);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray people = mData.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject listing = people.getJSONObject(i);
            if (normalizeStreet(listing.optString("street")).contains(wanted)
                    && inPlaces(listing.optString("city"), listing.optString("state"), listing.optString("zip"), places)) {
                found.add(listing);
            }
        }
        sortByDisplayName(found);
        return page(found, page, pageSize);
    }

    /**
     * Listings holding the number. A premium client also sees the premium records. A valid number
     * nobody lists gives one listing without a name: the number, its type, carrier and place. A
     * number no line can have (area code or exchange starting with 0 or 1) gives no listing.
     */
    synchronized Page reversePhone(String phone, boolean premium, int page, int pageSize) throws JSONException, SearchException {
        String number = normalizePhone(phone);
        List<JSONObject> found = new ArrayList<JSONObject>();
        collectByPhone(mData.getJSONArray("people"), number, found);
        if (premium) {
            collectByPhone(mData.getJSONArray("premium_people"), number, found);
        }
        if (found.isEmpty() && number.matches("[2-9]\\d\\d[2-9]\\d{6}")) {
            found.add(unidentifiedListing(number));
        }
        Reputation reputation = mReputations.get(number);
        if (reputation != null) {
            reputation.rawSearches++;
        }
        Page result = page(found, page, pageSize);
        for (int i = 0; i < result.listings.length(); i++) {
            JSONArray phones = result.listings.getJSONObject(i).optJSONArray("phones");
            for (int j = 0; phones != null && j < phones.length(); j++) {
                JSONObject phoneObject = phones.getJSONObject(j);
                if (number.equals(phoneObject.optString("phone_number"))) {
                    phoneObject.put("reputation", reputationSummary(number));
                }
            }
        }
        return result;
    }

    synchronized Page nearbyPeople(Double latitude, Double longitude, double radius, int page, int pageSize) throws JSONException, SearchException {
        if (latitude == null || longitude == null) {
            throw new SearchException(ERROR_INVALID_LOCATION, "A location is required.");
        }
        double maxMiles = radius > 0 ? radius : DEFAULT_PEOPLE_RADIUS_MILES;
        final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray people = mData.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject listing = people.getJSONObject(i);
            JSONObject geo = listing.optJSONObject("geo_location");
            if (geo == null) {
                continue;
            }
            double miles = distanceMiles(latitude, longitude, geo.getDouble("latitude"), geo.getDouble("longitude"));
            if (miles <= maxMiles) {
                distances.put(listing, miles);
                found.add(listing);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distances.get(a), distances.get(b));
            }
        });
        return page(found, page, pageSize);
    }

    /** The listing with this uid, as a one-element array, or an empty one. */
    synchronized JSONArray listingDetails(String uid, boolean premium) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject listing = findByUid(mData.getJSONArray("people"), uid);
        if (listing == null && premium) {
            listing = findByUid(mData.getJSONArray("premium_people"), uid);
        }
        if (listing != null) {
            result.put(copy(listing));
        }
        return result;
    }

    private static boolean nameMatches(JSONObject listing, String[] tokens) throws JSONException {
        JSONArray persons = listing.optJSONArray("people");
        for (int i = 0; persons != null && i < persons.length(); i++) {
            JSONObject person = persons.getJSONObject(i);
            String first = person.optString("first_name").toLowerCase(Locale.US);
            String last = person.optString("last_name").toLowerCase(Locale.US);
            if (tokens.length == 1) {
                if (tokens[0].equals(last)) {
                    return true;
                }
            } else if (tokens[0].equals(first) && tokens[tokens.length - 1].equals(last)) {
                return true;
            }
        }
        return false;
    }

    private static void collectByPhone(JSONArray listings, String number, List<JSONObject> found) throws JSONException {
        for (int i = 0; i < listings.length(); i++) {
            JSONObject listing = listings.getJSONObject(i);
            JSONArray phones = listing.optJSONArray("phones");
            for (int j = 0; phones != null && j < phones.length(); j++) {
                if (number.equals(phones.getJSONObject(j).optString("phone_number"))) {
                    found.add(listing);
                    break;
                }
            }
        }
    }

    private JSONObject unidentifiedListing(String number) throws JSONException {
        JSONObject phoneObject = new JSONObject();
        phoneObject.put("phone_number", number);
        phoneObject.put("phone_rank", "primary");
        JSONObject listing = new JSONObject();
        listing.put("uid", "phone-" + number);
        // every listing carries a type: the app's people rows read it (GroupedPeopleListing.add)
        listing.put("type", "home");
        listing.put("provider", "standard");
        JSONArray unlisted = mData.getJSONArray("unlisted_phones");
        for (int i = 0; i < unlisted.length(); i++) {
            JSONObject entry = unlisted.getJSONObject(i);
            if (number.equals(entry.optString("phone_number"))) {
                phoneObject.put("phone_type", entry.optString("phone_type"));
                phoneObject.put("carrier", entry.optString("carrier"));
                phoneObject.put("phone_rank", "primary");
                listing.put("city", entry.optString("city"));
                listing.put("state", entry.optString("state"));
            }
        }
        JSONArray phones = new JSONArray();
        phones.put(phoneObject);
        listing.put("phones", phones);
        return listing;
    }

    private JSONObject reputationSummary(String number) throws JSONException {
        Reputation reputation = mReputations.get(number);
        JSONObject summary = new JSONObject();
        summary.put("spam_score", reputation == null ? 0 : reputation.spamScore);
        summary.put("raw_searches", reputation == null ? 0 : reputation.rawSearches);
        summary.put("is_spam_comment_count", reputation == null ? 0 : spamCount(reputation));
        summary.put("comment_count", reputation == null ? 0 : reputation.comments.size());
        return summary;
    }

    // --- comments

    /**
     * The numbers' reputation with one page of comments, newest first: options "cm_page" and
     * "cm_page_size" pick the page, or "comment_limit" caps the count. The commenters' device ids
     * (user information "3") are not handed out.
     */
    synchronized JSONObject phoneMetadata(String phone, Map<String, String> options) throws JSONException, SearchException {
        String number = normalizePhone(phone);
        Reputation reputation = mReputations.get(number);
        List<JSONObject> newestFirst = new ArrayList<JSONObject>();
        if (reputation != null) {
            newestFirst.addAll(reputation.comments);
            Collections.reverse(newestFirst);
        }
        int from = 0;
        int to = newestFirst.size();
        if (options != null && options.get("cm_page") != null) {
            int page = Math.max(1, parseInt(options.get("cm_page"), 1));
            int size = Math.max(1, parseInt(options.get("cm_page_size"), 10));
            from = Math.min(to, (page - 1) * size);
            to = Math.min(to, from + size);
        } else if (options != null && options.get("comment_limit") != null) {
            to = Math.min(to, Math.max(0, parseInt(options.get("comment_limit"), to)));
        }
        JSONObject metadata = reputationSummary(number);
        metadata.put("phone", number);
        JSONArray comments = new JSONArray();
        for (JSONObject comment : newestFirst.subList(from, to)) {
            JSONObject reply = copy(comment);
            JSONObject info = reply.optJSONObject("user_information");
            if (info != null) {
                info.remove("3");
            }
            comments.put(reply);
        }
        metadata.put("comments", comments);
        return metadata;
    }

    /**
     * Stores a comment on a number. A comment needs either text or a spam flag; a spam report
     * raises the number's spam score.
     */
    synchronized boolean addComment(String phone, JSONObject comment) throws JSONException, SearchException {
        String number = normalizePhone(phone);
        boolean spam = comment.optInt("is_spam", 0) != 0;
        if (!spam && trim(comment.optString("content")).length() == 0) {
            return false;
        }
        comment.put("phone", number);
        if (trim(comment.optString("timestamp")).length() == 0) {
            comment.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        }
        Reputation reputation = mReputations.get(number);
        if (reputation == null) {
            reputation = new Reputation();
            mReputations.put(number, reputation);
        }
        reputation.comments.add(comment);
        if (spam) {
            reputation.spamScore = Math.min(100, reputation.spamScore + 10);
        }
        return true;
    }

    private static int spamCount(Reputation reputation) {
        int count = 0;
        for (JSONObject comment : reputation.comments) {
            if (comment.optInt("is_spam", 0) != 0) {
                count++;
            }
        }
        return count;
    }

    // --- businesses

    /**
     * A business search. Params: what, where, category_id (comma separated), chain_id, lat, lon,
     * distance (miles), sort (0 best match, 1 name, 2 distance), page, page_size. The reply is
     * what BusinessSearchResult.fromJSON reads (without the result envelope's type).
     */
    synchronized JSONObject businessSearch(Map<String, String> params, String baseUrl) throws JSONException, SearchException {
        String searchId = "s" + mSearchCounter.incrementAndGet();
        Map<String, String> stored = new HashMap<String, String>(params);
        mBusinessSearches.put(searchId, stored);
        return runBusinessSearch(searchId, stored, parseInt(params.get("page"), 1), parseInt(params.get("page_size"), 20), baseUrl);
    }

    synchronized JSONObject moreBusinessResults(String searchId, int page, int pageSize, String baseUrl) throws JSONException, SearchException {
        Map<String, String> stored = searchId == null ? null : mBusinessSearches.get(searchId);
        if (stored == null) {
            throw new SearchException(ERROR_OTHER, "Unknown search: " + searchId);
        }
        return runBusinessSearch(searchId, stored, page, pageSize, baseUrl);
    }

    private JSONObject runBusinessSearch(String searchId, Map<String, String> params, int page, int pageSize, String baseUrl)
            throws JSONException, SearchException {
        String what = trim(params.get("what"));
        String where = params.get("where");
        String chainId = trim(params.get("chain_id"));
        List<String> categoryIds = splitIds(params.get("category_id"));
        Double latitude = parseDouble(params.get("lat"));
        Double longitude = parseDouble(params.get("lon"));
        Double distance = parseDouble(params.get("distance"));
        int sort = parseInt(params.get("sort"), 0);

        JSONObject reply = new JSONObject();
        reply.put("search_id", searchId);
        JSONObject response = new JSONObject();
        JSONObject primary = new JSONObject();
        response.put("primary", primary);
        reply.put("response", response);

        if (what.length() == 0 && chainId.length() == 0 && categoryIds.isEmpty()) {
            throw new SearchException(ERROR_INSUFFICIENT_PARAMETERS, "A keyword, category or chain is required.");
        }

        boolean hasCenter = latitude != null && longitude != null;
        List<JSONObject> places;
        try {
            places = resolvePlaces(where);
        } catch (SearchException e) {
            // a place name the server does not know is left out when a point is given
            if (!hasCenter) {
                throw e;
            }
            places = null;
        }
        if (isAmbiguous(places)) {
            primary.put("location_suggestions", toLocationSuggestions(places));
            primary.put("total_num_results", 0);
            return reply;
        }
        if (places != null && places.size() == 1) {
            JSONObject parsed = toLocationSuggestions(places).getJSONObject(0);
            primary.put("parsed_location", parsed);
        }
        if (!hasCenter && places == null) {
            throw new SearchException(ERROR_INVALID_LOCATION, "A location is required.");
        }

        // the keyword names a category when it equals one's name, ignoring case and a plural "s"
        JSONObject dominantCategory = null;
        if (what.length() > 0) {
            dominantCategory = categoryForKeyword(what);
        }
        if (dominantCategory == null && categoryIds.size() == 1) {
            dominantCategory = findByKey(mData.getJSONArray("categories"), "id", categoryIds.get(0));
        }
        String searchType;
        if (chainId.length() > 0) {
            searchType = "chain";
        } else if (dominantCategory != null || (what.length() == 0 && !categoryIds.isEmpty())) {
            searchType = "category";
        } else {
            searchType = "business_name";
        }

        double maxMiles = distance != null && distance > 0 ? distance : DEFAULT_BUSINESS_RADIUS_MILES;
        final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
        List<JSONObject> premium = new ArrayList<JSONObject>();
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray businesses = mData.getJSONArray("businesses");
        for (int i = 0; i < businesses.length(); i++) {
            JSONObject business = businesses.getJSONObject(i);
            JSONObject address = business.optJSONObject("address");
            if (address == null || !inPlaces(address.optString("city"), address.optString("state"), address.optString("zip"), places)) {
                continue;
            }
            if (hasCenter) {
                JSONObject geo = business.getJSONObject("geo_location");
                double miles = distanceMiles(latitude, longitude, geo.getDouble("latitude"), geo.getDouble("longitude"));
                // with a place given, the point only orders the results
                if (places == null && miles > maxMiles) {
                    continue;
                }
                distances.put(business, miles);
            }
            if (chainId.length() > 0 && !chainId.equals(business.optString("chain_id"))) {
                continue;
            }
            if (!categoryIds.isEmpty() && !hasAnyCategory(business, categoryIds)) {
                continue;
            }
            if (what.length() > 0) {
                boolean matches = dominantCategory != null
                        ? hasAnyCategory(business, Collections.singletonList(dominantCategory.getString("id")))
                        : keywordMatches(business, what);
                if (!matches) {
                    continue;
                }
            }
            if (business.optBoolean("sponsored", false)) {
                premium.add(business);
            } else {
                found.add(business);
            }
        }

        Comparator<JSONObject> order;
        if (sort == 2 && hasCenter) {
            order = new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(distances.get(a), distances.get(b));
                }
            };
        } else if (sort == 1) {
            order = new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return a.optString("display_name").compareToIgnoreCase(b.optString("display_name"));
                }
            };
        } else {
            order = new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    int byRating = Double.compare(rating(b), rating(a));
                    return byRating != 0 ? byRating : a.optString("display_name").compareToIgnoreCase(b.optString("display_name"));
                }
            };
        }
        Collections.sort(found, order);

        // premium listings come on the first page only; the total counts every row the list shows
        if (page <= 1 && !premium.isEmpty()) {
            JSONArray premiumArray = new JSONArray();
            for (JSONObject business : premium) {
                JSONObject listing = businessForReply(business, distances.get(business), baseUrl);
                listing.put("is_premium", true);
                premiumArray.put(listing);
            }
            response.put("premium", premiumArray);
        }
        int size = pageSize > 0 ? pageSize : 20;
        int from = Math.min(found.size(), (Math.max(1, page) - 1) * size);
        int to = Math.min(found.size(), from + size);
        JSONArray listings = new JSONArray();
        for (JSONObject business : found.subList(from, to)) {
            // a result row leaves out the photos: they come with the listing's details
            JSONObject listing = businessForReply(business, distances.get(business), baseUrl);
            listing.remove("photos");
            listings.put(listing);
        }
        primary.put("listings", listings);
        primary.put("total_num_results", found.size() + premium.size());
        primary.put("search_type", searchType);
        primary.put("elapsed_time", 0.01);
        if (dominantCategory != null) {
            primary.put("dominant_category", copy(dominantCategory));
        }
        List<JSONObject> matched = new ArrayList<JSONObject>(premium);
        matched.addAll(found);
        primary.put("result_categories", categoriesOf(matched));
        return reply;
    }

    /** The business with this uid as a one-element array, or an empty one. */
    synchronized JSONArray businessDetails(String uid, Double latitude, Double longitude, String baseUrl) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject business = findByUid(mData.getJSONArray("businesses"), uid);
        if (business != null) {
            Double miles = null;
            if (latitude != null && longitude != null) {
                JSONObject geo = business.getJSONObject("geo_location");
                miles = distanceMiles(latitude, longitude, geo.getDouble("latitude"), geo.getDouble("longitude"));
            }
            result.put(businessForReply(business, miles, baseUrl));
        }
        return result;
    }

    /** A menu reply as SPMenu.fromMenuReply reads it, or null. */
    synchronized JSONObject menu(String businessId) throws JSONException {
        JSONObject menus = mData.getJSONObject("menus").optJSONObject(businessId);
        return menus == null ? null : copy(menus);
    }

    private JSONObject categoryForKeyword(String what) throws JSONException {
        String keyword = what.toLowerCase(Locale.US);
        JSONArray categories = mData.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            String name = category.getString("name").toLowerCase(Locale.US);
            if (name.equals(keyword) || name.equals(keyword + "s") || (name.endsWith("s") && name.substring(0, name.length() - 1).equals(keyword))) {
                return category;
            }
        }
        return null;
    }

    private static boolean keywordMatches(JSONObject business, String what) throws JSONException {
        String keyword = what.toLowerCase(Locale.US);
        if (business.optString("display_name").toLowerCase(Locale.US).contains(keyword)
                || business.optString("tagline").toLowerCase(Locale.US).contains(keyword)) {
            return true;
        }
        JSONArray keywords = business.optJSONArray("keywords");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            if (keywords.getString(i).equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnyCategory(JSONObject business, List<String> categoryIds) throws JSONException {
        JSONArray categories = business.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            if (categoryIds.contains(categories.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONArray categoriesOf(List<JSONObject> businesses) throws JSONException {
        Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
        for (JSONObject business : businesses) {
            JSONArray ids = business.optJSONArray("categories");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject category = findByKey(mData.getJSONArray("categories"), "id", ids.getString(i));
                if (category != null) {
                    categories.put(ids.getString(i), category);
                }
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject category : categories.values()) {
            result.put(copy(category));
        }
        return result;
    }

    private static double rating(JSONObject business) {
        JSONObject summary = business.optJSONObject("review_summary");
        return summary == null ? 0 : summary.optDouble("average_rating", 0);
    }

    /** A copy without the server's own keys, with full menu URLs and the distance when known. */
    private static JSONObject businessForReply(JSONObject business, Double miles, String baseUrl) throws JSONException {
        JSONObject listing = copy(business);
        for (String key : BUSINESS_SERVER_KEYS) {
            listing.remove(key);
        }
        if (!business.optBoolean("sponsored", false)) {
            listing.remove("attribution");
        }
        JSONArray menus = listing.optJSONArray("menus");
        for (int i = 0; menus != null && i < menus.length(); i++) {
            JSONObject menu = menus.getJSONObject(i);
            menu.put("url", baseUrl + menu.getString("url"));
        }
        JSONArray photos = listing.optJSONArray("photos");
        for (int i = 0; photos != null && i < photos.length(); i++) {
            photos.put(i, baseUrl + photos.getString(i));
        }
        if (miles != null) {
            listing.put("distance", Math.round(miles * 100) / 100.0);
        }
        return listing;
    }

    // --- configuration and messages

    /** What Configuration.fromJSON reads under "response". */
    synchronized JSONObject appConfig() throws JSONException {
        JSONObject config = mData.getJSONObject("config");
        JSONObject response = new JSONObject();
        response.put("picker_categories", categoriesById(config.getJSONArray("picker_categories")));
        response.put("store_locator_categories", categoriesById(config.getJSONArray("store_locator_categories")));
        response.put("splash_screen_geodata", new JSONArray(config.getJSONArray("splash_screen_geodata").toString()));
        response.put("deliver_call_log_data", config.optBoolean("deliver_call_log_data", false));
        return response;
    }

    private JSONArray categoriesById(JSONArray ids) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject category = findByKey(mData.getJSONArray("categories"), "id", ids.getString(i));
            if (category != null) {
                result.put(copy(category));
            }
        }
        return result;
    }

    /** The user messages as UserMessage.fromJSON reads them; each message's page is under baseUrl. */
    synchronized JSONArray userMessages(String baseUrl) throws JSONException {
        JSONArray messages = mData.getJSONArray("user_messages");
        JSONArray result = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = copy(messages.getJSONObject(i));
            message.remove("content");
            message.put("message_url", baseUrl + "/messages/" + message.getString("id"));
            result.put(message);
        }
        return result;
    }

    /** The HTML of a user message, or null. */
    synchronized String userMessageContent(String id) throws JSONException {
        JSONObject message = findByKey(mData.getJSONArray("user_messages"), "id", id);
        return message == null ? null : message.optString("content", null);
    }

    // --- helpers

    private Page refinement(List<JSONObject> places) throws JSONException {
        Page result = new Page();
        result.locationSuggestions = toLocationSuggestions(places);
        return result;
    }

    private static Page page(List<JSONObject> found, int page, int pageSize) throws JSONException {
        Page result = new Page();
        int size = pageSize > 0 ? pageSize : 20;
        int from = Math.min(found.size(), (Math.max(1, page) - 1) * size);
        int to = Math.min(found.size(), from + size);
        for (JSONObject listing : found.subList(from, to)) {
            result.listings.put(copy(listing));
        }
        result.total = found.size();
        return result;
    }

    private static void sortByDisplayName(List<JSONObject> listings) {
        Collections.sort(listings, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byName = a.optString("display_name").compareToIgnoreCase(b.optString("display_name"));
                return byName != 0 ? byName : a.optString("uid").compareTo(b.optString("uid"));
            }
        });
    }

    private static JSONObject findByUid(JSONArray listings, String uid) throws JSONException {
        return findByKey(listings, "uid", uid);
    }

    private static JSONObject findByKey(JSONArray objects, String key, String value) throws JSONException {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            if (value.equals(object.optString(key))) {
                return object;
            }
        }
        return null;
    }

    /** Ten digits, with a leading country code 1 dropped; anything else fails with ERROR_INVALID_PHONE. */
    static String normalizePhone(String phone) throws SearchException {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            throw new SearchException(ERROR_INVALID_PHONE, "Invalid phone number: " + phone);
        }
        return digits;
    }

    private static String normalizeStreet(String street) {
        String text = " " + trim(street).toLowerCase(Locale.US).replaceAll("[.,#]", " ").replaceAll("\\s+", " ") + " ";
        text = text.replace(" street ", " st ").replace(" avenue ", " ave ").replace(" road ", " rd ")
                .replace(" drive ", " dr ").replace(" boulevard ", " blvd ");
        return text.trim();
    }

    private static List<String> splitIds(String ids) {
        List<String> result = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (id.trim().length() > 0) {
                    result.add(id.trim());
                }
            }
        }
        return result;
    }

    static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Double parseDouble(String text) {
        try {
            if (text == null || text.trim().length() == 0) {
                return null;
            }
            double value = Double.parseDouble(text.trim());
            return Double.isNaN(value) ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Copies a JSON object's string values into a map. */
    static Map<String, String> toStringMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        if (object != null) {
            Iterator<?> keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, object.getString(key));
            }
        }
        return map;
    }
}
