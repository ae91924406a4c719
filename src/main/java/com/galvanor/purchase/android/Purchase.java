/*
 * Wraps one store purchase: the constructor keeps the item type, the raw purchase JSON and the
 * signature as given, then parses that JSON once to fill the order, package, product, payload and
 * token fields. After construction the fields are only read through getters, and the raw JSON and
 * signature are handed on unchanged.
 */
package com.galvanor.purchase.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase data JSON and its signature, with the fields
 * read from that JSON.
 */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * itemType is IabHelper.ITEM_TYPE_INAPP or ITEM_TYPE_SUBS.
     */
    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON throws JSONException out of the constructor, so no partly built Purchase
        // is returned; optString below gives an empty string, not null, for a missing key.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOrderId = json.optString("orderId");
        mPackageName = json.optString("packageName");
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.optString("purchaseToken");
    }

    String getItemType() {
        return mItemType;
    }

    String getToken() {
        return mToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
