// Stand-in for the device's in-app billing v3 service (the Play Store's
// com.android.vending.billing.InAppBillingService.BIND service). It answers as a store where
// nothing has been paid for: billing (items and subscriptions) is supported, the catalogue lists no
// item details, nothing is owned, and every purchase request is cancelled by the user
// (RESPONSE_CODE 1, no buy intent). Only a test may make it report an owned purchase, through
// setOwnedPurchase; it hands back exactly the purchase data and signature it is given.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InAppBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Owned purchase per item type: { purchase data JSON, signature }.
     */
    private static final Map<String, String[]> sOwnedPurchases = new HashMap<String, String[]>();

    /**
     * For tests only: makes the service report one owned purchase of itemType ("inapp" or "subs"),
     * with the purchase data JSON (its "productId" and "purchaseToken" name the item) and signature
     * as given. A null purchaseData removes the owned purchase of that type.
     */
    public static void setOwnedPurchase(String itemType, String purchaseData, String signature) {
        synchronized (sOwnedPurchases) {
            if (purchaseData == null) {
                sOwnedPurchases.remove(itemType);
            } else {
                sOwnedPurchases.put(itemType, new String[] { purchaseData, signature });
            }
        }
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            if (apiVersion >= 3 && (ITEM_TYPE_INAPP.equals(type) || ITEM_TYPE_SUBS.equals(type))) {
                return RESULT_OK;
            }
            return RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            if (skusBundle == null || !skusBundle.containsKey("ITEM_ID_LIST")) {
                reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return reply;
            }
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle reply = new Bundle();
            String[] owned = getOwnedPurchase(type);
            if (owned != null && sku != null && sku.equals(readField(owned[0], "productId"))) {
                reply.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            } else {
                reply.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            }
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> purchaseData = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            String[] owned = getOwnedPurchase(type);
            if (owned != null) {
                skus.add(readField(owned[0], "productId"));
                purchaseData.add(owned[0]);
                signatures.add(owned[1]);
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return reply;
        }

        /**
         * Only items ("inapp") are consumed; consuming one removes it from the owned purchases.
         */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (sOwnedPurchases) {
                String[] owned = sOwnedPurchases.get(ITEM_TYPE_INAPP);
                if (owned != null && purchaseToken != null
                        && purchaseToken.equals(readField(owned[0], "purchaseToken"))) {
                    sOwnedPurchases.remove(ITEM_TYPE_INAPP);
                    return RESULT_OK;
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static String[] getOwnedPurchase(String type) {
        synchronized (sOwnedPurchases) {
            return sOwnedPurchases.get(type);
        }
    }

    /**
     * A string field of the purchase data, or null when it is missing or the data is not JSON.
     */
    private static String readField(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).optString(name, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
