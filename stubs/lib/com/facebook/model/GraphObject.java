/*
 * Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x (not available in
 * this build). Only the members the app calls, plus the factory the Request stand-in uses.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        public static GraphObject create(final JSONObject json) {
            return new GraphObject() {
                public JSONObject getInnerJSONObject() {
                    return json;
                }
            };
        }
    }
}
