/*
 * Shows a "share with" dialog listing every app that accepts a plain-text ACTION_SEND, with
 * Facebook always offered and sorted first, and routes the user's pick. A Facebook pick opens
 * ShareActivity with the share data and header ids as extras. Any other app gets a direct
 * ACTION_SEND whose subject and text come either from the caller's message or from a listing,
 * built section by section to fit the length cap of the guessed target type. The static
 * mApplicationName, set on every shareListing call, feeds the subject and footers built later.
 */
package com.galvanor.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Phone;
import com.galvanor.service.data.URL;
import com.galvanor.util.GalvanorUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareHelper {
    /**
     * Caps picked by getMaxLengthForShareType: 160 for Sms, 140 for Generic (used for Twitter-like
     * targets), and 5 * 1024 = 5120 for everything else.
     */
    public static final int MAX_LENGTH_SMS = 160;
    public static final int MAX_LENGTH_TWITTER = 140;
    public static final int MAX_LENGTH_OTHER = 5 * 1024;
    /**
     * Static and overwritten by each shareListing call; getShareMessageSubject and both message
     * builders read it, so they use the app name passed most recently.
     */
    public static String mApplicationName;

    public static final String EXTRA_SHARE_HEADER_ID = "ShareHeaderId";
    public static final String EXTRA_SHARE_HEADER_BACK_ARROW_ID = "ShareHeaderBackArrowId";
    public static final String EXTRA_SHARE_HEADER_LOGO_ID = "ShareHeaderBackLogoId";
    public static final String EXTRA_FACEBOOK_APP_ID = "ShareFacebookAppId";
    public static final String EXTRA_SHARE_APP_NAME = "ShareAppName";
    public static final String EXTRA_SHARE_MESSAGE = "ShareMessage";
    public static final String EXTRA_SHARE_LISTING = "ShareListing";

    /**
     * Package name of the placeholder Facebook entry; it contains "facebook", so the sorter ranks
     * it first and the click handler sends it to ShareActivity, while getView matches it by exact
     * name to draw a built-in label and icon.
     */
    private static final String FAKE_FACEBOOK_PACKAGE = "fakefacebook";

    public enum ShareType {
        Facebook, Sms, Email, Generic;
        /**
         * Maps an int to a constant, with Facebook as the fallback for anything out of range:
         * valueOf(2) gives Email, valueOf(-1) or valueOf(4) give Facebook.
         */
        public static ShareType valueOf(int ordinal) {
            ShareType[] values = ShareType.values();
            return ordinal < 0 || ordinal >= values.length ? Facebook : values[ordinal];
        }
    }

    /**
     * Orders share targets by a rank read from the package name: Facebook 0, Twitter 1, email 2,
     * messaging 3, Google+ 4, anything else 5.
     */
    public static class ActivitySorter implements Comparator<ResolveInfo> {
        public static final int FACEBOOK = 0;
        public static final int TWITTER = 1;
        public static final int EMAIL = 2;
        public static final int MMS = 3;
        public static final int GOOGLEPLUS = 4;
        public static final int OTHER = 5;

        /**
         * Checks run in this order and the first match wins, so a name containing both "facebook"
         * and "mail" ranks as Facebook; com.google.android.gm matches ".gm" and ranks as EMAIL.
         */
        private int packageToValue(String packageName) {
            if (packageName.contains("facebook")) {
                return FACEBOOK;
            } else if (packageName.contains(".gm") || packageName.contains("mail")) {
                return EMAIL;
            } else if (packageName.contains(".mms") || packageName.contains(".sms")) {
                return MMS;
            } else if (packageName.contains("twitter") || packageName.contains("thedeck")) {
                return TWITTER;
            } else if (packageName.contains(".plus")) {
                return GOOGLEPLUS;
            }
            return OTHER;
        }

        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
            int lhsVal = packageToValue(lhs.activityInfo.packageName);
            int rhsVal = packageToValue(rhs.activityInfo.packageName);
            // Equal ranks return 0, and because Collections.sort is stable, apps of the same rank
            // keep the order the package manager returned them in.
            return lhsVal < rhsVal ? -1 : lhsVal > rhsVal ? 1 : 0;
        }
    }

    public static void shareMessage(final Context context, final String facebookAppId, final String message,
            final String appName, final int headerResourceId, final int backArrowId, final int backLogoId) {
        // A plain message is shared as a listing share with a null listing, which makes the click
        // handler take its message branch.
        shareListing(context, facebookAppId, null, message, appName, headerResourceId, backArrowId, backLogoId);
    }

    public static void shareListing(final Context context, final String facebookAppId, final ListingBase listing,
            final String appName, final int headerResourceId) {
        // Passing -1 for both image ids means no back-arrow or logo extras are sent to
        // ShareActivity.
        shareListing(context, facebookAppId, listing, null, appName, headerResourceId, -1, -1);
    }

    public static void shareListing(final Context context, final String facebookAppId, final ListingBase listing,
            final String message, final String appName, final int headerResourceId, final int backArrowId,
            final int backLogoId) {
        mApplicationName = appName;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The returned list is changed in place below (placeholder insert, sort) and then backs
        // the dialog adapter directly.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(sendIntent, 0);

        // Check if we already have a Facebook option in the list
        int facebookIndex = -1;
        // Only whether any index was found matters; with several Facebook packages the last one's
        // index is kept.
        int index = 0;
        for (ResolveInfo activity : activities) {
            if (activity.activityInfo.packageName.contains("facebook")) {
                facebookIndex = index;
            }
            index++;
        }

        // If no Facebook app is in the list, add a placeholder entry
        // so that Facebook is always offered as a share option.
        if (facebookIndex == -1) {
            // The placeholder's ActivityInfo has only a package name and no applicationInfo, which
            // is why getView and the click handler test for Facebook before touching
            // applicationInfo.
            ResolveInfo facebook = new ResolveInfo();
            facebook.activityInfo = new ActivityInfo();
            facebook.activityInfo.packageName = FAKE_FACEBOOK_PACKAGE;
            activities.add(0, facebook);
        }
        // Sorting after the insert puts every Facebook entry (rank 0) at the top, wherever it was
        // found.
        Collections.sort(activities, new ActivitySorter());

        final LayoutInflater dialogInflater = LayoutInflater.from(context);
        final ArrayAdapter<ResolveInfo> shareAdapter = new ArrayAdapter<ResolveInfo>(context, R.layout.share_item,
                activities) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and its label and icon are reset on every call.
                if (convertView == null) {
                    convertView = dialogInflater.inflate(R.layout.share_item, parent, false);
                }

                ImageView img = (ImageView) convertView.findViewById(R.id.share_icon);
                TextView name = (TextView) convertView.findViewById(R.id.share_name);

                ResolveInfo obj = getItem(position);
                if (obj.activityInfo.packageName.equalsIgnoreCase(FAKE_FACEBOOK_PACKAGE)) {
                    name.setText(context.getResources().getText(R.string.facebook));
                    img.setImageResource(R.drawable.fb_launch_icon);
                } else {
                    // Real entries take label and icon from their application, so two activities
                    // of one app show the same label and icon.
                    name.setText(obj.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                    img.setImageDrawable(obj.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
                }
                return convertView;
            }
        };

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                ResolveInfo info = shareAdapter.getItem(position);

                // Any package containing "facebook", installed app or placeholder, goes to
                // ShareActivity instead of being launched directly.
                if (info.activityInfo.packageName.toLowerCase().contains("facebook")) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra(EXTRA_FACEBOOK_APP_ID, facebookAppId);
                    if (listing != null) {
                        intent.putExtra(EXTRA_SHARE_LISTING, listing);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        intent.putExtra(EXTRA_SHARE_MESSAGE, message);
                    }
                    // The header id is always sent, even when -1, while the image ids are sent
                    // only when set; FriendsPicker reads all three with -1 as the default, so both
                    // forms mean no value there.
                    intent.putExtra(EXTRA_SHARE_HEADER_ID, headerResourceId);
                    intent.putExtra(EXTRA_SHARE_APP_NAME, appName);

                    if (backArrowId != -1) {
                        intent.putExtra(EXTRA_SHARE_HEADER_BACK_ARROW_ID, backArrowId);
                    }
                    if (backLogoId != -1) {
                        intent.putExtra(EXTRA_SHARE_HEADER_LOGO_ID, backLogoId);
                    }
                    ((Activity) context).startActivity(intent);
                } else {
                    // The chosen target's lowercased label, used for tracking and picking the
                    // length cap.
                    String targetLabel = info.activityInfo.applicationInfo.loadLabel(context.getPackageManager())
                            .toString().toLowerCase();
                    // The target type is guessed from the label to pick the length cap: "twitter"
                    // or "tweet" gives Generic (140), "messaging" gives Sms (160), anything else
                    // stays Email (5120).
                    ShareType type = ShareType.Email;
                    if (targetLabel.contains("twitter") || targetLabel.contains("tweet")) {
                        type = ShareType.Generic;
                    } else if (targetLabel.contains("messaging")) {
                        type = ShareType.Sms;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Naming the exact package and activity sends the intent straight to the
                    // chosen app with no second chooser; the context must be an Activity for the
                    // cast below.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.setType("text/plain");
                    // With a listing, subject and text are generated and the pick logged under
                    // share.listing; without one, the subject is the app name, the text is the
                    // caller's message, and the pick is logged under share.app.
                    if (listing != null) {
                        trackListingSharedEvent(targetLabel);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getShareMessageSubject(context.getResources(), listing));
                        intent.putExtra(Intent.EXTRA_TEXT, getShareMessage(context.getResources(), listing, type));
                    } else {
                        trackAppSharedEvent(targetLabel);
                        intent.putExtra(Intent.EXTRA_SUBJECT, mApplicationName);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    }
                    ((Activity) context).startActivity(intent);
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog without a pick is logged as "cancel" under the same
                // category a pick would use.
                String category = "share.app";
                if (listing != null) {
                    category = "share.listing";
                }
                if (GalvanorUtil.getAnalytics() != null) {
                    GalvanorUtil.getAnalytics().trackEvent(category, "cancel");
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.share_with));
        builder.setAdapter(shareAdapter, clickListener);
        builder.setOnCancelListener(cancelListener);
        builder.show();
    }

    private static void trackListingSharedEvent(final String appName) {
        if (GalvanorUtil.getAnalytics() != null) {
            GalvanorUtil.getAnalytics().trackEvent("share.listing", appName);
        }
    }

    private static void trackAppSharedEvent(final String appName) {
        if (GalvanorUtil.getAnalytics() != null) {
            GalvanorUtil.getAnalytics().trackEvent("share.app", appName);
        }
    }

    /**
     * Joins three parts with single spaces, e.g. "<sharing_info_for> Joe's Diner <from> MyApp",
     * the last taken from mApplicationName as set by the latest shareListing call.
     */
    public static String getShareMessageSubject(final Resources r, final ListingBase listing) {
        StringBuffer result = new StringBuffer();
        result.append(r.getString(R.string.sharing_info_for));
        result.append(" ");
        result.append(listing.displayName);
        result.append(" ");
        result.append(r.getString(R.string.from));
        result.append(" ");
        result.append(mApplicationName);
        return result.toString();
    }

    /**
     * Any listing that is not a BusinessListing is cast to Listing, so the argument must be one of
     * those two types.
     */
    public static String getShareMessage(final Resources r, final ListingBase listing, final ShareType shareType) {
        if (listing instanceof BusinessListing) {
            int maxLength = getMaxLengthForShareType(shareType);
            return getBusinessShareMessage(r, (BusinessListing) listing, maxLength);
        } else {
            int maxLength = getMaxLengthForShareType(shareType);
            return getPersonShareMessage(r, (Listing) listing, maxLength);
        }
    }

    /**
     * Sms gives 160, Generic 140, and Email or Facebook 5120.
     */
    public static int getMaxLengthForShareType(final ShareType shareType) {
        return shareType == ShareType.Sms ? MAX_LENGTH_SMS : shareType == ShareType.Generic ? MAX_LENGTH_TWITTER
                : MAX_LENGTH_OTHER;
    }

    /*
     * create the share message for a business listing, multiple lines, in this order:
     * displayName, displayAddress, phone[0], all websiteURLs, each hour listed, link, footer.
     * 
     * each section after the display name is only added if it still fits within maxLength
     * together with the link and footer; sections that don't fit are skipped
     */
    private static String getBusinessShareMessage(final Resources r, final BusinessListing mBusinessListing,
            final int maxLength) {
        StringBuffer shareMessageSb = new StringBuffer(); // the content we will use
        StringBuffer links = new StringBuffer(); // the listing link
        StringBuffer footer = new StringBuffer(); // the footer
        StringBuffer tempSb = new StringBuffer(); // just a temp buffer for per section

        int linkLength = 0;
        int footerLength = 0;

        // The listing link is built only for non-premium businesses; linkLength counts its leading
        // and trailing CRLF and stays 0 when there is no link, so the checks below reserve no room
        // for it.
        if (!mBusinessListing.isPremium) {
            links.append("\r\n");
            links.append(r.getString(R.string.share_link_prefix) + " " + r.getString(R.string.share_biz_listing_url_prefix) + mBusinessListing.uid);
            links.append("\r\n");
            linkLength = links.length();
        }

        // The footer is always built, and its full length, CRLFs included, is reserved in every
        // section check below.
        footer.append("\r\n");
        footer.append(r.getString(R.string.sent_from) + " " + mApplicationName);
        footer.append("\r\n");
        footer.append("(" + r.getString(R.string.share_footer_url) + ")");
        footerLength = footer.length();

        // displayName
        if (!TextUtils.isEmpty(mBusinessListing.displayName)) {
            // The display name is appended with no length check, so it is kept even if it alone
            // exceeds maxLength.
            shareMessageSb.append(mBusinessListing.displayName);
            shareMessageSb.append("\r\n");
        }

        // displayAddress
        String displayAddress = mBusinessListing.getDisplayableAddress();
        if (displayAddress != null) {
            // Replaces the two-character sequence backslash-n in the address text with CRLF; a
            // real newline character is left as it is.
            displayAddress = displayAddress.replace("\\n", "\r\n");
            tempSb.append(displayAddress);
            tempSb.append("\r\n");
        }

        // A section is kept only if the text so far plus the reserved link and footer plus the
        // section fits. With maxLength 160, a 40-char link, a 50-char footer and a 13-char name, a
        // 60-char address gives 163 > 160 and is dropped, while a later 14-char phone gives 117
        // and is kept.
        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        // Clearing tempSb lets the next section start empty; a section with no data leaves it
        // empty and appends nothing.
        tempSb.delete(0, tempSb.length());

        // phone
        if (mBusinessListing.phones != null && mBusinessListing.phones.length > 0) {
            // Only the first phone is shared.
            Phone p = mBusinessListing.phones[0];
            if (!TextUtils.isEmpty(p.number)) {
                tempSb.append(p.formatPhoneNumberForDisplay());
                tempSb.append("\r\n");
            }
        }

        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        tempSb.delete(0, tempSb.length());

        // website urls
        if (!mBusinessListing.isPremium && mBusinessListing.websiteURLs != null
                && mBusinessListing.websiteURLs.length > 0) {
            for (URL url : mBusinessListing.websiteURLs) {
                tempSb.append(url.url);
                tempSb.append("\r\n");
            }
        }

        // All website URLs form one section, so they are kept or dropped together; premium
        // listings add none.
        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        tempSb.delete(0, tempSb.length());

        // hours
        if (mBusinessListing.hours != null && mBusinessListing.hours.length > 0) {
            // A blank line separates the hours block from the contact lines above it.
            tempSb.append("\r\n");
            for (String hour : mBusinessListing.hours) {
                tempSb.append(hour);
                tempSb.append("\r\n");
            }
        }

        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        tempSb.delete(0, tempSb.length());

        // The link is checked without the footer: continuing the example, 117 + 40 = 157 fits,
        // then 157 + 50 = 207 > 160 drops the footer. For premium listings links is empty and
        // linkLength 0, so this appends nothing.
        if ((shareMessageSb.length() + linkLength) <= maxLength) {
            shareMessageSb.append(links);
        }

        if ((shareMessageSb.length() + footerLength) <= maxLength) {
            shareMessageSb.append(footer);
        }

        return shareMessageSb.toString();
    }

    /*
     * create the share message for a person listing, in this order:
     * displayName, displayAddress, phone[0], householdMembers, link, footer.
     * each section after the display name is only added if it still fits within maxLength
     */
    private static String getPersonShareMessage(final Resources r, final Listing mListing, final int maxLength) {
        StringBuffer shareMessageSb = new StringBuffer();
        // Stays null when the listing has no shortId; the link append at the end checks for null.
        StringBuffer links = null;
        StringBuffer footer = new StringBuffer();
        StringBuffer tempSb = new StringBuffer();

        int linkLength = 0;
        int footerLength = 0;

        if (!TextUtils.isEmpty(mListing.shortId)) {
            links = new StringBuffer();
            links.append("\r\n");
            links.append(r.getString(R.string.share_link_prefix) + " " + r.getString(R.string.share_person_listing_url_prefix));
            links.append(mListing.shortId);
            links.append("\r\n");
            linkLength = links.length();
        }

        footer.append("\r\n");
        footer.append(r.getString(R.string.sent_from) + " " + mApplicationName);
        footer.append("\r\n");
        footer.append("(" + r.getString(R.string.share_footer_url) + ")");
        footerLength = footer.length();

        // displayName
        if (!TextUtils.isEmpty(mListing.displayName)) {
            shareMessageSb.append(mListing.displayName);
            shareMessageSb.append("\r\n");
        }

        // displayAddress
        String displayAddress = mListing.address.getDisplayableAddress();
        if (displayAddress != null) {
            displayAddress = displayAddress.replace("\\n", "\r\n");
            tempSb.append(displayAddress);
            tempSb.append("\r\n");
        }

        // Same budget rule as for businesses: text so far plus the reserved link and footer plus
        // the section must not exceed maxLength.
        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        tempSb.delete(0, tempSb.length());

        // phone
        if (mListing.phones != null && mListing.phones.length > 0) {
            Phone p = mListing.phones[0];
            if (!TextUtils.isEmpty(p.number)) {
                tempSb.append(p.formatPhoneNumberForDisplay());
                tempSb.append("\r\n");
            }
        }

        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        tempSb.delete(0, tempSb.length());

        // household members
        String householdMemebersStr = mListing.getHouseholdMemberString();
        // Household members form one prefixed line, added only when the listing returns a
        // non-empty string.
        if (!TextUtils.isEmpty(householdMemebersStr)) {
            tempSb.append(r.getString(R.string.share_household_members));
            tempSb.append(" ");
            tempSb.append(householdMemebersStr);
            tempSb.append("\r\n");
        }

        if ((shareMessageSb.length() + linkLength + footerLength + tempSb.length()) <= maxLength) {
            shareMessageSb.append(tempSb);
        }
        tempSb.delete(0, tempSb.length());
        // As for businesses, the link ignores the footer's room and the footer is checked on its
        // own afterwards, so a tight cap can keep the link and drop the footer.
        if (links != null && (shareMessageSb.length() + linkLength) <= maxLength) {
            shareMessageSb.append(links);
        }

        if ((shareMessageSb.length() + footerLength) <= maxLength) {
            shareMessageSb.append(footer);
        }

        return shareMessageSb.toString();
    }
}
