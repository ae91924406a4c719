// Stand-in for the Google Analytics v3 SDK class com.google.analytics.tracking.android.MapBuilder:
// only the members the app calls. It builds the hit parameter map; null values are left out.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        put("&t", hitType);
    }

    /**
     * Private here, so only the static factories fill the map, unlike the SDK's MapBuilder, which
     * also offers a public set(name, value) for adding fields such as Fields.SCREEN_NAME.
     */
    private MapBuilder put(String key, Object value) {
        if (value != null) {
            mParams.put(key, value.toString());
        }
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").put("&ec", category).put("&ea", action).put("&el", label).put("&ev", value);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
                                               Double tax, Double shipping, String currencyCode) {
        return new MapBuilder("transaction").put("&ti", transactionId).put("&ta", affiliation)
                .put("&tr", revenue).put("&tt", tax).put("&ts", shipping).put("&cu", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
                                        Double price, Long quantity, String currencyCode) {
        return new MapBuilder("item").put("&ti", transactionId).put("&in", name).put("&ic", sku)
                .put("&iv", category).put("&ip", price).put("&iq", quantity).put("&cu", currencyCode);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}
