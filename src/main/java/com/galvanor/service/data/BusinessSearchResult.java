/*
 * Converts a business search response between its JSON form and public fields, and supports Parcel
 * delivery through the inherited Result constructor. fromJSON reads a top-level object whose
 * "result" holds the status type and whose "response" holds an optional "premium" listing array
 * plus a required "primary" object carrying the regular listings, counts, locations, categories
 * and chains. toJSON rebuilds that same nesting from whichever fields are set, so that fromJSON
 * can read its output back. toString gives a line-oriented dump of the same fields for debugging.
 */
package com.galvanor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galvanor.util.WPLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the results of a business search.
 */
public class BusinessSearchResult extends Result {
  /**
   * The BusinessSearchResult.searchType value indicating that the search is by
   * business name.
   */
  public static final String TYPE_BUSINESS_NAME = "business_name";

  /**
   * The BusinessSearchResult.searchType value indicating that the search is by
   * category.
   */
  public static final String TYPE_CATEGORY = "category";

  /**
   * The BusinessSearchResult.searchType value indicating that the search is by
   * chain.
   */
  public static final String TYPE_CHAIN = "chain";

  /**
   * The top premium sponsored listings (may be null).
   */
  public BusinessListing[] premiumListings;

  /**
   * An array of listings.
   */
  public BusinessListing[] listings;

  /**
   * The parsed location.
   */
  public Location parsedLocation;

  /**
   * An array of suggested locations.
   */
  public Location[] locationSuggestions;

  /**
   * An array of suggested categories relating to this search.
   */
  public BusinessCategory[] relatedCategories;

  /**
   * An array of categories applicable to this search.
   */
  public BusinessCategory[] resultCategories;

  /**
   * The dominant category.
   */
  public BusinessCategory dominantCategory;

  /**
   * A hashmap of keys to the corresponding provider category.
   */
  public HashMap<String, String> providerCategories;

  /**
   * An array of applicable chains to this search.
   */
  public BusinessChain[] chains;

  /**
   * The ID of this search.
   */
  public String searchID;

  /**
   * The type of the search (from the TYPE_ values above).
   */
  public String searchType;

  /**
   * The elapsed time for the search.
   */
  public double elapsedTime;

  /**
   * The total number of results for the search.
   */
  public int totalNumberOfResults;

  /**
   * Constructs a BusinessSearchResult.
   */
  public BusinessSearchResult() {
  }

  /**
   * Delegates entirely to Result's Parcel constructor, whose JSONException is passed on to the
   * caller, so only what that constructor restores is filled in here.
   */
  public BusinessSearchResult(final Parcel in) throws JSONException {
    super(in);
  }

  /**
   * Parcelable creator callback to enable a BusinessSearchResult to be
   * delivered through an Intent.
   */
  public static final Parcelable.Creator<BusinessSearchResult> CREATOR =
      new Parcelable.Creator<BusinessSearchResult>() {
        // A JSONException during unparceling is logged and turned into a null entry, so receivers
        // of a parcelled result must allow for null rather than expect an exception.
        public BusinessSearchResult createFromParcel(final Parcel source) {
          BusinessSearchResult result;
          try {
            result = new BusinessSearchResult(source);
          } catch (JSONException e) {
            WPLog.e("PARCELABLE", "error constructing from Parcel", e);
            result = null;
          }
          return result;
        }

        public BusinessSearchResult[] newArray(final int size) {
          return new BusinessSearchResult[size];
        }
      };

  /**
   * Returns a JSONObject representing the current BusinessSearchResult object.
   * 
   * @return JSONObject representing the current BusinessSearchResult object
   */
  public JSONObject toJSON() throws JSONException {
    // Builds {"result":{"type":...},"search_id":...,"response":{"premium":[...],"primary":{...}}},
    // which is the shape fromJSON expects; each element is serialized through its own toJSON.
    JSONObject obj = new JSONObject();

    // The "result" wrapper is left out entirely when no status type is set, and fromJSON would
    // then fail on that JSON because it reads "result" as required.
    if (result != null) {
      JSONObject resultObj = new JSONObject();
      resultObj.put("type", result);
      obj.put("result", resultObj);
    }

    // putOpt drops null values, so a missing search ID produces no key rather than a JSON null.
    obj.putOpt("search_id", searchID);

    JSONObject response = new JSONObject();
    {
      if (premiumListings != null) {
        JSONArray jPremium = new JSONArray();
        for (BusinessListing p : premiumListings) {
          jPremium.put(p.toJSON());
        }
        response.put("premium", jPremium);
      }

      // Unlike the premium array, "primary" is always written, even when every field inside it is
      // unset, because fromJSON reads it as required.
      JSONObject primary = new JSONObject();
      {

        if (listings != null) {
          JSONArray jListings = new JSONArray();
          for (BusinessListing l : listings) {
            jListings.put(l.toJSON());
          }

          primary.put("listings", jListings);
        }

        primary.putOpt("search_type", searchType);
        // NaN is how fromJSON records a missing "elapsed_time" (optDouble's default), and org.json
        // rejects non-finite numbers, so NaN is skipped instead of written.
        if (!Double.isNaN(elapsedTime)) {
          primary.putOpt("elapsed_time", elapsedTime);
        }
        // The boxed int is never null, so this key is always present; an unset count is written as
        // 0.
        primary.putOpt("total_num_results", totalNumberOfResults);

        if (parsedLocation != null) {
          primary.putOpt("parsed_location", parsedLocation.toJSON());
        }

        if (locationSuggestions != null) {
          JSONArray jLocSuggestions = new JSONArray();
          for (Location l : locationSuggestions) {
            jLocSuggestions.put(l.toJSON());
          }

          primary.put("location_suggestions", jLocSuggestions);
        }

        if (relatedCategories != null) {
          JSONArray jRelatedCategories = new JSONArray();
          for (BusinessCategory c : relatedCategories) {
            jRelatedCategories.put(c.toJSON());
          }

          primary.put("related_categories", jRelatedCategories);
        }

        if (resultCategories != null) {
          JSONArray jResultCategories = new JSONArray();
          for (BusinessCategory c : resultCategories) {
            jResultCategories.put(c.toJSON());
          }

          primary.put("result_categories", jResultCategories);
        }

        if (dominantCategory != null) {
          primary.putOpt("dominant_category", dominantCategory.toJSON());
        }

        if (providerCategories != null) {
          // Wraps the map's string entries as a JSON object, which fromJSON reads back key by key
          // as strings.
          JSONObject jProviderCategories = new JSONObject(providerCategories);
          primary.putOpt("provider_categories", jProviderCategories);
        }

        if (chains != null) {
          JSONArray jChains = new JSONArray();
          for (BusinessChain c : chains) {
            jChains.put(c.toJSON());
          }

          primary.put("chains", jChains);
        }
      }

      response.putOpt("primary", primary);
    }

    obj.putOpt("response", response);

    return obj;
  }

  /**
   * Fills in data about this BusinessSearchResult object from a JSONObject.
   * 
   * @param object
   *          object to extract data from
   */
  public void fromJSON(JSONObject object) throws JSONException {
    // Logs the whole input at debug level before parsing; any exception raised while logging is
    // swallowed so that parsing still goes ahead.
    if (object != null) {
      try {
        Log.d("BusSearchResult", "BusListings: "+object.toString());
      } catch (Exception e) {
      }
      
    }
    if (object != null) {
      // "result", "response" and "primary" are required: getJSONObject throws JSONException when a
      // key is absent, and that exception reaches the caller with only part of the fields
      // assigned.
      JSONObject resultObj = object.getJSONObject("result");
      if (resultObj != null) {
        result = resultObj.optString("type", null);
      }

      // The search ID is read before any listing is built, because each premium and primary
      // listing copies it into its own searchID field.
      searchID = object.optString("search_id", null);

      JSONObject response = object.getJSONObject("response");

      JSONArray premium = response.optJSONArray("premium");
      if (premium != null) {
        premiumListings = new BusinessListing[premium.length()];
        for (int i = 0; i < premium.length(); i++) {
          BusinessListing listing = new BusinessListing();
          listing.fromJSON(premium.getJSONObject(i));
          // Premium and primary listings end up in separate arrays, and this flag carries their
          // origin on each listing for code that holds only one listing.
          listing.isPremium = true;
          listing.searchID = searchID;
          premiumListings[i] = listing;
        }
      }

      // The scalar fields below are always assigned, using optInt's 0, optString's null and
      // optDouble's NaN when absent; the array and object fields are only assigned when present,
      // so on reused objects they keep their earlier values.
      JSONObject primary = response.getJSONObject("primary");

      totalNumberOfResults = primary.optInt("total_num_results");
      searchType = primary.optString("search_type", null);
      // A response without "elapsed_time" leaves NaN here, which toJSON and toString test for in
      // order to leave the value out.
      elapsedTime = primary.optDouble("elapsed_time");

      JSONArray listingsArray = primary.optJSONArray("listings");
      if (listingsArray != null) {
        listings = new BusinessListing[listingsArray.length()];
        for (int i = 0; i < listingsArray.length(); i++) {
          BusinessListing listing = new BusinessListing();
          listing.fromJSON(listingsArray.getJSONObject(i));
          listing.isPremium = false;
          listing.searchID = searchID;
          listings[i] = listing;
        }
      }

      JSONObject parsedLoc = primary.optJSONObject("parsed_location");
      if (parsedLoc != null) {
        parsedLocation = new Location();
        parsedLocation.fromJSON(parsedLoc);
      }

      JSONArray locSuggestions = primary.optJSONArray("location_suggestions");
      if (locSuggestions != null) {
        locationSuggestions = new Location[locSuggestions.length()];
        for (int i = 0; i < locSuggestions.length(); i++) {
          Location location = new Location();
          location.fromJSON(locSuggestions.getJSONObject(i));
          locationSuggestions[i] = location;
        }
      }

      JSONArray relatedCategoriesArray =
          primary.optJSONArray("related_categories");
      if (relatedCategoriesArray != null) {
        relatedCategories =
            new BusinessCategory[relatedCategoriesArray.length()];
        for (int i = 0; i < relatedCategoriesArray.length(); i++) {
          BusinessCategory category = new BusinessCategory();
          category.fromJSON(relatedCategoriesArray.getJSONObject(i));
          relatedCategories[i] = category;
        }
      }

      JSONArray resultCategoriesArray =
          primary.optJSONArray("result_categories");
      if (resultCategoriesArray != null) {
        resultCategories = new BusinessCategory[resultCategoriesArray.length()];
        for (int i = 0; i < resultCategoriesArray.length(); i++) {
          BusinessCategory category = new BusinessCategory();
          category.fromJSON(resultCategoriesArray.getJSONObject(i));
          resultCategories[i] = category;
        }
      }

      JSONObject dominantCategoryObject =
          primary.optJSONObject("dominant_category");
      if (dominantCategoryObject != null) {
        dominantCategory = new BusinessCategory();
        dominantCategory.fromJSON(dominantCategoryObject);
      }

      JSONObject providerCategoryObject =
          primary.optJSONObject("provider_categories");
      // Each entry is read with getString, so non-string values are converted to their string
      // form; for example {"a":1} is stored as "a" mapped to "1".
      if (providerCategoryObject != null) {
        providerCategories =
            new HashMap<String, String>(providerCategoryObject.length());

        // keys() returns a raw Iterator in org.json, so each key is cast to String.
        Iterator<?> iter = providerCategoryObject.keys();
        while (iter.hasNext()) {
          String key = (String) iter.next();
          String value = providerCategoryObject.getString(key);
          providerCategories.put(key, value);
        }
      }

      JSONArray chainsArray = primary.optJSONArray("chains");
      if (chainsArray != null) {
        chains = new BusinessChain[chainsArray.length()];
        for (int i = 0; i < chainsArray.length(); i++) {
          BusinessChain chain = new BusinessChain();
          chain.fromJSON(chainsArray.getJSONObject(i));
          chains[i] = chain;
        }
      }
    }

  }

  /**
   * Lists the scalar fields first, then one labelled block per non-null section, numbering array
   * elements from zero, for example "--- Listing #0 ---" followed by that listing's own toString.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();

    result.append("search_id: " + searchID + "\n");
    result.append("total_num_results: " + totalNumberOfResults + "\n");
    result.append("search_type: " + searchType + "\n");
    // Same NaN rule as toJSON: a missing elapsed time produces no line.
    if (!Double.isNaN(elapsedTime)) {
      result.append("elapsed_time: " + elapsedTime + "\n");
    }

    // Sections left null by fromJSON are skipped, while an array that was present but empty still
    // prints its header with no entries under it.
    if (premiumListings != null) {
      result.append("--- premium ---\n");
      for (int i = 0; i < premiumListings.length; i++) {
        result.append("--- Premium Listing #" + i + " ---\n");
        result.append(premiumListings[i].toString() + "\n");
      }
    }

    if (listings != null) {
      result.append("--- listings ---\n");
      for (int i = 0; i < listings.length; i++) {
        result.append("--- Listing #" + i + " ---\n");
        result.append(listings[i].toString() + "\n");
      }
    }

    if (parsedLocation != null) {
      result.append("--- parsed_location ---\n");
      result.append(parsedLocation.toString() + "\n");
    }

    if (locationSuggestions != null) {
      result.append("--- location_suggestions ---\n");
      for (int i = 0; i < locationSuggestions.length; i++) {
        result.append("--- Location Suggestion #" + i + " ---\n");
        result.append(locationSuggestions[i].toString() + "\n");
      }
    }

    if (relatedCategories != null) {
      result.append("--- related_categories ---\n");
      for (int i = 0; i < relatedCategories.length; i++) {
        result.append("--- Related Category #" + i + " ---\n");
        result.append(relatedCategories[i].toString() + "\n");
      }
    }

    if (resultCategories != null) {
      result.append("--- result_categories ---\n");
      for (int i = 0; i < resultCategories.length; i++) {
        result.append("--- Result Category #" + i + " ---\n");
        result.append(resultCategories[i].toString() + "\n");
      }
    }

    if (dominantCategory != null) {
      result.append("--- dominant_category ---\n");
      result.append(dominantCategory.toString() + "\n");
    }

    if (providerCategories != null) {
      result.append("--- provider_categories ---\n");
      result.append(providerCategories.toString() + "\n");
    }

    if (chains != null) {
      result.append("--- chains ---\n");
      for (int i = 0; i < chains.length; i++) {
        result.append("--- Chain #" + i + " ---\n");
        result.append(chains[i].toString() + "\n");
      }
    }

    return result.toString();
  }
}
