/*
 * Answers phone-number lookups against the address book and builds contact-app intents from a
 * WPContact. Both lookup methods go through lookupNumber, which queries PhoneLookup's filter URI
 * with the encoded number and returns null for an empty number. Each caller closes the cursor and
 * turns any exception into false or null after logging it. The two intent builders share
 * putContactExtras, which maps the contact's free-text type onto ContactsContract phone and postal
 * types. Only getContactUpdaterIntent adds the name extra.
 */
package com.galvanor.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.galvanor.util.FormattingUtil;
import com.galvanor.util.WPLog;

/**
 * Contact lookups and add/edit intents built on ContactsContract. WPContactAccessor.getInstance
 * picks this class, by name, when SDK_INT is 5 or above.
 */
public class ContactAccessorNewApi extends WPContactAccessor {

    private static final String TAG = "ContactAccessorNewAPI";

    /**
     * True when at least one address-book contact matches the number. A null or empty number, or a
     * failed query, gives false.
     */
    @Override
    public boolean isNumberInContacts(final Context context, String number) {
        boolean foundIt = false;
        Cursor phones = null;
        try {
            WPLog.d(TAG, "Checking contacts for number: " + number);
            phones = lookupNumber(context.getContentResolver(), number);
            if (phones != null && phones.moveToFirst()) {
                foundIt = true;
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while looking up number in contacts: " + e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return foundIt;
    }

    /**
     * Returns null unless a display name was found for the number. Lookup errors are logged and
     * also give null.
     */
    @Override
    public WPContact getContactInfoForPhoneNumber(final Context context, final String number) {
        WPContact result = null;
        Cursor phones = null;
        try {
            WPLog.d(TAG, "performing query on number: " + number);
            phones = lookupNumber(context.getContentResolver(), number);
            if (phones != null && phones.moveToFirst()) {
                // When several contacts share the number, only the first row returned is used.
                String name = phones.getString(phones.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                if (name != null) {
                    result = new WPContact();
                    // The contact's _ID, kept as a string.
                    result.id = phones.getString(phones.getColumnIndex(PhoneLookup._ID));
                    result.name = name;
                    // The number as passed in, not the form stored in the address book.
                    result.number = number;
                }
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while getting contact details: " + e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return result;
    }

    /**
     * Builds an ACTION_INSERT intent for a new contact.
     */
    @Override
    public Intent getContactUpdaterIntent(final WPContact contact, final Context context) {
        Intent theIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // The name is set only here; getContactAdderIntent passes no NAME extra.
        theIntent.putExtra(ContactsContract.Intents.Insert.NAME, contact.name);
        putContactExtras(theIntent, contact);
        return theIntent;
    }

    /**
     * Builds an ACTION_INSERT_OR_EDIT intent, which lets the user pick an existing contact or
     * create a new one. Any exception is logged and gives null.
     */
    @Override
    public Intent getContactAdderIntent(final WPContact contact, final Context context) {
        Intent theIntent = null;
        try {
            theIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            // Uses a MIME type and no data URI, so the contacts app offers its contact picker.
            theIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            putContactExtras(theIntent, contact);
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while inserting contact: " + e);
        }
        return theIntent;
    }

    /**
     * The returned cursor, when not null, must be closed by the caller.
     */
    private static Cursor lookupNumber(ContentResolver contentResolver, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Uri.encode turns characters such as '+', spaces and '#' into a single escaped path
        // segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return contentResolver.query(uri, new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null,
                null);
    }

    /**
     * Phone, postal, job and company extras, with the same type mapping as ContactAccessorOldApi:
     * phones file home or landline as HOME, work as WORK, mobile as MOBILE and anything else as
     * WORK; addresses file work as WORK and anything else as HOME.
     */
    private static void putContactExtras(Intent theIntent, WPContact contact) {
        if (contact.number != null) {
            theIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.number);
            // Default for unknown types. For example, "Landline" gives HOME, "MOBILE" gives
            // MOBILE, and "fax" or a null type gives WORK.
            int phoneType = CommonDataKinds.Phone.TYPE_WORK;
            if (contact.type != null) {
                if (contact.type.equalsIgnoreCase("home") || contact.type.equalsIgnoreCase("landline")) {
                    phoneType = CommonDataKinds.Phone.TYPE_HOME;
                } else if (contact.type.equalsIgnoreCase("mobile")) {
                    phoneType = CommonDataKinds.Phone.TYPE_MOBILE;
                }
            }
            theIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
        }

        // Any single address part is enough to add a postal extra.
        if (contact.location != null || contact.street != null || contact.city != null || contact.state != null
                || contact.zip != null) {
            String location;
            // A ready-made location string wins over the separate street, city, state and zip
            // fields.
            if (contact.location != null) {
                location = contact.location;
            } else {
                location = FormattingUtil.getDisplayableAddress(contact.street, contact.city, contact.state, contact.zip);
            }
            theIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, location);
            int postalType = CommonDataKinds.StructuredPostal.TYPE_HOME;
            // Only "work" changes the postal type; "mobile" or "landline" still file the address
            // as HOME.
            if (contact.type != null && contact.type.equalsIgnoreCase("work")) {
                postalType = CommonDataKinds.StructuredPostal.TYPE_WORK;
            }
            theIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, postalType);
        }
        // Null job or company values are left out rather than put as empty extras.
        if (contact.job != null) {
            theIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.job);
        }
        if (contact.company != null) {
            theIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.company);
        }
    }
}
