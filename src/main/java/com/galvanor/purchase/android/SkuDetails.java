package com.galvanor.purchase.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from the JSON the store gives for it.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    String getSku() {
        return mSku;
    }

    /**
     * The formatted price with its currency sign, e.g. "$1.99".
     */
    public String getPrice() {
        return mPrice;
    }
}
