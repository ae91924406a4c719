/*
 * Registers one fake provider under both the ContactsContract and the legacy Contacts authorities.
 * It then runs the accessor from getInstance and a directly built ContactAccessorOldApi against
 * it. Each accessor looks up a known and an unknown number, and the add or update intent is
 * checked for action, data URI and extras.
 */
package com.galvanor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import com.galvanor.search.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Looking a number up in the phone's contacts and building the add/edit intents, new and old API. */
@RunWith(RobolectricTestRunner.class)
public class WPContactAccessorTest {

    /** The phone's contacts: one person, Pat Example, with 206-555-0100. */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The same fixed columns serve every query, whatever projection is asked for.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "number", "person"});
            // A row matches when the URI's last segment holds the number, when the first selection
            // argument holds "0100", or when the URI ends in row id 7. A query for 2065550199
            // matches none of these and gets an empty cursor.
            boolean known = uri.getLastPathSegment().contains("5550100") || (args != null && args[0].contains("0100"))
                    || uri.getLastPathSegment().equals("7");
            if (known) {
                // The id and the person column are both 7, so a follow-up query by that id hits
                // the third branch.
                c.addRow(new Object[] {7, "Pat Example", "2065550100", 7});
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are never performed here, since the test only builds intents and reads their
         * contents.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newAndOldApi() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The same provider class under both authorities makes both accessors see the same single
        // contact.
        Robolectric.setupContentProvider(PhoneContacts.class, Contacts.AUTHORITY);
        WPContact business = new WPContact();
        business.name = "Cafe";
        // This number is not in the provider, so it serves as the negative case.
        business.number = "2065550199";
        business.type = "mobile";
        business.city = "Seattle";

        WPContactAccessor accessor = WPContactAccessor.getInstance();
        // On this platform getInstance gives the new-API accessor.
        assertTrue(accessor instanceof ContactAccessorNewApi);
        assertTrue(accessor.isNumberInContacts(AppHost.app(), "2065550100"));
        assertFalse(accessor.isNumberInContacts(AppHost.app(), "2065550199"));
        assertEquals("Pat Example", accessor.getContactInfoForPhoneNumber(AppHost.app(), "2065550100").name);
        Intent add = accessor.getContactAdderIntent(business, AppHost.app());
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        // The business's type "mobile" comes out as the platform's mobile phone type.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, add.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));

        // Built directly, because getInstance does not return it on this platform.
        WPContactAccessor old = new ContactAccessorOldApi();
        assertTrue(old.isNumberInContacts(AppHost.app(), "2065550100"));
        assertEquals("Pat Example", old.getContactInfoForPhoneNumber(AppHost.app(), "2065550100").name);
        assertNull(old.getContactInfoForPhoneNumber(AppHost.app(), "2065550199"));
        Intent insert = old.getContactUpdaterIntent(business, AppHost.app());
        // The old-API updater intent targets the legacy people URI and carries the business name
        // as the insert name.
        assertEquals(Contacts.People.CONTENT_URI, insert.getData());
        assertEquals("Cafe", insert.getStringExtra(Contacts.Intents.Insert.NAME));
    }
}
