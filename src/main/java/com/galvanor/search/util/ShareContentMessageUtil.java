package com.galvanor.search.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.galvanor.search.R;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Person;
import com.galvanor.service.data.Phone;
import com.galvanor.service.data.URL;
import com.galvanor.util.FormattingUtil;

import java.util.ArrayList;

/**
 * Subject and body of the share message for a listing on the details screens. The body is one
 * "label: value" line per field the listing has, then the listing link and the footer.
 */
public class ShareContentMessageUtil {

    private static final String NEW_LINE = "\n";

    private ShareContentMessageUtil() {
    }

    /**
     * share_subject_format with the listing's name and the app name, or share_subject_format_no_name
     * with the app name when the listing has no name.
     */
    public static String GenerateShareSubject(Resources r, ListingBase listing) {
        String appName = r.getString(R.string.app_name);
        if (TextUtils.isEmpty(listing.displayName)) {
            return r.getString(R.string.share_subject_format_no_name, appName);
        }
        return r.getString(R.string.share_subject_format, listing.displayName, appName);
    }

    /**
     * People: name, age range, address, phone, household members, link. Businesses: name,
     * address, phone, websites, hours, link (premium businesses get no websites and no link). The
     * footer names the app.
     */
    public static String GenerateShareContent(Resources r, ListingBase listing) {
        StringBuilder content = new StringBuilder();
        appendLine(content, r.getString(R.string.share_name), listing.displayName);

        if (listing instanceof Listing) {
            Listing personListing = (Listing) listing;
            if (personListing.people != null) {
                for (Person person : personListing.people) {
                    if (Listing.LISTING_RANK_PRIMARY.equalsIgnoreCase(person.rank)) {
                        appendLine(content, r.getString(R.string.share_age_range), person.ageRange);
                        break;
                    }
                }
            }
        }

        if (listing.address != null) {
            appendLine(content, r.getString(R.string.share_address),
                    FormattingUtil.getSingleLineDisplayableFullAddress(listing.address));
        }

        if (listing.phones != null && listing.phones.length > 0) {
            Phone phone = listing.phones[0];
            if (!TextUtils.isEmpty(phone.number)) {
                appendLine(content, r.getString(R.string.share_phone), phone.formatPhoneNumberForDisplay());
            }
        }

        String link = null;
        if (listing instanceof BusinessListing) {
            BusinessListing business = (BusinessListing) listing;
            if (!business.isPremium) {
                if (business.websiteURLs != null) {
                    for (URL url : business.websiteURLs) {
                        appendLine(content, r.getString(R.string.share_business_website), url.url);
                    }
                }
                if (!TextUtils.isEmpty(business.uid)) {
                    link = r.getString(R.string.share_biz_listing_url_prefix) + business.uid;
                }
            }
            if (business.hours != null && business.hours.length > 0) {
                content.append(r.getString(R.string.share_business_hours));
                content.append(NEW_LINE);
                for (String hour : business.hours) {
                    content.append(hour);
                    content.append(NEW_LINE);
                }
            }
        } else if (listing instanceof Listing) {
            Listing personListing = (Listing) listing;
            ArrayList<Person> members = personListing.getHouseholdMembers();
            if (members != null) {
                int label = members.size() == 1 ? R.string.share_household_member : R.string.share_household_members;
                appendLine(content, r.getString(label), personListing.getHouseholdMemberString());
            }
            if (!TextUtils.isEmpty(personListing.shortId)) {
                link = r.getString(R.string.share_person_listing_url_prefix) + personListing.shortId;
            }
        }

        if (link != null) {
            content.append(NEW_LINE);
            content.append(r.getString(R.string.share_link_prefix));
            content.append(" ");
            content.append(link);
            content.append(NEW_LINE);
        }

        content.append(NEW_LINE);
        content.append(r.getString(R.string.share_message_footer, r.getString(R.string.app_name)));
        return content.toString();
    }

    /**
     * Appends "label: value" and a line break; nothing when the value is empty.
     */
    private static void appendLine(StringBuilder content, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            content.append(label);
            content.append(": ");
            content.append(value);
            content.append(NEW_LINE);
        }
    }
}
