/*
 * Handles an incoming call's number by running a reverse phone lookup and then a license status
 * check. From their results it stores the call in the recent-results store, may post one
 * notification, and broadcasts that recent calls changed. processIncomingCall is the only public
 * entry, and each later step runs inside the previous request's listener callback.
 * processSearchResult gets the license result, or null when that check fails, and passes it to
 * processUserEducationNotifications or calls checkLicenseAndSendUnIdentifiedNotification. The
 * education notices are gated by preference flags that are set as soon as each notice is posted.
 */
package com.galvanor.search.notifications;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.contacts.ContactAccessor;
import com.galvanor.notifications.NotificationHelper;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.LicenseUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.LicenseResult;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Phone;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;

import java.util.ArrayList;

public class CallProcessor
{
    private static final String TAG = "CallProcessor";
    /**
     * Seconds in one day, 60 * 60 * 24 = 86400, used to turn a gap in seconds into whole days.
     */
    private static final int ONE_DAY_IN_SECONDS = (60 * 60 * 24);
    /**
     * Action string of the broadcast sent after the recent-calls store is updated.
     */
    private static final String UPDATE_RECENT_CALLS_DB_DETECTED = "com.galvanor.search.results.RECENT_CALLS";

    /**
     * Entry point for one incoming call. A successful lookup leads on to the license check and
     * processSearchResult. A failed lookup stores the call as unidentified right away.
     */
    public static void processIncomingCall(final Context context, final String number)
    {
        UsageMonitor.registerUsage(context, "ic_ct"); // incoming call - call triggered
        final SearchConfig searchConfig = AppConfigUtil.getSearchConfig(context);
        PeopleSearch search = new PeopleSearch(searchConfig);

        UsageMonitor.registerUsage(context, "ic_rq"); // incoming call - reverse query
        search.reversePhoneLookup(new SearchListener<SearchResult>()
        {
            @Override
            public void searchSucceeded(ArrayList<SearchResult> results)
            {
                UsageMonitor.registerUsage(context, "ic_rq_s"); // incoming call - reverse query success
                WPLog.d(TAG, "Got search results");
                // The license check is nested inside the lookup success so that
                // processSearchResult receives both results together. Only the first element of
                // each result list is used.
                final LicenseUtil licenseUtil = new LicenseUtil(searchConfig);
                licenseUtil.getLicenseStatus(new SearchListener<LicenseResult>()
                {

                    @Override
                    public void searchSucceeded(ArrayList<LicenseResult> licenseResults)
                    {
                        processSearchResult(context, number, results.get(0), licenseResults.get(0));
                    }

                    // A refinement reply from the license check ends the flow here, so the call is
                    // neither stored nor broadcast.
                    @Override
                    public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType)
                    {

                    }

                    @Override
                    public void searchFailed(int errorCode, Exception exception)
                    {
                        // A failed license check still processes the lookup result, with a null
                        // license, which processUserEducationNotifications treats like an unknown
                        // license.
                        processSearchResult(context, number, results.get(0), null);
                    }

                });

            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType)
            {
                // Refinement on the lookup only records the usage event; the call is not stored
                // and no broadcast is sent.
                UsageMonitor.registerUsage(context, "ic_rq_f"); // incoming call - reverse query success with refinement required
            }

            @Override
            public void searchFailed(int errorCode, Exception exception)
            {
                UsageMonitor.registerUsage(context, "ic_rq_f"); // incoming call - reverse query failure
                WPLog.d(TAG, "Search Failed");
                // Stores the call as an unidentified listing keyed by the raw number, with that
                // number as its only phone, then sends the recent-calls broadcast.
                Listing listing = new Listing();
                listing.displayName = context.getString(R.string.unidentified_number);
                listing.phones = new Phone[1];
                Phone phone = new Phone();
                phone.number = number;
                listing.phones[0] = phone;
                listing.uid = number;

                RecentResultsStore.getInstance(context).addIncomingCall(listing);
                sendRecentCallsDBUpdatedBroadCast(context);
            }
        }, number, 1);
    }



    /**
     * Picks the listing to store and decides whether to notify. With a usable result it takes the
     * first listing; if that listing has no name, it falls back to the local contact with the same
     * number, or else labels the listing unidentified. Named listings may lead to a notification,
     * while unnamed ones only trigger the license-expiry check. Without a usable result it stores
     * an unidentified listing built from the raw number.
     */
    private static void processSearchResult(final Context context, String number, SearchResult result, LicenseResult licenseResult)
    {
        WPLog.d(TAG, "processSearchResult");

        boolean nameFound = true;

        // A result is usable only when totalAvailable is positive and listings holds at least one
        // entry. For example, totalAvailable 3 with a null listings array goes to the no-match
        // branch.
        if (result.totalAvailable > 0 && result.listings != null && result.listings.length > 0)
        {
            Listing listing = result.listings[0];
            // The primary phone is read from the lookup listing before any contact substitution,
            // so the ticker shows this phone even when a local contact replaces the listing.
            Phone inboundPhone = listing.getPrimaryPhone();

            ContactAccessor accessor = new ContactAccessor();
            if (TextUtils.isEmpty(listing.displayName))
            {
                // reverse look-up didn't return a name, query the local database
                Listing contactListing = accessor.getPersonListingContactInfoForPhoneNumber(context, number);
                if (contactListing != null && !TextUtils.isEmpty(contactListing.displayName))
                {
                    // The local contact replaces the lookup listing entirely, so the contact is
                    // what gets stored and named in the notification.
                    listing = contactListing;
                }
                else
                {
                    UsageMonitor.registerUsage(context,"ic_un"); // incoming call - unidentified contact.
                    // The placeholder name is written into the lookup listing itself, and
                    // nameFound false keeps this call out of the incoming-call notification.
                    listing.displayName = context.getString(R.string.unidentified_number);
                    nameFound = false;
                }
            }
            else
            {
                UsageMonitor.registerUsage(context, "ic_rq_m"); // incoming call - reverse query match.
            }
            WPLog.d(TAG, "nameFound = " + nameFound);
            // The call is stored whether or not a name was found.
            RecentResultsStore.getInstance(context).addIncomingCall(listing);


            if (nameFound)
            {
                // Any nonzero return counts as success. A zero means no notification of any kind
                // is posted for this named call.
                boolean additionalInfoObtained = (accessor.getAdditionalListingInfo(listing, context) != 0);
                if (additionalInfoObtained)
                {
                    // When an education notice was posted, the incoming-call notification is
                    // skipped for this call.
                    if (!processUserEducationNotifications(context, licenseResult))
                    {
                        // Counts recent calls since the last recent-calls view time saved in
                        // preferences. Above one, the title switches to the multiple form; for
                        // example, a count of 3 gives the multiple title formatted with 3 instead
                        // of the listing's name.
                        int count = RecentResultsStore.getInstance(context).getRecentCallsCount(LibPreferenceUtil.getInstance(context).getLastRecentCallsView());
                        UsageMonitor.registerUsage(context, "ic_am");   // incoming call - additional content
                        String incomingCallTitle = String.format(context.getString(R.string.incoming_call_title_single), listing.displayName);
                        if (count > 1)
                            incomingCallTitle = String.format(context.getString(R.string.incoming_call_title_multiple), count);
                        // Every notification in this class passes the same id, AppUtil.NOTIFICATION_ID.
                        NotificationHelper.sendNotificationForIntent(context, RecentCalls.CreateRecentCallsIntent(context),
                                String.format(context.getString(R.string.incoming_call_ticker), inboundPhone.formatPhoneNumberForDisplay()),
                                incomingCallTitle,
                                context.getString(R.string.incoming_call_text),
                                AppUtil.NOTIFICATION_ID, R.drawable.ic_notification_color, null);
                    }
                }
            }
            else
            {
                // Show an expired license notification if needed
                checkLicenseAndSendUnIdentifiedNotification(context);
            }
        }
        else
        {
            UsageMonitor.registerUsage(context, "ic_rq_n"); // incoming call - reverse query no match.


            // Same unidentified listing as in the lookup failure path, keyed by the raw number
            // with it as the only phone.
            Listing listing = new Listing();
            listing.displayName = context.getString(R.string.unidentified_number);
            listing.phones = new Phone[1];
            Phone phone = new Phone();
            phone.number = number;
            listing.phones[0] = phone;
            listing.uid = number;
            RecentResultsStore.getInstance(context).addIncomingCall(listing);

            // Show an expired license notification if needed
            checkLicenseAndSendUnIdentifiedNotification(context);
        }

        // Reached on both branches after the store update, so receivers of the broadcast see the
        // new call.
        sendRecentCallsDBUpdatedBroadCast(context);
    }

    /**
     * Runs a fresh license check and posts the expired reminder only when the first result reports
     * isExpired. No preference flag guards it, so it can repeat on every unidentified call.
     * Refinement and failure only log.
     */
    private static void checkLicenseAndSendUnIdentifiedNotification(final Context context)
    {
        final LicenseUtil licenseUtil = new LicenseUtil(AppConfigUtil.getSearchConfig(context));
        licenseUtil.getLicenseStatus(new SearchListener<LicenseResult>()
        {

            @Override
            public void searchSucceeded(ArrayList<LicenseResult> results)
            {
                WPLog.d(TAG, "checkSubscription.searchSucceeded()");
                LicenseResult result = results.get(0);

                if (result.isExpired)
                {
                    NotificationHelper.sendNotificationForIntent(context, RecentCalls.CreateRecentCallsIntent(context),
                            context.getString(R.string.expired_reminder_ticker),
                            context.getString(R.string.expired_reminder_title),
                            context.getString(R.string.expired_reminder_text),
                            AppUtil.NOTIFICATION_ID, R.drawable.ic_notification_color, null);
                }
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int reason)
            {
                WPLog.d(TAG, "checkSubscription.searchRequiresRefinement()");
            }

            @Override
            public void searchFailed(int errorCode, Exception e)
            {
                WPLog.d(TAG, "checkSubscription.searchFailed()");
            }
        });
    }

    /**
     * Posts at most one education notification and returns whether it did, which makes
     * processSearchResult skip its own notification. Welcome comes first and is sent once. After
     * that, an expired license gets the expired notice once, and later a single reminder once the
     * expiration date is more than seven days from now.
     */
    private static boolean processUserEducationNotifications(Context context, LicenseResult licenseResult)
    {
        boolean sentNotification = false;
        LibPreferenceUtil libPreferenceUtil = LibPreferenceUtil.getInstance(context);

        // only unknown or type 1 licenses get education notifications
        if (licenseResult == null || licenseResult.license == null || licenseResult.license.getLicenseType() == 1)
        {
            // Welcome goes out only if neither the welcome flag nor the trial welcome message flag
            // is set. The flag is set right after posting so the notice is not repeated.
            if (!libPreferenceUtil.getNotificationSentOfType("welcome_notification_sent") &&
                    !libPreferenceUtil.getMessageShownOfType("trial_welcome_message_shown"))
            {
                NotificationHelper.sendNotificationForIntent(context, RecentCalls.CreateRecentCallsIntent(context),
                        context.getString(R.string.welcome_ticker),
                        context.getString(R.string.welcome_title),
                        context.getString(R.string.welcome_text),
                        AppUtil.NOTIFICATION_ID, R.drawable.ic_notification_color, null);

                libPreferenceUtil.setNotificationSentOfType("welcome_notification_sent", true);
                sentNotification = true;
            }
            else if (licenseResult != null && licenseResult.isExpired)
            {
                if (!libPreferenceUtil.getNotificationSentOfType("expired_notification_sent"))
                {
                    NotificationHelper.sendNotificationForIntent(context, RecentCalls.CreateRecentCallsIntent(context),
                            context.getString(R.string.expired_ticker),
                            context.getString(R.string.expired_title),
                            context.getString(R.string.expired_text),
                            AppUtil.NOTIFICATION_ID, R.drawable.ic_notification_color, null);

                    libPreferenceUtil.setNotificationSentOfType("expired_notification_sent", true);
                    sentNotification = true;
                }
                else if (!libPreferenceUtil.getNotificationSentOfType("expired_reminder_notification_sent"))
                {
                    long now = System.currentTimeMillis() / 1000;
                    // Seconds are compared with expirationDate, and integer division drops partial
                    // days. For example, a gap of 691200 seconds is 8 days and qualifies, while
                    // 7.9 days gives 7 and does not. Math.abs counts the gap in either direction.
                    long difference = Math.abs(now - licenseResult.expirationDate) / ONE_DAY_IN_SECONDS;
                    if (difference > 7)
                    {
                        NotificationHelper.sendNotificationForIntent(context, RecentCalls.CreateRecentCallsIntent(context),
                                context.getString(R.string.expired_reminder_ticker),
                                context.getString(R.string.expired_reminder_title),
                                context.getString(R.string.expired_reminder_text),
                                AppUtil.NOTIFICATION_ID, R.drawable.ic_notification_color, null);

                        libPreferenceUtil.setNotificationSentOfType("expired_reminder_notification_sent", true);
                        sentNotification = true;
                    }
                }
            }
        }
        return sentNotification;
    }

    /**
     * Broadcasts an intent that carries only the recent-calls action, with no extras and no target
     * package set.
     */
    private static void sendRecentCallsDBUpdatedBroadCast(final Context context)
    {
        Intent localIntent = new Intent(UPDATE_RECENT_CALLS_DB_DETECTED);
        WPLog.d(TAG, "Sending a broadcast for recent calls db updated");
        context.sendBroadcast(localIntent);
    }


}
