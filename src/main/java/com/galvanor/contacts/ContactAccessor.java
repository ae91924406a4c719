package com.galvanor.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.galvanor.service.data.Address;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Person;
import com.galvanor.service.data.Phone;
import com.galvanor.service.data.URL;
import com.galvanor.util.WPLog;

import java.util.ArrayList;

/**
 * Reads and writes the device address book (ContactsContract) for listings: looks up the contact
 * behind a phone number, and builds the intents that save a listing as a new contact or add it to
 * an existing one.
 */
public class ContactAccessor {

    private static final String TAG = "ContactAccessor";

    /**
     * Data row that links a contact to a listing on devices with embedded Galvanor code. DATA1 holds
     * the listing uid and DATA2 its display name.
     */
    private static final String LISTING_FLAG_MIMETYPE = "vnd.android.cursor.item/vnd.com.galvanor.listing";

    public ContactAccessor() {
    }

    /**
     * Builds a person listing from the local contact that owns the number: display name, the number
     * as primary phone, and the contact's first postal address. Returns null when no contact has
     * the number or the lookup fails.
     */
    public Listing getPersonListingContactInfoForPhoneNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Listing listing = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = resolver.query(uri, new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long contactId = cursor.getLong(0);
                listing = new Listing();
                listing.displayName = cursor.getString(1);
                Phone phone = new Phone();
                phone.number = number;
                phone.rank = Listing.LISTING_RANK_PRIMARY;
                listing.phones = new Phone[] { phone };
                listing.address = getContactAddress(resolver, contactId);
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while getting contact details: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listing;
    }

    /**
     * Counts the kinds of information the listing holds beyond the local contact with the same
     * number (all of them when there is no such contact): a different name, an address, household
     * members, an age range, previous locations and further phones. 0 means the listing adds
     * nothing to what the address book already shows.
     */
    public int getAdditionalListingInfo(Listing listing, Context context) {
        Phone phone = listing.getPrimaryPhone();
        if (phone == null && listing.phones != null && listing.phones.length > 0) {
            phone = listing.phones[0];
        }
        Listing contact = null;
        if (phone != null) {
            contact = getPersonListingContactInfoForPhoneNumber(context, phone.number);
        }

        int count = 0;
        if (!TextUtils.isEmpty(listing.displayName)
                && (contact == null || !listing.displayName.equalsIgnoreCase(contact.displayName))) {
            count++;
        }
        if (listing.address != null && (contact == null || contact.address == null)) {
            count++;
        }
        if (listing.getHouseholdMembers() != null) {
            count++;
        }
        if (listing.people != null) {
            for (Person person : listing.people) {
                if (Listing.LISTING_RANK_PRIMARY.equalsIgnoreCase(person.rank) && !TextUtils.isEmpty(person.ageRange)) {
                    count++;
                    break;
                }
            }
        }
        if (listing.previousLocations != null && listing.previousLocations.length > 0) {
            count++;
        }
        if (listing.phones != null && listing.phones.length > 1) {
            count++;
        }
        WPLog.d(TAG, "additional listing info: " + count);
        return count;
    }

    /**
     * Opens the contact editor on the contact with the given address-book id, with the listing's
     * phones, address, company and website offered as new fields.
     */
    public Intent addToExistingContactWithId(Context context, ListingBase listing, String contactId) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        return createEditIntent(contactUri, listing);
    }

    /**
     * Creates the contact in the given account (the device's local contacts when account is null)
     * and returns an ACTION_EDIT intent on it, whose data is the new raw contact's uri, so the user
     * can review it. If the contact cannot be created, returns an insert intent with the listing
     * filled in and no data uri.
     */
    public Intent addNewContact(Context context, ListingBase listing, Account account) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, account != null ? account.type : null)
                .withValue(RawContacts.ACCOUNT_NAME, account != null ? account.name : null)
                .build());
        for (ContentValues values : getContactRows(listing, true)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValues(values)
                    .build());
        }

        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (results != null && results.length > 0 && results[0].uri != null) {
                long rawContactId = ContentUris.parseId(results[0].uri);
                Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
                return new Intent(Intent.ACTION_EDIT, rawContactUri);
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while inserting contact: " + e);
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (account != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EXTRA_ACCOUNT, account);
        }
        intent.putExtra(ContactsContract.Intents.Insert.NAME, listing.displayName);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, getContactRows(listing, false));
        return intent;
    }

    /**
     * data is the result of an ACTION_PICK on the contacts; returns an edit intent on the picked
     * contact with the listing's fields offered as new fields.
     */
    public Intent addToExistingContact(Context context, ListingBase listing, Intent data) {
        return createEditIntent(data.getData(), listing);
    }

    /**
     * Marks the picked contact as this listing's contact by writing (or rewriting) the listing flag
     * row in its first raw contact. Failures are logged and leave the contact unchanged.
     */
    public void addWPFlagToExistingContact(Context context, ListingBase listing, Intent data) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            long contactId = -1;
            cursor = resolver.query(data.getData(), new String[] { ContactsContract.Contacts._ID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (contactId < 0) {
                return;
            }

            long rawContactId = -1;
            cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    RawContacts.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                rawContactId = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (rawContactId < 0) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put(Data.DATA1, listing.uid);
            values.put(Data.DATA2, listing.displayName);
            String where = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
            String[] whereArgs = new String[] { String.valueOf(rawContactId), LISTING_FLAG_MIMETYPE };
            if (resolver.update(Data.CONTENT_URI, values, where, whereArgs) == 0) {
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, LISTING_FLAG_MIMETYPE);
                resolver.insert(Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while flagging contact: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Intent createEditIntent(Uri contactUri, ListingBase listing) {
        Intent intent = new Intent(Intent.ACTION_EDIT, contactUri);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, getContactRows(listing, false));
        return intent;
    }

    private Address getContactAddress(ContentResolver resolver, long contactId) {
        Address address = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Data.CONTENT_URI,
                    new String[] { CommonDataKinds.StructuredPostal.STREET, CommonDataKinds.StructuredPostal.CITY,
                            CommonDataKinds.StructuredPostal.REGION, CommonDataKinds.StructuredPostal.POSTCODE,
                            CommonDataKinds.StructuredPostal.COUNTRY },
                    Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                    new String[] { String.valueOf(contactId), CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE }, null);
            if (cursor != null && cursor.moveToFirst()) {
                address = new Address();
                address.street = cursor.getString(0);
                address.city = cursor.getString(1);
                address.state = cursor.getString(2);
                address.zip = cursor.getString(3);
                address.country = cursor.getString(4);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * The listing as contact data rows: the name (only when withName is set, for a new contact),
     * every phone, the address, the company and job title, and for businesses the websites.
     * Businesses, business and work listings file phones and address as WORK, others as HOME; mobile phones
     * are MOBILE either way.
     */
    private ArrayList<ContentValues> getContactRows(ListingBase listing, boolean withName) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        boolean isWork = listing instanceof BusinessListing
                || (listing instanceof Listing && (((Listing) listing).isBusinessLisitng()
                        || Listing.LISTING_TYPE_WORK.equalsIgnoreCase(((Listing) listing).type)));

        String company = null;
        String jobTitle = null;
        if (listing instanceof BusinessListing) {
            company = listing.displayName;
        } else if (listing instanceof Listing) {
            Listing personListing = (Listing) listing;
            company = personListing.businessName;
            if (personListing.people != null) {
                for (Person person : personListing.people) {
                    if (Listing.LISTING_RANK_PRIMARY.equalsIgnoreCase(person.rank)) {
                        jobTitle = person.jobTitle;
                        break;
                    }
                }
            }
        }

        if (withName && !TextUtils.isEmpty(listing.displayName)) {
            ContentValues values = new ContentValues();
            values.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, listing.displayName);
            rows.add(values);
        }

        if (listing.phones != null) {
            for (Phone phone : listing.phones) {
                if (phone == null || TextUtils.isEmpty(phone.number)) {
                    continue;
                }
                int type = isWork ? CommonDataKinds.Phone.TYPE_WORK : CommonDataKinds.Phone.TYPE_HOME;
                if (phone.phoneType == Phone.PHONE_TYPE_MOBILE) {
                    type = CommonDataKinds.Phone.TYPE_MOBILE;
                }
                ContentValues values = new ContentValues();
                values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(CommonDataKinds.Phone.NUMBER, phone.number);
                values.put(CommonDataKinds.Phone.TYPE, type);
                rows.add(values);
            }
        }

        Address address = listing.address;
        if (address != null) {
            ContentValues values = new ContentValues();
            values.put(Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.StructuredPostal.STREET, address.street);
            values.put(CommonDataKinds.StructuredPostal.CITY, address.city);
            values.put(CommonDataKinds.StructuredPostal.REGION, address.state);
            values.put(CommonDataKinds.StructuredPostal.POSTCODE, address.zip);
            values.put(CommonDataKinds.StructuredPostal.COUNTRY, address.country);
            values.put(CommonDataKinds.StructuredPostal.TYPE, isWork ? CommonDataKinds.StructuredPostal.TYPE_WORK
                    : CommonDataKinds.StructuredPostal.TYPE_HOME);
            rows.add(values);
        }

        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(jobTitle)) {
            ContentValues values = new ContentValues();
            values.put(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Organization.COMPANY, company);
            values.put(CommonDataKinds.Organization.TITLE, jobTitle);
            values.put(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK);
            rows.add(values);
        }

        if (listing instanceof BusinessListing && ((BusinessListing) listing).websiteURLs != null) {
            for (URL url : ((BusinessListing) listing).websiteURLs) {
                if (url == null || TextUtils.isEmpty(url.url)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                values.put(CommonDataKinds.Website.URL, url.url);
                values.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
                rows.add(values);
            }
        }
        return rows;
    }
}
