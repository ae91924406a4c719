/*
 * Covers what the person details screen shows and does for people-search and reverse-phone
 * listings: listing text, saving to recent results, reputation comments with paging and a comment
 * form, call, text, directions, copy, and the map drawer. Listings come from search, which runs a
 * PeopleSearch request built from the app's search config and waits on AppHost.runUntil for its
 * listener. open then starts the screen with PersonListingDetails' own intent factory.
 * DetailsActionsTest also calls search, open and text, and spamScore reads a number's reputation
 * through the same service so it can be compared before and after a report.
 */
package com.galvanor.search.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.widget.WPSlidingDrawer;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Reputation;
import com.galvanor.mobile.toolserver.PhoneMetadata;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Person and reverse-phone details, started with the intent the results screens build for a
 * listing the app's own search got from the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonListingDetailsTest {
    @Before
    public void setUp() throws Exception {
        // Every test needs the device started before any search or screen.
        AppHost.startDevice();
    }

    /** The first listing of a people search (name) or of a reverse-phone search (number). */
    public static Listing search(String name, String where, String phone) throws Exception {
        // A one-slot array lets the anonymous listener hand back whichever arrives: a listing, an
        // exception or a suggestion list, since an anonymous class can only capture effectively
        // final locals.
        final Object[] got = new Object[1];
        SearchListener<SearchResult> listener = new SearchListener<SearchResult>() {
            public void searchSucceeded(ArrayList<SearchResult> results) {
                // Only the first listing of the first result is kept.
                got[0] = results.get(0).listings[0];
            }

            public void searchFailed(int code, Exception e) {
                got[0] = e;
            }

            public void searchRequiresRefinement(ArrayList<Result> suggestions, int type) {
                got[0] = suggestions;
            }
        };
        PeopleSearch search = new PeopleSearch(AppConfigUtil.getSearchConfig(AppHost.app()));
        // A non-null phone chooses a reverse lookup, and name and where are then ignored.
        if (phone != null) {
            search.reversePhoneLookup(listener, phone, 1);
        } else {
            search.peopleSearch(listener, name, where, 1);
        }
        // The result of runUntil is not checked; if nothing arrives, got[0] stays null and null is
        // returned.
        AppHost.runUntil(() -> got[0] != null);
        // After a failure or a refinement request, got[0] holds an exception or a list, so this
        // cast throws ClassCastException.
        return (Listing) got[0];
    }

    static PersonListingDetails open(SearchResultDetailsBase.DetailsListingType type, Listing listing) throws Exception {
        return AppHost.start(PersonListingDetails.CreatePersonListingDetailsIntent(AppHost.app(), type, listing));
    }

    static String text(Activity activity) {
        // screenText reads the whole decor view, with each label on its own line in screen order,
        // so an assertion can match several consecutive labels at once.
        return AppHost.screenText(activity.getWindow().getDecorView());
    }

    /**
     * Dialogs have their own window, so their text is read from that window's decor view.
     */
    static String text(Dialog dialog) {
        return AppHost.screenText(dialog.getWindow().getDecorView());
    }

    @Test
    public void personDetailsShowTheListingAndAreSavedToRecentResults() throws Exception {
        Listing listing = search("John Smith", "Seattle, WA", null);
        PersonListingDetails details = open(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH, listing);

        String screen = text(details);
        // The newlines make this check that the name, the age range and the street appear on
        // consecutive lines, in this order.
        assertTrue(screen, screen.contains("John A Smith\nAge 45-49\n123 Pine St"));
        assertTrue(screen, screen.contains("(206) 555-0101"));
        assertTrue(screen, screen.contains("Nearby Stores\nNearby People\nPeople John may know\nMary Smith"));
        boolean saved = false;
        // Scans the People recent results for the listing's uid.
        for (Pair<String, ListingBase> entry : RecentResultsStore.getInstance(AppHost.app())
                .getRecentResults(RecentResultsStore.RecentResultsType.People)) {
            // The |= keeps saved true once any entry matches, so neither duplicates nor order
            // affect the result.
            saved |= "p100".equals(entry.second.uid);
        }
        assertTrue(saved);
    }

    @Test
    public void personListedWithoutPhoneOrAddressStillShows() throws Exception {
        Listing listing = search("John Smith", "Seattle, WA", null);
        // Phones and address are cleared on the returned listing before it goes into the intent,
        // so the screen receives nulls rather than empty values.
        listing.phones = null;
        listing.address = null;
        PersonListingDetails details = open(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH, listing);
        String screen = text(details);
        assertTrue(screen, screen.contains("John A Smith\nAge 45-49"));
        // With no phones, the screen shows the no-phone text in place of a number.
        assertTrue(screen, screen.contains(details.getString(R.string.no_phone_listed)));
    }

    @Test
    public void reversePhoneShowsReputationCommentsAndTakesANewComment() throws Exception {
        PersonListingDetails details = open(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE,
                search(null, null, "2065550199"));
        TextView footer = (TextView) details.findViewById(R.id.details_comments_footer);
        // The footer appears once the comments have loaded; a timeout here is not asserted, and
        // the checks that follow fail instead.
        AppHost.runUntil(() -> footer.isShown());
        String screen = text(details);
        assertTrue(screen, screen.contains("NetVoice VoIP"));
        assertTrue(screen, screen.contains("Spam score for (206) 555-0199"));
        assertTrue(screen, screen.contains("Avery\n"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_spam_score_meter).getVisibility());
        // ViewCount re-reads the child count on every get, so the wait below sees rows that the
        // second page adds.
        final ViewCount comments = new ViewCount(details, R.id.details_comments_list);
        // The first page shows ten comments.
        assertEquals(10, comments.get());

        // load more comments: the second page follows the first
        details.findViewById(R.id.details_comments_load_button).performClick();
        // Waits until the second page pushes the count past ten; the name checked next is expected
        // among the added rows.
        AppHost.runUntil(() -> comments.get() > 10);
        assertTrue(text(details).contains("Kim\n"));

        // leave a comment: an empty one is refused with its message, a filled one is sent
        details.findViewById(R.id.details_spam_report_button).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Submitting with empty fields is refused with a warning alert instead of being sent.
        feedback.findViewById(R.id.user_feedback_submit_btn).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.user_feedback_warning), shadowOf(warning).getMessage().toString());
        // The warning is dismissed so that the feedback dialog can be filled and submitted again.
        warning.dismiss();
        ((TextView) feedback.findViewById(R.id.user_feedback_your_name)).setText("Dana");
        ((TextView) feedback.findViewById(R.id.user_feedback_comment)).setText("Asked for my bank details.");
        feedback.findViewById(R.id.user_feedback_submit_btn).performClick();
        // Both conditions are awaited together: sending closes the dialog, and the new comment
        // then appears on the screen.
        assertTrue(AppHost.runUntil(() -> !feedback.isShowing() && text(details).contains("Dana\n")));
        assertTrue(text(details).contains("Asked for my bank details."));
    }

    @Test
    public void callTextDirectionsCopyAndMap() throws Exception {
        PersonListingDetails details = open(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH,
                search("Lee Chen", "Portland, OR", null));

        details.findViewById(R.id.person_details_phone_container).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(503) 555-0120", call.getData().toString());

        details.findViewById(R.id.details_text_button).performClick();
        assertEquals("sms:5035550120", shadowOf(details).getNextStartedActivity().getData().toString());

        details.findViewById(R.id.details_directions_button).performClick();
        Intent directions = shadowOf(details).getNextStartedActivity();
        assertTrue(directions.getDataString(), directions.getDataString().startsWith("http://maps.google.com/maps?saddr="));
        assertTrue(directions.getDataString(), directions.getDataString().contains("&daddr=77 Rose Ave"));

        details.findViewById(R.id.person_details_phone_container).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("(503) 555-0120", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(details.getString(R.string.long_press_copy)));

        WPSlidingDrawer drawer = (WPSlidingDrawer) details.findViewById(R.id.details_sliding_drawer);
        View close = details.findViewById(R.id.details_map_close);
        details.findViewById(R.id.details_map_open).performClick();
        assertTrue(AppHost.runUntil(() -> !drawer.isOpened() && close.getVisibility() == View.VISIBLE));
        close.performClick();
        assertTrue(AppHost.runUntil(() -> drawer.isOpened() && close.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, details.findViewById(R.id.details_map_open).getVisibility());
    }

    /**
     * Reads a number's spam score by requesting its comments with an empty table of extra values,
     * then converting the first returned metadata with Reputation.
     */
    private static int spamScore(String phone) throws Exception {
        final Object[] got = new Object[1];
        new PeopleSearch(AppConfigUtil.getSearchConfig(AppHost.app())).getComment(new SearchListener<PhoneMetadata>() {
            public void searchSucceeded(ArrayList<PhoneMetadata> results) {
                got[0] = new Reputation().convertReputation(results.get(0)).spam_score;
            }

            public void searchFailed(int code, Exception e) {
                got[0] = e;
            }

            public void searchRequiresRefinement(ArrayList<Result> suggestions, int type) {
                got[0] = suggestions;
            }
        }, phone, new Hashtable<String, String>());
        AppHost.runUntil(() -> got[0] != null);
        // Same rule as in search: a failure or refinement makes this cast throw, and if nothing
        // arrives, unboxing null throws NullPointerException.
        return (Integer) got[0];
    }

    @Test
    public void cancellingTheCommentFormStillReportsTheNumberAsSpam() throws Exception {
        PersonListingDetails details = open(SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE,
                search(null, null, "2065550177"));
        // The score is read before the form opens so that the change can be measured.
        int before = spamScore("2065550177");
        details.findViewById(R.id.details_spam_report_button).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Cancel closes the form, yet the screen still files a spam report.
        feedback.findViewById(R.id.user_feedback_cancel_btn).performClick();
        assertFalse(feedback.isShowing());
        // The score must rise by exactly 10, for example from 20 to 30; runUntil polls spamScore
        // until it does.
        assertTrue(AppHost.runUntil(() -> spamScore("2065550177") == before + 10));
    }

    /** Child count of a list layout that the screen may still be filling. */
    private static final class ViewCount {
        private final Activity mActivity;
        private final int mId;

        ViewCount(Activity activity, int id) {
            mActivity = activity;
            mId = id;
        }

        int get() {
            // The id must name a ViewGroup; the lookup is repeated on every get, so a list that
            // has been replaced is still found.
            return ((android.view.ViewGroup) mActivity.findViewById(mId)).getChildCount();
        }
    }
}
