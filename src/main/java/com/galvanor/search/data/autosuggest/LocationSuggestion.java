package com.galvanor.search.data.autosuggest;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URI for location auto suggest records.
 */
public class LocationSuggestion {

    interface IDataBaseColumns {
        // formatted location name
        public static final String NAME = "name";
        // record id
        public static final String REC_ID = "record_id";
        // city name
        public static final String CITY_NAME = "city_name";
        // state code
        public static final String STATE_CODE = "state_code";
        // country
        public static final String COUNTRY = "country";
        // lat / long of this suggestion.
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        // geohash for this location.
        public static final String GEOHASH = "geo_hash";
        // whether this suggestion represents a city
        public static final String IS_CITY = "is_city";
    }
  
    /**
     * Rows of the location table. The path is the table name in lower case, so
     * "locationAutoSuggest" becomes "locationautosuggest", the path the provider registers.
     */
    public static final class Provider implements BaseColumns, IDataBaseColumns {
        public static final String TABLE_NAME = "locationAutoSuggest";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.galvanor.locationautosuggest";

        // Built once from the first authority passed in.
        private static Uri contentUri = null;
        private static Object sync = new Object();

        /**
         * Cached after the first call. A later call with another authority still returns the first
         * URI.
         */
        public static Uri getContentUriForAuthority(String autoSuggestAuthority) {
            if (contentUri == null) {
                synchronized (sync) {
                    if (contentUri == null) {
                        contentUri = Uri.parse("content://" + autoSuggestAuthority + "/" +
                                TABLE_NAME.toLowerCase());
                    }
                }
            }
            return contentUri;
        }
    }
}
