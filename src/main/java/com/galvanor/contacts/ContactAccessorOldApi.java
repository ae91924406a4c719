/*
 * Looks up phone numbers and builds contact-editor intents using the android.provider.Contacts
 * People and Phones tables. Both lookup methods query Phones with a LIKE match on the formatted
 * number, and getContactInfoForPhoneNumber then follows the first matching row's person id into
 * People to read a display name. The two intent builders copy a WPContact's phone, postal address,
 * job and company into Contacts.Intents.Insert extras, mapping the contact's free-text type to
 * phone and postal type constants. No state is kept between calls apart from the log tag.
 */
package com.galvanor.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.galvanor.util.FormattingUtil;
import com.galvanor.util.WPLog;

public class ContactAccessorOldApi extends WPContactAccessor {

    private static final String TAG = "ContactAccessorOldAPI";

    @Override
    public boolean isNumberInContacts(final Context context, String number) {
        // Stays false when no row matches or when any step throws.
        boolean foundIt = false;
        Cursor phones = null;
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            WPLog.d(TAG, "Checking contacts for number: " + number);
            // The LIKE pattern comes from FormattingUtil.formatNumberLike, and the null projection
            // returns every column.
            phones = contentResolver.query(Phones.CONTENT_URI, null, Phones.NUMBER + " LIKE ?",
                    new String[] { FormattingUtil.formatNumberLike(number) }, null);
            // Only whether a first row exists matters here, and none of its columns are read.
            if (phones.getCount() > 0) {
                if (phones.moveToNext()) {
                    foundIt = true;
                }
            }
        } catch (Exception e) {
            // Any exception from the query or the cursor is logged and swallowed, so the caller
            // sees false.
            WPLog.e(TAG, "Exception encoutered while looking up number in contacts: " + e);
        } finally {
            // The finally block closes the cursor on both the success path and the exception path.
            if (phones != null) {
                phones.close();
            }
        }

        return foundIt;
    }

    @Override
    public WPContact getContactInfoForPhoneNumber(final Context context, final String number) {
        // Stays null unless a display name is read, so callers must handle a null result.
        WPContact result = null;
        String name = null;
        final String address = null;
        int leadsCount = 0;

        Cursor phones = null;
        Cursor people = null;
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            WPLog.d(TAG, "performing query on number: " + number);
            phones = contentResolver.query(Phones.CONTENT_URI, null, Phones.NUMBER + " LIKE ?",
                    new String[] { FormattingUtil.formatNumberLike(number) }, null);
            if (phones.getCount() > 0) {
                if (phones.moveToNext()) {
                    // has contact
                    final String contactId = phones.getString(phones.getColumnIndex(Phones.PERSON_ID));
                    people = contentResolver.query(
                            Uri.withAppendedPath(People.CONTENT_URI, contactId), null, null, null, null);
                    if (people.getCount() > 0) {
                        if (people.moveToNext()) {
                            name = people.getString(people.getColumnIndex(People.DISPLAY_NAME));
                        }
                    }
                }
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while getting contact details: " + e);
        } finally {
            if (phones != null) {
                phones.close();
            }
            // The people cursor is opened only after a phone row matched, so it is null-checked
            // separately.
            if (people != null) {
                people.close();
            }
        }

        // With leadsCount still 0, a contact is built only when a name was read.
        if (name != null || leadsCount != 0) {
            result = new WPContact();
            result.name = name;
            result.location = address;
        }

        return result;
    }

    @Override
    public Intent getContactUpdaterIntent(final WPContact contact, final Context context) {
        Intent theIntent;

        // ACTION_INSERT on the People directory opens a new-person editor, and NAME is put even
        // when contact.name is null.
        theIntent = new Intent(Intent.ACTION_INSERT, People.CONTENT_URI);

        theIntent.putExtra(Contacts.Intents.Insert.NAME, contact.name);
        if (contact.number != null) {
            theIntent.putExtra(Contacts.Intents.Insert.PHONE, contact.number);

            // Phone type mapping: home or landline gives TYPE_HOME, work gives TYPE_WORK, mobile
            // gives TYPE_MOBILE, and any other value or null gives TYPE_WORK.
            if (contact.type != null) {
                if (contact.type.equalsIgnoreCase("home") || contact.type.equalsIgnoreCase("landline")) {
                    theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
                } else if (contact.type.equalsIgnoreCase("work")) {
                    theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
                } else if (contact.type.equalsIgnoreCase("mobile")) {
                    theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_MOBILE);
                } else {
                    theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
                }
            } else {
                theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
            }
        }

        // A non-null location wins over the street parts; with only zip set, getDisplayableAddress
        // receives null street, city and state.
        if (contact.location != null || contact.street != null || contact.city != null || contact.state != null
                || contact.zip != null) {
            String location;
            if (contact.location != null) {
                location = contact.location;
            } else {
                location = FormattingUtil.getDisplayableAddress(contact.street, contact.city, contact.state, contact.zip);
            }

            theIntent.putExtra(Contacts.Intents.Insert.POSTAL, location);
            // The postal mapping differs from the phone one: mobile maps to TYPE_HOME, so a type
            // of "Mobile" yields phone TYPE_MOBILE but postal TYPE_HOME, and an unknown type
            // yields TYPE_HOME.
            if (contact.type != null) {
                if (contact.type.equalsIgnoreCase("home") || contact.type.equalsIgnoreCase("mobile")
                        || contact.type.equalsIgnoreCase("landline")) {
                    theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
                } else if (contact.type.equalsIgnoreCase("work")) {
                    theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
                } else {
                    theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
                }
            } else {
                theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
            }
        }
        // Job and company extras are added only when set, so absent fields leave the editor's
        // fields empty.
        if (contact.job != null) {
            theIntent.putExtra(Contacts.Intents.Insert.JOB_TITLE, contact.job);
        }
        if (contact.company != null) {
            theIntent.putExtra(Contacts.Intents.Insert.COMPANY, contact.company);
        }
        return theIntent;
    }

    @Override
    public Intent getContactAdderIntent(final WPContact contact, final Context context) {
        // If an exception is thrown, the intent built so far is returned, or null if none had been
        // created yet.
        Intent theIntent = null;
        try {
            // On the DROID2 model the People directory URI is used, while every other model
            // targets People.CONTENT_URI with "0" appended.
            if (Build.MODEL.equalsIgnoreCase("DROID2")) {
                WPLog.d(TAG, "It's a DROID2!!!");
                theIntent = new Intent(
                        Intent.ACTION_INSERT_OR_EDIT, People.CONTENT_URI);
            } else {
                WPLog.d(TAG, "It's NOT a droid number 2");
                Uri theResourceURI;
                theResourceURI = Uri
                        .withAppendedPath(People.CONTENT_URI, "0");
                theIntent = new Intent(
                        Intent.ACTION_INSERT_OR_EDIT, theResourceURI);
            }

            // Unlike the updater intent, no NAME extra is set here, though the phone type mapping
            // is the same.
            if (contact.number != null) {
                WPLog.d(TAG, "addToExistingContact wpContact.type :: "
                        + contact.type);
                theIntent.putExtra(Contacts.Intents.Insert.PHONE, contact.number);

                if (contact.type != null) {
                    if (contact.type.equalsIgnoreCase("home") || contact.type.equalsIgnoreCase("landline")) {
                        theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
                    } else if (contact.type.equalsIgnoreCase("work")) {
                        theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
                    } else if (contact.type.equalsIgnoreCase("mobile")) {
                        theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_MOBILE);
                    } else {
                        theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
                    }
                } else {
                    theIntent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_WORK);
                }
            }

            WPLog.d(TAG, "addToExistingContact wpContact.location :: " + contact.location);
            // Uses the same location precedence and postal type mapping as
            // getContactUpdaterIntent.
            if (contact.location != null || contact.street != null || contact.city != null || contact.state != null || contact.zip != null) {
                String location;
                if (contact.location != null) {
                    location = contact.location;
                } else {
                    location = FormattingUtil.getDisplayableAddress(contact.street, contact.city, contact.state, contact.zip);
                }

                theIntent.putExtra(Contacts.Intents.Insert.POSTAL, location);
                if (contact.type != null) {
                    if (contact.type.equalsIgnoreCase("home") || contact.type.equalsIgnoreCase("mobile") || contact.type.equalsIgnoreCase("landline")) {
                        theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
                    } else if (contact.type.equalsIgnoreCase("work")) {
                        theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
                    } else {
                        theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
                    }
                } else {
                    theIntent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
                }
            }
            if (contact.job != null) {
                theIntent.putExtra(Contacts.Intents.Insert.JOB_TITLE, contact.job);
            }
            if (contact.company != null) {
                theIntent.putExtra(Contacts.Intents.Insert.COMPANY, contact.company);
            }
        } catch (Exception e) {
            WPLog.e(TAG, "Exception encoutered while inserting contact: " + e);
        }
        return theIntent;
    }

}
