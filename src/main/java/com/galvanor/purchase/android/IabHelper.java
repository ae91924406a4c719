/*
 * startSetup binds to the billing service, and the connection callback stores the service in
 * mService only after one-time items are confirmed as supported. Every later call copies mService
 * to a local and treats a non-null value as proof that setup succeeded. A purchase records its
 * request code, item type and listener in fields that handleActivityResult reads and clears, so
 * only one flow is pending at a time and the host activity must forward its results. Inventory
 * queries and consumption each run on a new thread and post their results through mMainHandler,
 * dropping them if dispose() has run by then. Purchase results and owned-item lists are both
 * checked by verifyPurchase.
 */
package com.galvanor.purchase.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.galvanor.util.WPLog;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the device's in-app billing service (billing API v3) over a bound Service: sets up,
 * starts purchases, reads what the user owns and consumes one-time items. Every purchase the store
 * reports is checked against its signature (SHA1withRSA, with the app's Base64 X.509 public key)
 * before it is handed to the app; one that fails is never reported as owned or bought.
 *
 * Listeners are called on the main thread. After dispose() no listener is called.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    /**
     * Passed as the API version on every service call, including the support checks during setup.
     */
    private static final int API_VERSION = 3;

    // The store's response codes
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own error codes
    private static final int IABHELPER_NOT_SET_UP = -1;
    /**
     * The local codes are all negative, while the store codes named above are 0 and up, so an
     * IabResult's code shows where a failure came from.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -2;
    private static final int IABHELPER_BAD_RESPONSE = -3;
    private static final int IABHELPER_VERIFICATION_FAILED = -4;
    private static final int IABHELPER_SEND_INTENT_FAILED = -5;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -6;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -7;
    private static final int IABHELPER_INVALID_CONSUMPTION = -8;

    /**
     * Only purchases of ITEM_TYPE_INAPP can be consumed; consume rejects any other type with
     * IABHELPER_INVALID_CONSUMPTION.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * setPackage makes the bind intent explicit, so only a service in this package can receive it.
     */
    private static final String BILLING_PACKAGE = "com.android.vending";

    /**
     * The store accepts at most this many SKUs in one details request.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKeyBase64;
    /**
     * Worker threads post listener calls through this handler so that every listener runs on the
     * main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * This field is written by the connection callbacks and by dispose, and read by worker
     * threads. It is volatile so they see updates, and readers copy it once so a disconnect during
     * a call cannot null it under them.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConnection;
    /**
     * Records whether bindService succeeded; dispose unbinds only in that case.
     */
    private boolean mBound;
    /**
     * This flag is never reset, so onServiceConnected calls the setup listener at most once even
     * when the service reconnects.
     */
    private boolean mSetupReported;
    /**
     * Volatile because worker threads check it in queryInventory and consume, and posted runnables
     * check it at delivery.
     */
    private volatile boolean mDisposed;
    private boolean mSubscriptionsSupported;

    // the purchase flow waiting for its activity result
    private int mPurchaseRequestCode;
    private String mPurchaseItemType;
    /**
     * A non-null value marks a purchase flow as pending; handleActivityResult uses this together
     * with mPurchaseRequestCode to recognise its result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey is the app's licence key from the store, as Base64 X.509; purchases are
     * verified against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the helper does not hold an activity, and the same
        // context is used later for unbindService.
        mContext = context.getApplicationContext();
        mPublicKeyBase64 = base64PublicKey;
    }

    /**
     * Binds to the billing service and checks that it supports one-time items. When the device has
     * no billing service, the listener is told at once that billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // After dispose() a late connection is ignored, so mService stays null and no
                // listener is called.
                if (mDisposed) {
                    return;
                }
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // If the service reconnects after a disconnect, only the service reference is
                // restored and the listener is not called again.
                if (mSetupReported) {
                    // reconnected after the service went away: setup was already reported
                    mService = service;
                    return;
                }
                mSetupReported = true;
                // asInterface returns null for a null binder, which is reported as billing
                // unavailable.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // If one-time items are not supported, the store's code is reported and
                    // mService stays null, so every later call answers IABHELPER_NOT_SET_UP.
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 is not supported."));
                        return;
                    }
                    // Lack of subscription support does not fail setup; it only makes subscription
                    // purchases and subscription queries unavailable.
                    mSubscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // mService is set only after both checks have passed, which is what makes the
                // helper count as set up.
                mService = service;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(BILLING_PACKAGE);
        try {
            // bindService returns false when no matching service exists; a SecurityException is
            // treated the same way.
            mBound = mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            mBound = false;
        }
        // In this case the listener is called synchronously from inside startSetup, and no
        // onServiceConnected will follow.
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Known once setup has succeeded; false before.
     */
    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for the buy screen and starts it for a result with requestCode; the activity
     * must pass its results to handleActivityResult. If the store refuses (e.g. response 7, already
     * owned) the listener is told at once. extraData travels with the purchase as its developer
     * payload.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = mService;
        if (service == null || mDisposed) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up."), null);
            return;
        }
        // Checked locally before any call to the store, so a subscription purchase fails at once
        // when setup found subscriptions unsupported.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            WPLog.d(TAG, "Requesting buy intent for " + sku + " (" + itemType + ")");
            // extraData is sent to the store here, which is how it reaches the purchase as its
            // developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (buyIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent from the store."), null);
                return;
            }
            // The pending state is recorded before the activity starts so that
            // handleActivityResult can match the result. A second launch overwrites it, and the
            // first listener is then never called.
            mPurchaseRequestCode = requestCode;
            mPurchaseItemType = itemType;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // No activity result will arrive, so the pending state is cleared and the listener is
            // told directly.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send the buy intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "RemoteException while launching the purchase flow."), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow. Returns false, leaving the result to the caller,
     * when requestCode is not that of a pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no flow is pending or the code belongs to another request, so the
        // caller handles the result itself.
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The pending state is cleared before any callback, so a repeated result for the same code
        // returns false.
        mPurchaseListener = null;
        // After dispose the result is swallowed but still reported as handled.
        if (mDisposed) {
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result."), null);
            return true;
        }
        // When the Intent has no extras, getResponseCode(null) gives IABHELPER_BAD_RESPONSE (-3).
        // With RESULT_OK that takes the "Problem purchasing item" branch with code -3.
        int response = getResponseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Purchase data or signature missing."), null);
                return true;
            }
            Purchase purchase;
            try {
                // The purchase data is parsed before the signature check, so a JSON error is
                // reported ahead of a verification failure, and the SKU is available for the
                // failure message.
                purchase = new Purchase(mPurchaseItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Purchase data is not JSON."), null);
                return true;
            }
            // Only a purchase whose signature verifies reaches the listener; otherwise the
            // listener gets a null purchase.
            if (!verifyPurchase(purchaseData, signature)) {
                WPLog.d(TAG, "Purchase signature verification FAILED for " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for " + purchase.getSku() + "."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancellation with store code 0 is reported as user-cancelled (1), while any other
            // store code is kept: code 7 stays 7.
            int cancelResponse = response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_RESPONSE_RESULT_USER_CANCELED;
            listener.onIabPurchaseFinished(new IabResult(cancelResponse, "Purchase cancelled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase result code " + resultCode + "."), null);
        }
        return true;
    }

    /**
     * Reads the owned purchases (items, and subscriptions where supported) on a worker thread and,
     * when querySkuDetails is set, the store details of those SKUs and of moreSkus.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread, so concurrent queries are not ordered against each
        // other.
        new Thread(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = queryInventory(inventory, querySkuDetails, moreSkus);
                final IabResult finalResult = result;
                // On failure the partly filled inventory is dropped and the listener receives
                // null.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // Dispose is checked on the main thread at delivery time, so a dispose()
                        // that happens while the query is running suppresses the callback.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    /**
     * Consumes a one-time item on a worker thread, so it can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final IabResult result = consume(purchase);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }, "IabHelper consume").start();
    }

    /**
     * Unbinds from the billing service. The helper cannot be used afterwards.
     */
    public void dispose() {
        // The flag is set first so that worker threads and already-posted runnables see it before
        // the service reference is cleared.
        mDisposed = true;
        mPurchaseListener = null;
        mService = null;
        if (mBound) {
            mBound = false;
            try {
                // An IllegalArgumentException here means the service was no longer bound, so it is
                // ignored.
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
        mServiceConnection = null;
    }

    /**
     * The steps run in this order: owned items, item details, then owned subscriptions and their
     * details. The first failure stops the query and returns its code.
     */
    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        IInAppBillingService service = mService;
        if (service == null || mDisposed) {
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
        }
        try {
            int response = queryPurchases(service, inventory, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                // Details are queried after the owned items, so getOwnedSkus already includes
                // them.
                response = querySkuDetails(service, inventory, ITEM_TYPE_INAPP, moreSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (mSubscriptionsSupported) {
                response = queryPurchases(service, inventory, ITEM_TYPE_SUBS);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    response = querySkuDetails(service, inventory, ITEM_TYPE_SUBS, moreSkus);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        return new IabResult(response, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Adds the owned purchases of itemType to the inventory, page by page. A purchase whose
     * signature does not verify fails the whole query.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inventory, String itemType)
            throws RemoteException, JSONException {
        // A null token asks for the first page, and each page's token asks for the next.
        String continuationToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists pair up by index, so a missing list or a size mismatch fails the whole
            // query.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Purchases from earlier pages are already in the inventory, but the failing code
                // makes queryInventoryAsync discard it.
                if (!verifyPurchase(purchaseData, signature)) {
                    WPLog.d(TAG, "Owned purchase signature verification FAILED: " + purchaseData);
                    return IABHELPER_VERIFICATION_FAILED;
                }
                inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
            }
            // A missing or empty token ends the loop after this page.
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the store details of the owned SKUs of itemType and of moreSkus to the inventory.
     */
    private int querySkuDetails(IInAppBillingService service, Inventory inventory, String itemType,
                                List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs come first, then any moreSkus not already listed. For example, owned [a, b]
        // plus moreSkus [b, c] gives [a, b, c].
        ArrayList<String> skus = new ArrayList<String>(inventory.getOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // The list is sent in batches of SKU_DETAILS_BATCH. For example, 45 SKUs make requests for
        // 0–19, 20–39 and 40–44. An empty list makes no request and returns OK.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_BATCH))));
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            if (detailsList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : detailsList) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private IabResult consume(Purchase purchase) {
        IInAppBillingService service = mService;
        if (service == null || mDisposed) {
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
        }
        // Only one-time items can be consumed, so subscriptions are refused before the store is
        // called.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        // The store consumes by token, so a purchase without one is refused locally.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Purchase has no token: " + purchase.getSku());
        }
        try {
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error consuming sku " + purchase.getSku() + ".");
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku() + ".");
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of purchaseData under the app's
     * public key. A missing signature, or a key or signature that cannot be read, never verifies.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // An empty public key fails verification here as well, so no purchase can pass without a
        // key.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mPublicKeyBase64)) {
            return false;
        }
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKeyBase64)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact purchaseData string the store
            // returned.
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature));
        } catch (Base64DecoderException e) {
            WPLog.d(TAG, "Key or signature is not Base64.");
        } catch (GeneralSecurityException e) {
            WPLog.d(TAG, "Signature check failed: " + e);
        } catch (UnsupportedEncodingException e) {
            WPLog.d(TAG, "UTF-8 unsupported.");
        }
        // Every exception path falls through to here, so any failure to read the key or signature
        // counts as unverified.
        return false;
    }

    /**
     * The store's RESPONSE_CODE (an int, or a long on some versions); a missing code means OK.
     */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is kept apart from a bundle that simply has no code, because the two lead
        // to different results.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return bundle == null ? IABHELPER_BAD_RESPONSE : BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            // A long code is narrowed to an int.
            return (int) ((Long) code).longValue();
        }
        // A code of any other type is treated as a malformed response.
        return IABHELPER_BAD_RESPONSE;
    }
}
