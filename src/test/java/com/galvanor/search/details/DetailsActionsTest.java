/*
 * Drives the details screen's add-to-contacts and share buttons, and opens details screens from a
 * listing id extra alone, checking the intents, dialogs, toasts and provider rows that result. The
 * first two tests build their screen through PersonListingDetailsTest.open, using a listing from
 * PersonListingDetailsTest.search, so that search must finish before the screen exists. A nested
 * content provider registered under the contacts authority keeps every inserted row in a static
 * list, which the contacts test reads back as one string. Intents the screen starts are read one
 * at a time from the activity's shadow, in the order they were started.
 */
package com.galvanor.search.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.share.FriendsPicker;
import com.galvanor.share.ShareActivity;
import com.galvanor.share.ShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Add to contacts, share, and details loaded by listing id. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test, because the searches, screens and providers used below all need
        // the app environment started first.
        AppHost.startDevice();
    }

    /** The device's contacts provider: keeps the rows inserted, numbering each table's rows. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * The list is static and is not cleared in this class, so rows from earlier inserts stay
         * in it; the assertions only search its string form for substrings, and leftover rows do
         * not disturb them.
         */
        static final List<ContentValues> sRows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has no storage to open.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each inserted row is kept whole, so its key=value pairs can be matched later.
            sRows.add(values);
            // The appended id is the shared list's size after this add, whatever table the uri
            // names; for example, a first insert returns id 1 and a second insert, even into
            // another table, returns id 2.
            return ContentUris.withAppendedId(uri, sRows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // No cursor is returned, because the tests only check what was inserted.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void addToContactsAsANewContactInAChosenAccountOrToAnExistingOne() throws Exception {
        // Registers the recording provider under the contacts authority, so the screen's inserts
        // land in sRows.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Two accounts of different types are added; together with the sync adapters declared
        // next, they are what the account chooser is expected to list.
        shadowOf(AccountManager.get(AppHost.app())).addAccount(new Account("pat@example.com", "com.google"));
        shadowOf(AccountManager.get(AppHost.app())).addAccount(new Account("pat@work.example", "com.example.exchange"));
        // Each account type gets a contacts sync adapter marked user-visible and supporting
        // uploads (the two true flags, in that order).
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType(ContactsContract.AUTHORITY, "com.google", true, true),
                new SyncAdapterType(ContactsContract.AUTHORITY, "com.example.exchange", true, true)});
        PersonListingDetails details = PersonListingDetailsTest.open(
                SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH,
                PersonListingDetailsTest.search("Ana Garcia", "Bellevue, WA", null));

        details.findViewById(R.id.details_add_button).performClick();
        // Item 0 of the dialog opened by the add button is the choice that leads to the account
        // chooser checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.select_account), shadowOf(accounts).getTitle().toString());
        // Item 1 is the second account added, so the new contact's rows are expected under that
        // account's name.
        shadowOf(accounts).clickOnItem(1);
        // The edit intent opens the raw contact just inserted, and its uri is the one insert
        // returned above.
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertTrue(edit.getDataString(), edit.getDataString().startsWith("content://com.android.contacts/raw_contacts/"));
        // ArrayList.toString joins each ContentValues' own key=value text, so name, phone and
        // account can be found as substrings; data1 holds the name in one row and the phone digits
        // in another.
        String saved = DeviceContacts.sRows.toString();
        assertTrue(saved, saved.contains("account_name=pat@work.example"));
        assertTrue(saved, saved.contains("data1=Ana Garcia"));
        assertTrue(saved, saved.contains("data1=4255550110"));

        details.findViewById(R.id.details_add_button).performClick();
        // Item 1 of the add dialog picks an existing contact instead of creating a new one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
        // Feeds a picked contact uri back as the picker's result; the screen answers by starting
        // an edit of that same contact.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        Intent editExisting = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editExisting.getAction());
        assertEquals(contact, editExisting.getData());
        // The phone reaches the existing contact as a list of data rows under the insert DATA
        // extra, compared here through its string form.
        assertTrue(editExisting.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).toString().contains("4255550110"));
    }

    /**
     * Makes the package manager resolve a plain-text ACTION_SEND intent to one more activity with
     * the given package and label, so the share chooser can list it.
     */
    private static void addShareApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The label is set as a non-localized label, so it can be shown without loading any
        // resources from the package.
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareAListingToAnAppOrToFacebookFriends() throws Exception {
        // The messaging app is registered first, yet it is expected at chooser index 2, after a
        // built-in entry at 0 and Mail at 1.
        addShareApp("com.android.mms", "Messaging");
        addShareApp("com.example.mail", "Mail");
        PersonListingDetails details = PersonListingDetailsTest.open(
                SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH,
                PersonListingDetailsTest.search("John Smith", "Seattle, WA", null));

        details.findViewById(R.id.details_share_button).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = chooser.getListView();
        // getView with a null convertView builds each row fresh, and screenText reads its visible
        // text.
        assertEquals("Facebook", AppHost.screenText(apps.getAdapter().getView(0, null, apps)).trim());
        assertEquals("Mail", AppHost.screenText(apps.getAdapter().getView(1, null, apps)).trim());
        // Index 2 is the messaging app, so the started intent targets its package and carries the
        // listing as EXTRA_TEXT.
        shadowOf(chooser).clickOnItem(2);
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals("com.android.mms", sms.getComponent().getPackageName());
        String message = sms.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the listing's display name followed by CRLF and must fit within
        // ShareHelper.MAX_LENGTH_SMS.
        assertTrue(message, message.startsWith("John A Smith\r\n"));
        assertTrue(message, message.length() <= ShareHelper.MAX_LENGTH_SMS);

        details.findViewById(R.id.details_share_button).performClick();
        // Index 0 opens the app's own ShareActivity rather than an outside app, and it is picked
        // up as the next activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShareActivity share = AppHost.next(ShareActivity.class);
        String text = ((TextView) share.findViewById(R.id.share_edit_text)).getText().toString();
        assertTrue(text, text.contains("Mary Smith"));
        // Clicking the tabs view opens the friends picker as the next activity.
        share.findViewById(R.id.tabs).performClick();
        FriendsPicker picker = AppHost.next(FriendsPicker.class);
        ListView friends = (ListView) picker.findViewById(R.id.friends_list);
        assertEquals(3, friends.getAdapter().getCount());
        assertEquals("Alex Moore", friends.getAdapter().getItem(0).toString());
        // Position 2 selects the third of the three friends, and the selection label then shows
        // the one-selected string.
        friends.performItemClick(null, 2, 2);
        assertEquals(picker.getString(R.string.one_friend_selected),
                ((TextView) picker.findViewById(R.id.friends_selected)).getText().toString());
        // Done finishes the picker and returns to the share screen, where the send button is
        // pressed next.
        picker.findViewById(R.id.friends_done).performClick();
        assertTrue(picker.isFinishing());

        share.findViewById(R.id.share_action_button).performClick();
        // Sending is asynchronous, so runUntil pumps work until the share screen finishes, and
        // only then is the completion toast checked.
        assertTrue(AppHost.runUntil(() -> share.isFinishing()));
        assertEquals(share.getString(R.string.share_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsLoadedByListingId() throws Exception {
        // The intent carries only a listing id and no listing object, so the screen must load the
        // listing itself; runUntil waits for its text to appear.
        Intent person = new Intent(AppHost.app(), PersonListingDetails.class).putExtra("com.galvanor.ui.intent.LISTING_ID", "p102");
        PersonListingDetails personDetails = AppHost.start(person);
        assertTrue(AppHost.runUntil(() -> PersonListingDetailsTest.text(personDetails).contains("Ana Garcia\nDentist at Garcia Dental")));

        // The business details screen takes the same extra key and is read through the same shared
        // text helper.
        Intent business = new Intent(AppHost.app(), BusinessListingDetails.class).putExtra("com.galvanor.ui.intent.LISTING_ID", "b2");
        BusinessListingDetails businessDetails = AppHost.start(business);
        assertTrue(AppHost.runUntil(() -> PersonListingDetailsTest.text(businessDetails).contains("Pine Street Coffee\nEspresso bar")));
    }

    @Test
    public void anUnknownListingIdSaysSoAndGoesBackToTheSearch() throws Exception {
        // An id the search data has no listing for makes the screen finish, show a no-results
        // toast and start the home search activity.
        Intent person = new Intent(AppHost.app(), PersonListingDetails.class).putExtra("com.galvanor.ui.intent.LISTING_ID", "p999");
        PersonListingDetails details = AppHost.start(person);
        assertTrue(AppHost.runUntil(() -> details.isFinishing()));
        assertEquals(details.getString(R.string.sorry_no_results_found), ShadowToast.getTextOfLatestToast());
        // The home search is started before the screen finishes, so it is the next started intent.
        Intent search = shadowOf(details).getNextStartedActivity();
        assertNotNull(search);
        assertEquals(GalvanorSearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
