/*
 * Restores Google Play purchases that the app may not have finished handling. startRestoration
 * sets up an IabHelper and queries the inventory, which also asks for details on the one-time,
 * monthly and optional legacy SKUs. An owned subscription is checked against the license server,
 * and a new license is added if none is active. An unconsumed one-time purchase has its phone
 * number read from the payload. A premium listing for that number comes from preferences or a
 * reverse lookup, and then the purchase is consumed and a notification opens the listing. The
 * fields mOneTime, mLookupNumber and mPremiumListing carry that chain from the inventory callback
 * to the consume callback, and stopRestoration ends it by disposing the helper.
 */
package com.galvanor.search.inAppPurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galvanor.notifications.NotificationHelper;
import com.galvanor.purchase.android.IabHelper;
import com.galvanor.purchase.android.IabResult;
import com.galvanor.purchase.android.Inventory;
import com.galvanor.purchase.android.Purchase;
import com.galvanor.search.R;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.service.LicenseUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.LicenseResult;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRestorationManager {

    private static final String TAG = "PurchaseRestoration";

    private PeopleSearch mSearch;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * The unconsumed one-time purchase from the last inventory query, which consumePurchase passes
     * to consumeAsync.
     */
    private Purchase mOneTime;
    /**
     * Set just before consuming, so that the consume callback can build the details intent from
     * it.
     */
    private Listing mPremiumListing;
    /**
     * Phone number read from the one-time purchase payload; the consume callback clears the cached
     * result for this number.
     */
    private String mLookupNumber;
    private IabHelper mHelper;
    private LicenseUtil mLicenseUtil;
    private String mSkuOneTime;
    private String mSkuSubscription;
    private String mSkuLegacySubscription;
    /**
     * JSON keys inside a purchase's developer payload; only the phone number key is read here.
     */
    public static final String PURCHASE_PAYLOAD_PHONE_NUMBER = "number";
    public static final String PURCHASE_PAYLOAD_PREMIUM_TOKEN = "token";

    public enum InAppPurchaseRestoreState {
        NOT_DONE,
        SENT_ADD_LICENSE_TO_WP,
        COMPLETED
    }

    public PurchaseRestorationManager(Activity activity) {
        mActivity = activity;
        // new Handler() binds to the constructing thread's Looper, so the object must be built on
        // a Looper thread; the posted runnables below run there.
        mHandler = new Handler();
    }

    public void startRestoration() {
        // Builds the base64 billing public key from two string resources; IabHelper uses it for
        // purchase signature checks.
        String base64EncodedPublicKey = GalvanorUtil.simpleUnobfuscate(mActivity.getResources().getString(R.string.wp_iab_public_key), mActivity.getResources().getString(R.string.wp_iab_secret));
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        mSkuOneTime = mActivity.getResources().getString(R.string.sku_one_time_search);
        mSkuSubscription = mActivity.getResources().getString(R.string.sku_monthly_subscription);
        mSkuLegacySubscription = mActivity.getResources().getString(R.string.sku_legacy_monthly_subscription);

        // Setup is asynchronous, so the inventory query can only be started from inside this
        // callback; a failed setup ends restoration silently.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // Have we been disposed of in the meantime? If so, quit.
                    WPLog.d(TAG, "Setup succeeded: " + result.getMessage() + " Querying inventory.");
                    // stopRestoration may have nulled the helper before setup finished, in which
                    // case no query is sent.
                    if (mHelper != null) {
                        List<String> additionalSkuList = new ArrayList<String>();
                        additionalSkuList.add(mSkuOneTime);
                        additionalSkuList.add(mSkuSubscription);
                        // The legacy SKU resource may be empty, and then it is left out of the
                        // detail query.
                        if (!TextUtils.isEmpty(mSkuLegacySubscription))
                            additionalSkuList.add(mSkuLegacySubscription);
                        // Passing true asks for SKU details as well as owned purchases; the result
                        // arrives in mGotInventoryListener.
                        mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
                    }
                }
            }
        });
    }

    public void stopRestoration() {
        WPLog.d(TAG, "Stopping restoration...");
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    /**
     * Handles the subscription check and the one-time purchase check independently, so one
     * inventory result can trigger both a license request and a consumption.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            WPLog.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.d(TAG, "Query inventory failed.");
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");
            }

            // The legacy SKU is checked only when no current monthly subscription is owned, so at
            // most one subscription purchase is verified.
            Purchase subPurchase = inventory.getPurchase(mSkuSubscription);
            if (subPurchase != null) {
                WPLog.d(TAG, "Active subscription found.... Verifying...");
                ensureLicense(subPurchase);
            } else {
                WPLog.d(TAG, "No active subscription found.");
                subPurchase = null;

                if (!TextUtils.isEmpty(mSkuLegacySubscription))
                    subPurchase = inventory.getPurchase(mSkuLegacySubscription);

                // And also check if there was a legacy subscription
                if (subPurchase != null) {
                    WPLog.d(TAG, "Active legacy subscription found.... Verifying...");
                    ensureLicense(subPurchase);
                } else {
                    WPLog.d(TAG, "No active legacy subscription found.");
                }
            }

            // Kept in a field because consumePurchase runs later, from a preference hit or an
            // asynchronous lookup callback.
            mOneTime = inventory.getPurchase(mSkuOneTime);
            if (mOneTime != null) {
                WPLog.d(TAG, "Existing non-consumed purchase found. Completing purchase...");
                try {
                    // The payload must be a JSON object; otherwise the JSONException below is
                    // caught and the purchase stays owned and unconsumed.
                    JSONObject payloadJson = new JSONObject(mOneTime.getDeveloperPayload());
                    // optString yields an empty string when the key is missing. For example, a
                    // payload of {} stops at the "No lookup number" branch without consuming.
                    mLookupNumber = payloadJson.optString(PURCHASE_PAYLOAD_PHONE_NUMBER);
                    if (!TextUtils.isEmpty(mLookupNumber)) {
                        WPLog.d(TAG, "Found existing phone:" + mLookupNumber);
                        LibPreferenceUtil prefUtil = LibPreferenceUtil.getInstance(mActivity.getApplicationContext());
                        // A cached premium result lets the purchase be consumed without a network
                        // lookup.
                        Listing listing = prefUtil.getPremiumResultForNumber(mLookupNumber);
                        if (listing != null) {
                            WPLog.d(TAG, "Found premium result in preferences.");
                            consumePurchase(listing);
                        } else {
                            WPLog.d(TAG, "No premium result, looking it up.");
                            lookupPremiumResult(mLookupNumber);
                        }
                    } else {
                        WPLog.d(TAG, "No lookup number found.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                WPLog.d(TAG, "No one-time purchases found.");
            }
        }
    };

    /**
     * Asks the license server whether this device already holds a license, and adds one from the
     * given purchase only when it has none or it has expired.
     */
    private void ensureLicense(final Purchase purchase) {
        // The LicenseUtil is created lazily and shared with addLicense.
        if (mLicenseUtil == null) {
            mLicenseUtil = new LicenseUtil(AppConfigUtil.getSearchConfig(mActivity));
        }
        mLicenseUtil.getLicenseStatus(new SearchListener<LicenseResult>() {
            @Override
            public void searchSucceeded(final ArrayList<LicenseResult> results) {
                // The handling runs on the Handler's thread rather than on whichever thread
                // delivered the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LicenseResult result = results.get(0);
                        // Both a missing license and an expired one lead to addLicense; an active
                        // license leaves everything unchanged.
                        if (result.license == null || result.isExpired) {
                            WPLog.d(TAG, "Subscription is expired or does not exist. Adding a new license.");
                            addLicense(purchase);
                        } else {
                            WPLog.d(TAG, "Subscription exists for this device. No action taken.");
                        }
                    }
                });
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> reasons, int correctionType) {
            }

            @Override
            public void searchFailed(int errorCode, Exception e) {
                WPLog.d(TAG, "Can't check license right now: " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the purchase's original JSON and signature, along with the monthly license key, so the
     * server can record a license.
     */
    private void addLicense(Purchase purchase) {
        if (mLicenseUtil == null) {
            mLicenseUtil = new LicenseUtil(AppConfigUtil.getSearchConfig(mActivity));
        }

        mLicenseUtil.addLicense(new SearchListener<LicenseResult>() {
            @Override
            public void searchSucceeded(ArrayList<LicenseResult> searchResults) {
                WPLog.d(TAG, "addLicense() successful");
                // Only the first result's expiration date is stored; a null or empty result list
                // leaves the saved end time untouched.
                if (searchResults != null && !searchResults.isEmpty()) {
                    LicenseResult result = searchResults.get(0);
                    AppPreferenceUtil prefUtil = AppPreferenceUtil.getInstance(mActivity.getApplicationContext());
                    prefUtil.setSubscriptionEndTime(result.expirationDate);
                }
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> reasons, int correctionType) {

            }

            @Override
            public void searchFailed(int errorCode, Exception e) {
                // No retry here; the next restoration will find the subscription again and repeat
                // the license check.
                WPLog.d(TAG, "Could not add new license.");
            }
        }, AppConfigUtil.getMonthlySubscriptionLicenseKey(mActivity.getApplicationContext()), purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Runs a premium reverse phone lookup for the purchased number and consumes the one-time
     * purchase only if a premium listing comes back.
     */
    private void lookupPremiumResult(String number) {
        WPLog.d(TAG, "Looking up premium result.");
        // The premium-config PeopleSearch is created once and reused.
        if (mSearch == null) {
            mSearch = new PeopleSearch(AppConfigUtil.getPremiumSearchConfig(mActivity));
        }
        mSearch.reversePhoneLookup(new SearchListener<SearchResult>() {
            @Override
            public void searchSucceeded(final ArrayList<SearchResult> results) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When no premium listing can be picked from the results, nothing is
                        // consumed, so the purchase can be restored on a later run.
                        Listing listing = GalvanorUtil.getPremiumListingFromPremiumResults(results);
                        if (listing != null)
                            consumePurchase(listing);
                        else
                            WPLog.d(TAG, "Failed to find a premium result.");
                    }
                });
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> reasons, int correctionType) {

            }

            @Override
            public void searchFailed(int errorCode, Exception e) {
                // A failed search leaves the purchase unconsumed, which is what lets a later
                // restoration retry it.
                WPLog.d(TAG, "Search failed. Will try again next time.");
            }
        }, number, 1);
    }

    /**
     * The listing must be non-null; a null listing returns without consuming anything.
     */
    private void consumePurchase(Listing listing) {
        if (listing != null) {
            WPLog.d(TAG, "Consuming purchase.");
            // This field is stored before consumeAsync because the consume callback reads it,
            // together with mLookupNumber, to build the notification.
            mPremiumListing = listing;
            mHelper.consumeAsync(mOneTime, mConsumeFinishedListener);
        }
    }

    /**
     * After a successful consumption, drops the cached premium result for the number and posts a
     * notification whose intent opens the reverse-phone details for the listing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            WPLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // A failed consumption leaves the purchase owned, so it shows up again in the next
            // inventory query.
            if (result.isSuccess() && mPremiumListing != null) {
                WPLog.d(TAG, "Consumption successful.");
                LibPreferenceUtil prefUtil = LibPreferenceUtil.getInstance(mActivity.getApplicationContext());
                // Clearing the cache after consuming means a later restoration won't reuse the
                // listing for a purchase that is already consumed.
                prefUtil.clearPremiumResult(mLookupNumber);
                Intent intent = PersonListingDetails.CreatePersonListingDetailsIntent(mActivity, SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE, mPremiumListing);
                GalvanorUtil.getAnalytics().trackEvent("notification", "purchase_complete");
                // The same purchase_completed string is given for both of the first two text
                // arguments, and view_search_results for the third.
                NotificationHelper.sendNotificationForIntent(
                        mActivity,
                        intent,
                        mActivity.getString(R.string.purchase_completed),
                        mActivity.getString(R.string.purchase_completed),
                        mActivity.getString(R.string.view_search_results),
                        12345,
                        R.drawable.ic_notification_color,
                        null
                );
            } else {
                WPLog.d(TAG, "Consumption failed!");
            }
        }
    };
}
