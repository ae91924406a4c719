/*
 * Checks ShareHelper.getShareMessage on listings fetched through the search helpers of other
 * tests. One business is shared by email, by SMS and with the generic type. A person's street is
 * made too long to fit an SMS. A premium business's email must leave out the link and the website.
 */
package com.galvanor.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.galvanor.search.AppHost;
import com.galvanor.search.details.BusinessListingDetailsTest;
import com.galvanor.search.details.PersonListingDetailsTest;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share message fits the chosen app's length; premium listings carry no link or website. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Test
    public void messageFitsEachAppAndPremiumListingsCarryNoLink() throws Exception {
        // Must run before the search helpers below are used.
        AppHost.startDevice();
        Resources r = AppHost.app().getResources();
        // The email footer's "Sent from" line takes this name.
        ShareHelper.mApplicationName = "Galvanor Search";
        BusinessListing hardware = BusinessListingDetailsTest.search("hardware", "Seattle, WA", "Harbor Hardware");

        String mail = ShareHelper.getShareMessage(r, hardware, ShareHelper.ShareType.Email);
        // Email keeps the website and the opening hours, with a blank CRLF line between them.
        assertTrue(mail, mail.contains("http://harborhardware.example\r\n\r\nMon: 8am-6pm"));
        assertTrue(mail, mail.contains("View online: https://www.example.com/galvanor/business/b4"));
        assertTrue(mail, mail.endsWith("Sent from Galvanor Search\r\n(www.example.com/galvanor)"));

        String sms = ShareHelper.getShareMessage(r, hardware, ShareHelper.ShareType.Sms);
        assertTrue(sms, sms.length() <= ShareHelper.MAX_LENGTH_SMS);
        // the address does not fit beside the link and footer, so it stays out; the phone still fits
        assertTrue(sms, sms.startsWith("Harbor Hardware\r\n(206) 555-0204\r\n\r\nView online:"));
        assertFalse(sms, sms.contains("15 Western Ave"));
        String tweet = ShareHelper.getShareMessage(r, hardware, ShareHelper.ShareType.Generic);
        // The generic type is held to the Twitter length cap, a different limit from the SMS one.
        assertTrue(tweet, tweet.length() <= ShareHelper.MAX_LENGTH_TWITTER);

        Listing person = PersonListingDetailsTest.search("Lee Chen", "Portland, OR", null);
        // A street this long cannot fit in an SMS, yet the name and the phone must still lead the
        // message.
        person.address.street = "Apartment 1204, The Riverside Residences at Rose Garden Park, 77 Rose Avenue Northwest";
        String personSms = ShareHelper.getShareMessage(r, person, ShareHelper.ShareType.Sms);
        assertTrue(personSms, personSms.startsWith("Lee Chen\r\n(503) 555-0120\r\n"));

        // This cafe comes back as a premium listing, so its email carries no View online link and
        // no website.
        BusinessListing premium = BusinessListingDetailsTest.search("breakfast", "Seattle, WA", "Blue Door Cafe");
        String premiumMail = ShareHelper.getShareMessage(r, premium, ShareHelper.ShareType.Email);
        assertFalse(premiumMail, premiumMail.contains("View online"));
        assertFalse(premiumMail, premiumMail.contains("bluedoor.example"));
    }
}
