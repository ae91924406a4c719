/*
 * Runs one in-app billing session, either buying a one-time search or monthly subscription or
 * restoring a subscription, and ends by returning a result to the caller. onCreate reads the
 * purchase type and optional lookup number, then sets up IabHelper; the setup callback picks the
 * SKU and either launches a purchase flow or checks the license server before querying inventory.
 * Successful purchases go to consumption (one-time) or to getNewLicense (subscription), which
 * registers the receipt with the license service. Every path ends in showPurchaseDialog, whose OK
 * button reads the shared mPurchaseComplete flag to choose the success or cancel result and
 * finish. Callbacks post dialog work through mHandler, created in onCreate.
 */
package com.galvanor.search.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galvanor.analytics.AppTracker;
import com.galvanor.purchase.android.IabHelper;
import com.galvanor.purchase.android.IabResult;
import com.galvanor.purchase.android.Inventory;
import com.galvanor.purchase.android.Purchase;
import com.galvanor.search.R;
import com.galvanor.search.analytics.AnalyticsTracking;
import com.galvanor.search.inAppPurchase.PurchaseRestorationManager;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.service.LicenseUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.LicenseResult;
import com.galvanor.service.data.Result;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own purchase-finished and consume-finished listener, so the purchase flow and
 * consumeAsync both call back into this instance.
 */
public class PaymentWindow extends Activity implements IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener {
    private static final String TAG = "PaymentWindow";

    public static final String PURCHASE_TYPE = "purchase_type";
    private static final String LOOKUP_PHONE_NUMBER = "lookup_phone_number";
    public static final int RESULT_PURCHASE_CANCELED = 1;
    public static final int RESULT_PURCHASE_SUCCEEDED = 0;

    /**
     * Request code passed to the purchase flows; IabHelper.handleActivityResult uses it to
     * recognise the billing screen's result.
     */
    private static final int RC_REQUEST = 19847;
    /**
     * Only dialog id; onCreateDialog builds it once and onPrepareDialog refreshes its message on
     * every showDialog call.
     */
    private static final int DIALOG_PURCHASE_ALERT = 0;

    public enum PurchaseType {
        OneTime, MonthlySubscription, RestoreMonthlySubscription, Undefined;

        /**
         * Maps an intent's stored ordinal back to a type, with anything out of range becoming
         * Undefined; with four constants, 2 gives RestoreMonthlySubscription while 4 or -1 give
         * Undefined, which the setup callback turns into the generic error dialog.
         */
        public static PurchaseType valueOf(int i) {
            PurchaseType[] values = PurchaseType.values();
            return i >= 0 && i < values.length ? values[i] : Undefined;
        }
    }

    private IabHelper mHelper;
    private String mLookupNumber;
    private LicenseUtil mLicenseUtil;
    /**
     * SKU of the current flow, set in the setup callback; mLegacySku is set only on the restore
     * path and is queried as a fallback.
     */
    private String mSku;
    private String mLegacySku;
    private PurchaseType mPurchaseType;
    private Handler mHandler;

    private Purchase mPurchase;
    /**
     * True only after a license was granted or a one-time purchase was consumed; the dialog's OK
     * button uses it to choose between the success and cancel results.
     */
    private boolean mPurchaseComplete;
    private PeopleSearch mSearch;
    /**
     * String resource held between showPurchaseDialog and onPrepareDialog, since the dialog object
     * is reused across messages.
     */
    private int mPurchaseMessageId;
    private PurchaseRestorationManager mRestorationManager;

    /**
     * The type travels as its ordinal and is decoded by PurchaseType.valueOf(int); the number
     * extra is added only when given, so the activity sees null otherwise.
     */
    public static Intent getPaymentWindowIntent(Context context, String numberToLookup, PurchaseType purchaseType) {
        Intent intent = new Intent(context, PaymentWindow.class);
        if (numberToLookup != null) {
            intent.putExtra(LOOKUP_PHONE_NUMBER, numberToLookup);
        }
        intent.putExtra(PURCHASE_TYPE, purchaseType.ordinal());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_window);
        mPurchaseComplete = false;

        // A missing type extra defaults to OneTime's ordinal.
        mPurchaseType = PurchaseType.valueOf(getIntent().getIntExtra(PURCHASE_TYPE, PurchaseType.OneTime.ordinal()));
        mLookupNumber = getIntent().getStringExtra(LOOKUP_PHONE_NUMBER);

        String obfuscatedKey = getResources().getString(R.string.wp_iab_public_key);
        String secret = getResources().getString(R.string.wp_iab_secret);
        String base64EncodedPublicKey = GalvanorUtil.simpleUnobfuscate(obfuscatedKey, secret);

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHandler = new Handler();
        WPLog.d(TAG, "PurchaseType=" + mPurchaseType + " LookupNumber=" + mLookupNumber);

        WPLog.d(TAG, "Setting up IabHelper..");
        // Setup runs asynchronously, so no purchase or restore starts until this callback fires;
        // failure, or a device without subscription support, ends in the no-billing dialog even
        // for one-time purchases.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess() || !mHelper.subscriptionsSupported()) {
                    WPLog.d(TAG, "Setup failed.");
                    showPurchaseDialog(R.string.no_billing_on_device);
                } else {
                    WPLog.d(TAG, "Setup succeeded: " + result.getMessage());
                    switch (mPurchaseType) {
                    case OneTime:
                        WPLog.d(TAG, "OneTime Purchase");
                        mSku = getString(R.string.sku_one_time_search);
                        initiatePurchase();
                        break;
                    case MonthlySubscription:
                        WPLog.d(TAG, "Subscription Purchase");
                        // The preferred monthly product comes from preferences, with the
                        // string-resource SKU as the default.
                        mSku = AppPreferenceUtil.getInstance(getApplicationContext())
                                .getPreferredMonthlySubscriptionProduct(getString(R.string.sku_monthly_subscription));
                        initiatePurchase();
                        break;
                    case RestoreMonthlySubscription:
                        WPLog.d(TAG, "Restore Subscription");
                        mSku = getString(R.string.sku_monthly_subscription);
                        // Restoring checks both the current and the legacy subscription SKU.
                        mLegacySku = getString(R.string.sku_legacy_monthly_subscription);
                        restoreSubscription();
                        break;
                    default:
                        showPurchaseDialog(R.string.payment_generic_error);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Detaches listeners from the license utility and the search, disposes IabHelper and stops any
     * restoration, then drops the helper and manager references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLicenseUtil != null) {
            mLicenseUtil.clearListener();
        }
        if (mSearch != null) {
            mSearch.clearListener();
        }
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        if (mRestorationManager != null) {
            mRestorationManager.stopRestoration();
            mRestorationManager = null;
        }
    }

    /**
     * IabHelper gets the first chance at the result; only results it does not handle reach the
     * default Activity handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Sends a purchase receipt and signature to the license service, creating the LicenseUtil
     * lazily, and reports the outcome through the purchase dialog.
     */
    private void getNewLicense(String receipt, String signature) {
        if (mLicenseUtil == null) {
            mLicenseUtil = new LicenseUtil(AppConfigUtil.getSearchConfig(getApplicationContext()));
        }
        mLicenseUtil.addLicense(new SearchListener<LicenseResult>() {
            @Override
            public void searchSucceeded(ArrayList<LicenseResult> objects) {
                // Marked complete before the dialog is posted, so OK on any success message
                // returns RESULT_PURCHASE_SUCCEEDED.
                mPurchaseComplete = true;
                // Only the first license result is used; its expiration becomes the stored
                // subscription end time, and an empty list skips the update but still counts as
                // success.
                if (objects != null && !objects.isEmpty()) {
                    LicenseResult licenseResult = objects.get(0);
                    AppPreferenceUtil preferenceUtil = AppPreferenceUtil.getInstance(getApplicationContext());
                    preferenceUtil.setSubscriptionEndTime(licenseResult.expirationDate);
                }
                // The thank-you text depends on the purchase type: restore, monthly, and
                // everything else gets the one-time message.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPurchaseType == PurchaseType.RestoreMonthlySubscription) {
                            showPurchaseDialog(R.string.subscription_restored_successfully);
                        } else if (mPurchaseType == PurchaseType.MonthlySubscription) {
                            showPurchaseDialog(R.string.thank_you_for_purchase);
                        } else {
                            showPurchaseDialog(R.string.thank_you_one_premium_purchase);
                        }
                    }
                });

            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> objects, int proximity) {
            }

            // mPurchaseComplete stays false here, so OK on either message returns
            // RESULT_PURCHASE_CANCELED; error code 0 selects the "will be notified" text, any
            // other code the generic error.
            @Override
            public void searchFailed(final int errorCode, Exception exception) {
                if (exception != null) {
                    exception.printStackTrace();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            showPurchaseDialog(R.string.problems_in_purchase_will_be_notified);
                        } else {
                            showPurchaseDialog(R.string.payment_generic_error);
                        }
                    }
                });
            }
        }, AppConfigUtil.getMonthlySubscriptionLicenseKey(this), receipt, signature);
    }

    /**
     * Posted to the handler rather than run inline, so the purchase flow launches from the
     * handler's thread after the setup callback returns.
     */
    private void initiatePurchase() {
        WPLog.d(TAG, "initiatePurchase()");

        mHandler.post(new Runnable() {
            public void run() {
                // The developer payload is a JSON object holding the lookup number; org.json
                // removes a key put with a null value, so with no number the payload is an empty
                // object.
                JSONObject payloadObject = new JSONObject();

                try {
                    payloadObject.put("number", mLookupNumber);
                    WPLog.d(TAG, "Setting payload:" + payloadObject.toString());
                    // One-time purchases use the in-app flow and both subscription types use the
                    // subscription flow; results come back through onIabPurchaseFinished.
                    if (mPurchaseType == PurchaseType.OneTime) {
                        mHelper.launchPurchaseFlow(PaymentWindow.this, mSku, RC_REQUEST,
                                PaymentWindow.this, payloadObject.toString());
                    } else {
                        mHelper.launchSubscriptionPurchaseFlow(PaymentWindow.this, mSku, RC_REQUEST,
                                PaymentWindow.this, payloadObject.toString());
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Restore first asks the license service for the current license status; only when none is
     * valid does it look for a store subscription to re-register.
     */
    private void restoreSubscription() {
        WPLog.d(TAG, "restoreSubscription()");

        if (mLicenseUtil == null) {
            mLicenseUtil = new LicenseUtil(AppConfigUtil.getSearchConfig(getApplicationContext()));
        }

        mLicenseUtil.getLicenseStatus(new SearchListener<LicenseResult>() {
            @Override
            public void searchSucceeded(ArrayList<LicenseResult> objects) {
                LicenseResult result = objects.get(0);

                // A null license or an expired one triggers an inventory query; otherwise the user
                // already holds a license and is told so without contacting the store.
                if (result.license == null || result.isExpired) {
                    WPLog.d(TAG, "No license available.");
                    mHandler.post(new Runnable() {

                        public void run() {
                            // The current SKU is queried first and the legacy SKU added only when
                            // non-empty, so an empty legacy resource is never queried.
                            List<String> skus = new ArrayList<String>();
                            skus.add(mSku);
                            if (!TextUtils.isEmpty(mLegacySku)) {
                                skus.add(mLegacySku);
                            }
                            mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);

                        }
                    });
                } else {
                    // Counts as complete, so OK returns the success result even though nothing was
                    // bought.
                    WPLog.d(TAG, "User already has a license. Notifying...");
                    mPurchaseComplete = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPurchaseDialog(R.string.subscription_restored_successfully);
                        }
                    });
                }
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> objects, int proximity) {
            }

            // Error code 0 is reported as network unavailable, other codes as a restore problem;
            // both end with the cancel result.
            @Override
            public void searchFailed(final int errorCode, Exception exception) {
                WPLog.d(TAG, "Error retrieving license.");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            showPurchaseDialog(R.string.error_network_unavailable);
                        } else {
                            showPurchaseDialog(R.string.trouble_restoring_subscription);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles the restore inventory query: a failed query shows the generic error, otherwise an
     * owned purchase is re-registered through getNewLicense.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            WPLog.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Query inventory failed.");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPurchaseDialog(R.string.payment_generic_error);

                    }
                });
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // A purchase of the current SKU wins over a legacy one; the legacy SKU is checked only
            // when the current one is absent.
            Purchase subscription = inventory.getPurchase(mSku);
            if (subscription != null) {
                WPLog.d(TAG, "Active subscription found.... Verifying...");
                getNewLicense(subscription.getOriginalJson(), subscription.getSignature());
            } else {
                Purchase mLegacySubscription = null;
                if (!TextUtils.isEmpty(mLegacySku)) {
                    mLegacySubscription = inventory.getPurchase(mLegacySku);
                }
                if (mLegacySubscription != null) {
                    WPLog.d(TAG, "Active legacy subscription found.... Verifying...");
                    getNewLicense(mLegacySubscription.getOriginalJson(), mLegacySubscription.getSignature());

                } else {
                    // No owned subscription leaves mPurchaseComplete false, so the dialog ends
                    // with RESULT_PURCHASE_CANCELED.
                    WPLog.d(TAG, "No active subscription found.");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPurchaseDialog(R.string.restore_no_subscription);

                        }
                    });
                }
            }
        }
    };

    /**
     * Receives the purchase flow's outcome; success continues to consumption or licensing, failure
     * is logged to analytics and usually ends the activity at once.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        WPLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            WPLog.d(TAG, "Error purchasing: " + result);
            // The event category is chosen by purchase type: the two subscription types use the
            // monthly category and the rest the one-time category, with the label derived from the
            // store response code.
            String category="upsell.onetime.success";
            
            if(mPurchaseType==PurchaseType.MonthlySubscription||mPurchaseType==PurchaseType.RestoreMonthlySubscription){
                category="upsell.monthly.sucess";
            }
            
            GalvanorUtil.getAnalytics().trackEvent("premium", category,AnalyticsTracking.Labels.getLabelFromIabResponse(result.getResponse()));

            // For response 7 the activity does not finish immediately; it starts a
            // PurchaseRestorationManager, which onDestroy stops, and shows the in-progress dialog,
            // and since mPurchaseComplete stays false, OK returns the cancel result.
            if (result.getResponse() == 7) {
                WPLog.d(TAG, "Already own this purchase. Finishing...");
                mRestorationManager = new PurchaseRestorationManager(this);
                mRestorationManager.startRestoration();
                showPurchaseDialog(R.string.payment_in_progress);
            } else {
                setPurchaseFailureResult(RESULT_PURCHASE_CANCELED);
            }
        } else {
            mPurchase = purchase;
            WPLog.d(TAG, "Purchase successful for " + mSku);
            AppTracker appTracker = AppTracker.getInstance(getApplicationContext());
            // A one-time purchase must be consumed before it counts; completion, the thank-you
            // dialog and e-commerce tracking all wait for onConsumeFinished.
            if (mPurchaseType == PurchaseType.OneTime) {
                WPLog.d(TAG, "Consuming purchase...");
                mHelper.consumeAsync(mPurchase, this);
                appTracker.trackPurchase(1.99);
            } else if (mPurchaseType == PurchaseType.MonthlySubscription) {
                getNewLicense(purchase.getOriginalJson(), purchase.getSignature());
                appTracker.trackPurchase(2.99);

            }
        }
    }

    /**
     * Looks up the SKU's store price and reports the order to e-commerce analytics; a failed
     * consumption result skips tracking.
     */
    private void trackInApPurchaseEvent(final Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            final String orderId = purchase.getOrderId();
            final String packageName = purchase.getPackageName();
            final String sku = purchase.getSku();
            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add(sku);
            mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    String currency = "USD";

                    String priceString = inv.getSkuDetails(sku).getPrice();
                    // Strips every run of characters other than digits and dots before parsing;
                    // for example "$1.99" becomes "1.99", price 1.99 and revenue 0.7 × 1.99 =
                    // 1.393.
                    String parsedPrice = priceString.replaceAll("[^\\d.]+", "");
                    double price = Double.parseDouble(parsedPrice);
                    final String productType = "consumable";
                    final String productName = "ExampleDirectory";
                    final long quantity = 1L;
                    final double shipping = 0;
                    final double tax = 0;
                    // revenue after the store's share
                    double revenue = 0.7 * price;
                    GalvanorUtil.getAnalytics().trackEcommerce(orderId, productName, revenue, shipping, tax,
                            currency, packageName, sku, productType, price, quantity);
                }
            });
        }
    }

    // Callback for when a consumption is finished
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        WPLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // Success marks the purchase complete and shows the thank-you dialog; a failed consumption
        // finishes at once with the cancel result.
        if (result.isSuccess()) {
            mPurchaseComplete = true;
            trackInApPurchaseEvent(purchase, result);
            showPurchaseDialog(R.string.thank_you_one_premium_purchase);
        } else {
            setPurchaseFailureResult(RESULT_PURCHASE_CANCELED);
        }
    }

    /**
     * Logs the success event, returns the purchase type and, when non-empty, the lookup number so
     * the caller can continue the lookup, then closes the activity.
     */
    private void setPurchaseSuccessResult() {
        String category="upsell.onetime.success";
        
        if(mPurchaseType==PurchaseType.MonthlySubscription||mPurchaseType==PurchaseType.RestoreMonthlySubscription){
            category="upsell.monthly.sucess";
        }
        GalvanorUtil.getAnalytics().trackEvent("premium", category);
        Intent launchData = new Intent();
        launchData.putExtra(PURCHASE_TYPE, mPurchaseType.ordinal());
        if (!TextUtils.isEmpty(mLookupNumber)) {
            launchData.putExtra(LOOKUP_PHONE_NUMBER, mLookupNumber);
        }
        setResult(RESULT_PURCHASE_SUCCEEDED, launchData);
        finish();
    }

    /**
     * Returns only the purchase type with the given code and closes the activity; the lookup
     * number is not passed back.
     */
    private void setPurchaseFailureResult(int resultCode) {
        WPLog.d(TAG, "setPurchaseFailureResult:" + resultCode);

        Intent launchData = new Intent();
        launchData.putExtra(PURCHASE_TYPE, mPurchaseType.ordinal());
        setResult(resultCode, launchData);
        finish();
    }

    /**
     * Stores the message before showDialog, because showDialog reuses the dialog and
     * onPrepareDialog reads mPurchaseMessageId to set its text.
     */
    private void showPurchaseDialog(int resId) {
        WPLog.d(TAG, "setPurchaseSuccessResult:" + getString(resId));
        mPurchaseMessageId = resId;
        showDialog(DIALOG_PURCHASE_ALERT);
    }

    /**
     * Runs before every showing, so a dialog created earlier still shows the latest message.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_PURCHASE_ALERT:
            AlertDialog alertDlg = (AlertDialog) dialog;
            alertDlg.setMessage(getString(mPurchaseMessageId));
            break;
        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PURCHASE_ALERT:
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The app name is only an initial message that onPrepareDialog replaces; the dialog
            // cannot be cancelled, so OK is the only way to leave it and set a result.
            builder.setMessage(R.string.app_name).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Reads the flag when OK is pressed, not when the dialog is shown, so
                            // the result reflects the state at that moment.
                            if (mPurchaseComplete) {
                                setPurchaseSuccessResult();
                            } else {
                                setPurchaseFailureResult(RESULT_PURCHASE_CANCELED);
                            }
                        }
                    });
            dialog = builder.create();
            break;
        }
        return dialog;
    }
}
