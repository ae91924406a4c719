/*
 * Shows the detail screen for one person, business, reverse-phone or reverse-address listing, and
 * drives its paid upsell, claim and comment flows. onCreate takes the listing from the launching
 * Intent, or fetches it by the inherited mListingID, and hands it to receivedNewListing. On the
 * first call that method inflates the layout, caches the listing in RecentResultsStore and, for
 * reverse-phone results, loads the spam score and the first comment page. On every call it then
 * refreshes the views, the claim button and the offer box. The upsell path runs through a license
 * check, a premium lookup, a buy-or-subscribe dialog and a payment activity; onActivityResult then
 * swaps in the premium listing. Network callbacks arrive off the UI thread and are posted back
 * through getHandler() or runOnUiThread before they touch views or the shared fields mListing,
 * mPremiumListing, mLastCommentPage and mTotalCommentCount.
 */
package com.galvanor.search.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvanor.account.AccountManager;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.mobile.toolserver.PhoneMetadata;
import com.galvanor.search.R;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.PaymentWindow;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.util.ShareContentMessageUtil;
import com.galvanor.search.widget.FeedbackDialog;
import com.galvanor.service.LicenseUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.LicenseResult;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Person;
import com.galvanor.service.data.Phone;
import com.galvanor.service.data.Reputation;
import com.galvanor.service.data.ReputationComment;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Relies on state and helpers declared in SearchResultDetailsBase, such as mListing, mListingID,
 * mCallButton, mDetailsNearByLayout, the toolbar enable* methods and the wait dialog. mListing is
 * typed as the base listing, so this class casts it to Listing wherever it needs person fields.
 */
public class PersonListingDetails extends SearchResultDetailsBase {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. They
     * must stay distinct from each other and from any codes the base class uses.
     */
    private static final int REQUEST_TYPE_SINGLE_PURCHASE = 100;
    private static final int REQUEST_TYPE_MONTHLY_SUBSCRIPTION = 101;
    private static final int REQUEST_TYPE_ACCOUNT_CLAIM = 400;
    /**
     * Selectors for the switch in updateOfferBox. A value outside this set falls into the default
     * branch, which shares the OFFER_TYPE_NONE handling.
     */
    private static final int OFFER_TYPE_NONE = 0;
    private static final int OFFER_TYPE_SINGLE_PURCHASE = 1;
    private static final int OFFER_TYPE_NAME_FOUND_PURCHASE_COMPLETE = 2;
    private static final int OFFER_TYPE_NO_NAME_FOUND = 3;

    /**
     * States accepted by setCommentsFooter. Loading disables the load button and shows the
     * spinner, not-loading re-enables it, and gone hides the footer entirely.
     */
    private static final int COMMENTS_FOOTER_LOADING = 0;
    private static final int COMMENTS_FOOTER_NOT_LOADING = 1;
    private static final int COMMENTS_FOOTER_GONE = 2;


    /**
     * Decoded once in onCreate from the ordinal stored in the Intent. It decides which
     * recent-results bucket is used, whether spam and comment data are fetched, which ad site ids
     * are returned and where the header search leads.
     */
    private DetailsListingType mResultType;
    /**
     * Premium copy of the listing, filled by checkNumberDataAvailabilityPurchase. While it is
     * null, a tap on the offer box runs the premium lookup first; once set, the tap goes straight
     * to the buy-or-subscribe dialog, and onActivityResult renders it after a purchase.
     */
    private Listing mPremiumListing;
    /**
     * Number of comment pages shown so far: 1 after the first page, incremented per successful
     * "load more", and 0 when there are no comments. isLastPageofComment multiplies it by the page
     * size.
     */
    private int mLastCommentPage;
    /**
     * Total comment count reported by the server, compared with the pages loaded to decide whether
     * "load more" stays visible.
     */
    private int mTotalCommentCount;
    private ImageView mSearchTypeImage;
    private ImageView mPhoneIcon;
    private TextView mPersonName;
    private TextView mAddress;
    private TextView mJobTitle;
    private TextView mAgeRange;
    private TextView mPhoneType;
    private TextView mPhoneText;
    private TextView mGoButton;
    private TextView mHouseholdHeader;
    private LinearLayout mHouseholdLayout;
    private TextView mNoNameFoundView;
    private TextView mOfferText;
    private TextView mWhyTheChargeText;
    private View mOfferBox;
    private LinearLayout mClaimLayout;
    private View mSpamLayout;
    private LinearLayout mSpamReportButton;
    private LinearLayout mClaimButton;
    private TextView mClaimHeader;
    private TextView mClaimButtonText;
    private LinearLayout mPhoneContainer;
    private View mCommentsLayout;
    private View mCommentsLoadButton;
    private View mCommentsFooterLayout;
    private TextView mCommentsFooter;
    private TextView mSpamHeader;
    private TextView mSpamResult;
    private TextView mCommentsHeader;
    private ImageView mSpamMeter;
    private LinearLayout mCommentsList;
    private ProgressBar mCommentsProgress;

    /**
     * Set only by showHideClaimButtons and read by the claim button's click handler. They choose
     * which analytics event fires and whether the claim-number or the account screen opens. When
     * the button is hidden, they keep their previous values.
     */
    private boolean mEditTextShowing = false;
    private boolean mThisIsMeTextShowing = false;
    private boolean mClaimNumberShowing = false;

    /**
     * Intent extra that makes onCreate open the add-to-contacts picker as soon as the screen is
     * created.
     */
    private static final String SHOW_ADD_TO_CONTACTS = "com.galvanor.search.SHOW_ADD_TO_CONTACTS";

    /**
     * Convenience overload that treats the listing as not coming from recent results.
     */
    public static Intent CreatePersonListingDetailsIntent(Context callerContext,
                                                          DetailsListingType detailsType, Listing listingData) {
        return CreatePersonListingDetailsIntent(callerContext, detailsType, listingData, false);
    }


    /**
     * Convenience overload that passes no custom ad parameters.
     */
    public static Intent CreatePersonListingDetailsIntent(Context callerContext,
                                                          DetailsListingType detailsType,
                                                          Listing listingData,
                                                          boolean isFromRecentResult) {
        return CreatePersonListingDetailsIntent(callerContext, detailsType, listingData, isFromRecentResult, null);
    }

    /**
     * Constructs and returns an Intent to the People Listing Details View (PersonListingDetails.java)
     */
    public static Intent CreatePersonListingDetailsIntent(Context callerContext,
                                                          DetailsListingType detailsType,
                                                          Listing listingData,
                                                          boolean isFromRecentResult,
                                                          HashMap<String, Object> customAdParams) {
        Intent customWindow = new Intent(callerContext, PersonListingDetails.class);

        customWindow.putExtra("com.galvanor.ui.intent.LISTING", listingData);
        // The enum is stored by ordinal, and onCreate turns it back with
        // DetailsListingType.valueOf. The constant order must therefore match what valueOf expects
        // on the reading side.
        customWindow.putExtra("com.galvanor.search.LISTING_DETAILS_TITLE", detailsType.ordinal());
        customWindow.putExtra("com.galvanor.search.LISTING_FROM_RECENT_RESULT", isFromRecentResult);

        // custom ad params
        customWindow.putExtra("com.galvanor.search.CUSTOM_AD_PARAMS", customAdParams);
        return customWindow;
    }

    /**
     * Builds the normal details Intent and adds SHOW_ADD_TO_CONTACTS, so onCreate calls
     * showAddContactOption right after it starts loading the listing.
     */
    public static Intent CreateAddToContactsPickerIntent(Context callerContext,
                                                         DetailsListingType detailsType,
                                                         Listing listingData) {
        Intent customWindow = CreatePersonListingDetailsIntent(callerContext, detailsType, listingData);
        customWindow.putExtra(SHOW_ADD_TO_CONTACTS, true);
        return customWindow;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the screen falls back to the people-search type, which also
        // sets the title resource below.
        mResultType = DetailsListingType.valueOf(getIntent().getIntExtra("com.galvanor.search.LISTING_DETAILS_TITLE",
                DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH.ordinal()));

        this.setTitle(getResources().getString(mResultType.getResourceId()));

        // With a parcelled listing the screen renders at once without a network call. Otherwise
        // makeDataRequest fetches details by mListingID, and the screen is filled later from its
        // callback.
        Listing listingData = (Listing) getIntent().getParcelableExtra("com.galvanor.ui.intent.LISTING");

        if (listingData != null) {
            receivedNewListing(listingData, true);
        } else {
            makeDataRequest(mListingID);
        }


        // if the AddToContacts argument is present, pop-up the contact selection immediately
        if (getIntent().getBooleanExtra(SHOW_ADD_TO_CONTACTS, false)) {
            showAddContactOption();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the screen name gets a "_claimed" suffix for a claimed listing (ex people.details_claimed)
        // to differentiate it from non-claimed listings (people.details)
        StringBuilder screenName = new StringBuilder(getGaScreenName());
        // Nothing is appended before the first listing arrives, while mListing is still null.
        if ((mListing != null) && ((Listing) mListing).isClaimed) {
            screenName.append("_claimed");
        }
        GalvanorUtil.getAnalytics().trackScreenView(screenName.toString());
    }


    /**
     * Central entry point for every listing shown here: the initial one, a fetched one, a
     * re-search after claiming and the premium listing after purchase. The block guarded by
     * mListing == null runs only once per activity instance, so layout inflation, caching and the
     * comment fetch are not repeated. Passing updateOfferBox = false lets the caller set the offer
     * state itself, as the purchase path does.
     */
    private void receivedNewListing(Listing listingData, boolean updateOfferBox) {
        // the behavior for these types of results is wildly different
        if (mListing == null) {
            // An unidentified reverse-phone result, one with neither display nor business name, is
            // replaced by an identified listing for the same first phone number from recent
            // results. That earlier, richer data is then shown.
            if ((mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) && !(isListingIdentified(listingData))) {
                // now check if this original, unidentified number is already in the recent results
                Listing existingIdentifiedListing = searchIdentifiedReversePhoneListingFromRecentResults(listingData);
                if (existingIdentifiedListing != null) {
                    listingData = existingIdentifiedListing;
                }
            }

            // Assigned before the widgets are set up because updateSpamScore, called just below,
            // reads the phone number from mListing and not from its argument.
            mListing = listingData;

            // load the detail screen
            LayoutInflater inflater = getLayoutInflater();
            // Inflated into the base class's scroll view. The mListing guard keeps later calls
            // from adding a second copy of the layout.
            inflater.inflate(R.layout.details_view_person, getContentScrollView());

            // Must follow the inflate and come before any view is touched. Every widget field used
            // afterwards is looked up here.
            getWidgets();
            // cache the listing information in all of the listing types.
            if ((mResultType == DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH) ||
                    (mResultType == DetailsListingType.LISTING_TYPE_NEARBY_PEOPLE)) {
                // People-search and nearby-people results share the People bucket of the
                // recent-results store.
                RecentResultsStore.getInstance(getApplicationContext()).addRecentResult(
                        RecentResultsStore.RecentResultsType.People, listingData);
            } else if (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) {
                RecentResultsStore.getInstance(getApplicationContext()).addRecentResult(
                        RecentResultsStore.RecentResultsType.ReversePhone, listingData);
                // The cached reputation on the first phone gives an immediate spam score. The
                // fresh comment fetch below may replace it.
                if (listingData != null && listingData.phones.length > 0 && listingData.phones[0].reputation != null) {
                    updateSpamScore(listingData.phones[0].reputation);
                } else {
                    updateSpamScore(null);
                }

                // Requests page 1 of comments for the raw, unformatted primary number.
                // SetThriftCommentPageAndOptions(1) adds the page number and page size options.
                PeopleSearch search = new PeopleSearch(AppConfigUtil.getSearchConfig(getApplicationContext()));
                search.getComment(new SearchListener<PhoneMetadata>() {

                    @Override
                    public void searchSucceeded(ArrayList<PhoneMetadata> resultPhoneMetaData) {
                        WPLog.d("PersonListingDetails", "Received comments!");
                        final ArrayList<PhoneMetadata> results = resultPhoneMetaData;
                        // Search callbacks are not on the UI thread, so the work is posted to the
                        // activity's handler before views are changed.
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                // Only the first metadata entry is used. It is converted to a
                                // Reputation, written back into the recent-results entry, and then
                                // drives both the spam meter and the first comment batch.
                                if (results.size() > 0 && results.get(0) != null) {
                                    PhoneMetadata thriftData = results.get(0);
                                    Reputation comments = new Reputation();
                                    comments = comments.convertReputation(thriftData);
                                    if (comments != null) {
                                        updateCommentsIntoRecentResultStore(comments);
                                        updateSpamScore(comments);
                                        updateComments(comments);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions,
                                                         int refinementType) {
                        WPLog.e("PersonListingDetails", "Error getting comments: " + refinementSuggestions.toString());
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                // On a refinement response or a failure the comments section is
                                // hidden through updateComments(null), which also resets the
                                // paging counters to zero.
                                updateComments(null);
                            }
                        });
                    }

                    @Override
                    public void searchFailed(int errorCode, Exception error) {
                        WPLog.e("PersonListingDetails", "Error getting comments", error);
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                updateComments(null);
                            }
                        });
                    }
                }, getPrimaryPhoneNumber(listingData, false), SetThriftCommentPageAndOptions(1));

            } else if (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_ADDRESS) {
                RecentResultsStore.getInstance(getApplicationContext()).addRecentResult(
                        RecentResultsStore.RecentResultsType.ReverseAddress, listingData);
            }
        }

        // No change on the first call. On later calls it swaps in the new listing before the views
        // are refreshed from it.
        mListing = listingData;
        // Runs on every call, so the toolbar actions always match the listing now shown, including
        // a premium listing after purchase.
        enableActionButtons(listingData);
        updateScreen(listingData);
        showHideClaimButtons();

        // the upsell depends on the license status only for unidentified results
        // from the standard provider; every other result is treated as premium.
        if (updateOfferBox) {

            // Only an unnamed listing from the "standard" provider goes through the license check
            // and possible upsell. Any named listing, or any other provider, is marked premium at
            // once, saved to recent results and shown without an offer. The provider field must be
            // non-null here.
            if (!(listingHasName(listingData)) && listingData.provider.equalsIgnoreCase("standard")) {
                updateOfferBoxBasedOnLicenseStatus();
            } else {
                ((ListingBase) mListing).isPremium = true;
                RecentResultsStore.getInstance(getApplicationContext()).updateResultStore(mListing, mListing.uid);
                updateOfferBox(OFFER_TYPE_NONE);
            }
        }
        // Inherited step that places the listing on the map once the views are filled.
        loadDataIntoMap();
    }

    /**
     * A listing counts as identified when it has a display name or a business name. This is the
     * same test as listingHasName, and a null listing is unidentified.
     */
    private boolean isListingIdentified(Listing listingData) {
        return (listingData != null) && (!TextUtils.isEmpty(listingData.displayName) ||
                !TextUtils.isEmpty(listingData.businessName));
    }

    /**
     * Scans the ReversePhone recent results in store order and returns the first identified
     * listing whose first phone number matches exactly (String.equals) the first number of the
     * given listing. It returns null when nothing matches or the input has no phone. The input's
     * first number must be non-null, because its length is read.
     */
    private Listing searchIdentifiedReversePhoneListingFromRecentResults(Listing unidentifiedListing) {

        if ((unidentifiedListing != null) && (unidentifiedListing.phones.length > 0) &&
                (unidentifiedListing.phones[0].number.length() > 0)) {
            // Entries are pairs of a key and the stored listing. Only the listing in second is
            // used, cast to Listing.
            ArrayList<Pair<String, ListingBase>> mRecentResults =
                    RecentResultsStore.getInstance(getApplicationContext())
                            .getRecentResults(RecentResultsStore.RecentResultsType.ReversePhone);
            for (int x = 0; x < mRecentResults.size(); x++) {
                Pair<String, ListingBase> record = mRecentResults.get(x);
                Listing oldListing = (Listing) record.second;
                if (isListingIdentified(oldListing)) {
                    if (oldListing.phones.length > 0 &&
                            ((oldListing.phones[0].number != null) && oldListing.phones[0].number.equals(unidentifiedListing.phones[0].number))) {
                        return oldListing;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false for a null listing and for one whose display and business names are both
     * empty. receivedNewListing and updateOfferBox use it to decide between the upsell and the
     * no-name message.
     */
    private boolean listingHasName(Listing listingData) {
        boolean stat = true;
        if ((listingData == null) ||
                (TextUtils.isEmpty(listingData.displayName) && TextUtils.isEmpty(listingData.businessName))) {
            stat = false;
        }
        return stat;
    }

    /**
     * Fetches full details for the given listing id behind a wait dialog. Every callback dismisses
     * the dialog on the UI thread. A non-empty result is rendered from its first entry; an empty
     * result, a refinement response or a failure ends in handleNoResults, which closes this
     * screen.
     */
    private void makeDataRequest(String requestID) {
        showWaitDialog();
        SearchConfig config = AppConfigUtil.getSearchConfig(getApplicationContext());
        PeopleSearch search = new PeopleSearch(config);
        search.getListingDetails(new SearchListener<Listing>() {

            @Override
            public void searchSucceeded(ArrayList<Listing> results) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        cancelWaitDialog();
                        Listing listingData = null;
                        if (results.size() > 0) {
                            listingData = results.get(0);
                            receivedNewListing(listingData, true);
                        } else {
                            handleNoResults();
                        }
                    }
                });
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions,
                                                 int refinementType) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        cancelWaitDialog();
                        handleNoResults();
                    }
                });
            }

            @Override
            public void searchFailed(int errorCode, Exception error) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        cancelWaitDialog();
                        handleNoResults();
                    }
                });
            }
        }, requestID);
    }

    /**
     * Shows the no-results toast, opens the search input screen for this result type and then
     * finishes this activity. The user lands back on search, not on a blank details page.
     */
    private void handleNoResults() {
        Toast.makeText(getApplicationContext(), getString(R.string.sorry_no_results_found), Toast.LENGTH_LONG).show();
        headerSearchClicked();
        finish();
    }

    /**
     * Binds every widget field to the freshly inflated layout, applies the light typeface to the
     * secondary text lines and wires the claim button and spam meter taps. It must run after the
     * inflate in receivedNewListing, and only once, because it also sets up the shared toolbar
     * buttons.
     */
    private void getWidgets() {
        // fonts
        Typeface lightTypeface = AppUtil.getLightTypeface(getApplicationContext());

        setupCommonToolbarButtons();
        mSearchTypeImage = (ImageView) findViewById(R.id.details_person_image);
        mPersonName = (TextView) findViewById(R.id.details_person_name);
        mAddress = (TextView) findViewById(R.id.details_address);
        mAddress.setTypeface(lightTypeface);

        mJobTitle = (TextView) findViewById(R.id.details_job_title);
        mJobTitle.setTypeface(lightTypeface);

        mAgeRange = (TextView) findViewById(R.id.details_age_range);
        mAgeRange.setTypeface(lightTypeface);

        mPhoneType = (TextView) findViewById(R.id.details_phone_type);
        mPhoneType.setTypeface(lightTypeface);

        mPhoneText = (TextView) findViewById(R.id.person_details_phone_text);
        mPhoneIcon = (ImageView) findViewById(R.id.person_details_call_icon);
        mPhoneContainer = (LinearLayout) findViewById(R.id.person_details_phone_container);

        // Assigns the inherited nearby-section field, which updateScreen shows or hides depending
        // on geodata.
        mDetailsNearByLayout = (DetailsNearbyLayout) findViewById(R.id.details_person_nearby_layout);

        mClaimHeader =  (TextView) findViewById(R.id.details_claimed_listing_header);
        mClaimLayout = (LinearLayout) findViewById(R.id.details_claim_layout);
        mClaimButton = (LinearLayout) findViewById(R.id.details_claim_button);
        mClaimButtonText = (TextView) findViewById(R.id.details_claim_text);

        mHouseholdHeader = (TextView) findViewById(R.id.details_household_header);
        mHouseholdLayout = (LinearLayout) findViewById(R.id.details_household_layout);

        mNoNameFoundView = (TextView) findViewById(R.id.details_no_name_found);
        mOfferBox = findViewById(R.id.details_purchase_frame);
        mGoButton = (TextView) findViewById(R.id.details_purchase_button_text);
        mOfferText = (TextView) findViewById(R.id.details_purchase_text);
        mWhyTheChargeText = (TextView) findViewById(R.id.why_the_charge_text);

        mSpamLayout = findViewById(R.id.details_spam_score_frame);
        mSpamHeader = (TextView) findViewById(R.id.details_spam_score_header);
        mSpamMeter = (ImageView) findViewById(R.id.details_spam_score_meter);
        mSpamResult = (TextView) findViewById(R.id.details_spam_score_result);
        mSpamReportButton = (LinearLayout) findViewById(R.id.details_spam_report_button);

        mCommentsLayout = findViewById(R.id.details_comment_frame);
        mCommentsHeader = (TextView) findViewById(R.id.details_comments_header);
        mCommentsList = (LinearLayout) findViewById(R.id.details_comments_list);
        mCommentsFooterLayout = findViewById(R.id.details_comments_footer_frame);
        mCommentsLoadButton = findViewById(R.id.details_comments_load_button);
        mCommentsFooter = (TextView) findViewById(R.id.details_comments_footer);
        mCommentsProgress = (ProgressBar) findViewById(R.id.footer_progress);

        mClaimButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // the button acts as "Edit" when the listing belongs to the logged-in account,
                // otherwise as "Claim".
                if (mThisIsMeTextShowing || mClaimNumberShowing) {
                    // A "claim" event fires when either claim flag is set, and an "edit" event
                    // when the edit flag is set. Both are tagged with the screen name.
                    GalvanorUtil.getAnalytics().trackEvent("account", "claim", getGaScreenName());
                }

                if (mEditTextShowing) {
                    GalvanorUtil.getAnalytics().trackEvent("account", "edit", getGaScreenName());
                }
                Intent accountIntent;
                // The claim-number flow is keyed by the raw primary phone number, the account flow
                // by the listing's shortId. Either result returns under
                // REQUEST_TYPE_ACCOUNT_CLAIM, which makes reverse-phone screens search again.
                if (mClaimNumberShowing) {
                    // we are here because of a Claim Number Button click
                    accountIntent=  AccountActivity.getClaimNumberAccountActivityIntent(
                                    getApplicationContext(), ((Listing) mListing).getPrimaryPhone().number);
                } else {
                    // we are here because of an Edit or Claim Button click
                    accountIntent= AccountActivity.getAccountActivityIntent(getApplicationContext(), ((Listing) mListing).shortId);
                }
                startActivityForResult(accountIntent, REQUEST_TYPE_ACCOUNT_CLAIM);
            }
        });

        // Tapping the spam meter opens the help page at the spam-score anchor.
        mSpamMeter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent helpIntent = HelpView.CreateHelpIntent(getApplicationContext(), getString(R.string.help_url), getString(R.string.anchor_spam_score));
                startActivity(helpIntent);
            }
        });

    }

    /**
     * Enables the toolbar actions the listing can support. Texting needs at least one phone and
     * uses the first number. Directions need an address. Add-to-contacts and share are always
     * enabled, with the share subject and body built from the listing.
     */
    private void enableActionButtons(Listing listingData) {
        if (listingData.phones != null && listingData.phones.length > 0) {
            // Both branches pass the same usage tag, so business and personal listings are texted
            // the same way.
            if (listingData.isBusinessLisitng()) {
                enableTextButton(listingData.phones[0].number, "na_tx");
            } else {
                enableTextButton(listingData.phones[0].number, "na_tx");
            }
        }
        enableAddToContactsButton();
        if (listingData.address != null) {
            enableDirectionsButton(listingData.address.getDisplayableAddress());
        }
        String shareSubject = ShareContentMessageUtil
                .GenerateShareSubject(getResources(), listingData);
        String shareContent = ShareContentMessageUtil
                .GenerateShareContent(getResources(), listingData);
        enableShareButton(shareSubject, shareContent);
    }


    /**
     * Checks if the listing is claimed by someone other than the current logged in user
     */
    public boolean isListingAlreadyClaimedBySomeoneElse(Listing listingData) {
        // Returns true only when the listing is claimed or user-generated, a user is logged in,
        // and that user's listing id is missing or differs, ignoring case, from the listing's
        // shortId. A logged-out user always gets false, as does any unclaimed, non-user-generated
        // listing.
        boolean stat = false;
        if ((listingData.isClaimed) || (listingData.isUserGenerated)) {
            AccountManager acctMgr = AccountManager.getInstance(getApplicationContext());
            if (acctMgr.isLoggedIn()) {
                String currentUserListingId = acctMgr.userListingID();
                if ((currentUserListingId != null) && listingData.shortId != null &&
                        listingData.shortId.equalsIgnoreCase(currentUserListingId)) {
                    stat = false;
                } else {
                    stat = true;
                }
            }
        }
        return stat;
    }

    private void showHideClaimButtons() {
        // no UI support for account logins
        if (!(this.getResources().getBoolean(R.bool.account_login_support))) {
            mClaimLayout.setVisibility(View.GONE);
            mClaimHeader.setVisibility(View.GONE);
        } else {

            // Requires mListing to be set, which receivedNewListing ensures before calling this.
            Listing personListing = (Listing) mListing;

            // is this listing unclaimed and not a user generated listing
            if (!personListing.isClaimed && !personListing.isUserGenerated) {
                // if shortId is set, we should show Claim, else not...
                if (!TextUtils.isEmpty(personListing.shortId)) {
                    // These flag values make the click handler fire the "claim" event and open the
                    // account screen keyed by shortId.
                    mThisIsMeTextShowing = true;
                    mEditTextShowing = false;
                    mClaimNumberShowing = false;
                    mClaimButtonText.setText(getString(R.string.account_claim));
                    mClaimLayout.setVisibility(View.VISIBLE);
                    mClaimHeader.setVisibility(View.GONE);
                } else {
                    mClaimLayout.setVisibility(View.GONE);
                    mClaimHeader.setVisibility(View.GONE);
                }

            }
            // is this user already claimed or user generated
            else if (personListing.isClaimed || personListing.isUserGenerated) {
                // For claimed or user-generated listings the decision depends on who is logged in.
                // The current user gets Edit, someone else's claim shows the header only, and
                // logged-out users get Claim.
                AccountManager acctMgr = AccountManager.getInstance(getApplicationContext());
                // are we logged in ?
                if (acctMgr.isLoggedIn()) {
                    String currentUserListingId = acctMgr.userListingID();
                    // logged in, but is this person listing ID the same as the logged in user's listing ID ?
                    if ((currentUserListingId != null) && (personListing.shortId != null) &&
                            personListing.shortId.equalsIgnoreCase(currentUserListingId)) {

                        mThisIsMeTextShowing = false;
                        // These flag values make the click handler fire the "edit" event and open
                        // the account screen for this shortId.
                        mEditTextShowing = true;
                        mClaimNumberShowing = false;
                        // this listing ID == current logged-in user's listing ID
                        // show the Edit button
                        mClaimButtonText.setText(getString(R.string.account_edit));
                        // show the Edit button since the listing id belongs to the current logged in user.
                        mClaimLayout.setVisibility(View.VISIBLE);
                        mClaimHeader.setVisibility(View.GONE);
                    } else {
                        // this listing shortId is already claimed by someone else, don't show the claim button
                        mClaimLayout.setVisibility(View.GONE);
                        // The header replaces the button, so nobody can claim a listing that
                        // already belongs to another account.
                        mClaimHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    // is user generated but not logged in, show "Claim" button
                    mThisIsMeTextShowing = true;
                    mEditTextShowing = false;
                    mClaimNumberShowing = false;
                    mClaimButtonText.setText(getString(R.string.account_claim));
                    mClaimLayout.setVisibility(View.VISIBLE);
                    mClaimHeader.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Decides between the single-purchase upsell and no offer for an unnamed standard listing. If
     * the subscription has not been checked in the last 24 hours, it asks the license service,
     * stores the returned expiration date and acts on isExpired. Otherwise it trusts the locally
     * cached subscription flag. An active subscription marks the listing premium and saves it to
     * recent results; a failed license call shows the listing with no upsell.
     */
    private void updateOfferBoxBasedOnLicenseStatus() {
        if (!AppUtil.isSubscriptionCheckedinLast24Hours(getApplicationContext())) {
            SearchConfig config = AppConfigUtil.getSearchConfig(getApplicationContext());
            LicenseUtil licenseUtil = new LicenseUtil(config);
            licenseUtil.getLicenseStatus(new SearchListener<LicenseResult>() {
                @Override
                public void searchSucceeded(ArrayList<LicenseResult> results) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first license result is read. Its expiration date is saved
                            // to app preferences before the offer is chosen.
                            LicenseResult statusResult = results.get(0);
                            AppPreferenceUtil.getInstance(getApplicationContext()).setSubscriptionEndTime(statusResult.expirationDate);
                            if (statusResult.isExpired) {
                                updateOfferBox(OFFER_TYPE_SINGLE_PURCHASE);
                            } else {
                                ((ListingBase) mListing).isPremium = true;
                                RecentResultsStore.getInstance(getApplicationContext()).updateResultStore(mListing, mListing.uid);
                                updateOfferBox(OFFER_TYPE_NONE);
                            }
                        }
                    });
                }

                @Override
                public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType) {
                }

                @Override
                public void searchFailed(int errorCode, Exception error) {
                    // on failure, show the listing without the upsell
                    updateOfferBox(OFFER_TYPE_NONE);
                }
            });

        } else {
            if (AppUtil.isSubscriptionEnabled(getApplicationContext())) {
                ((ListingBase) mListing).isPremium = true;
                RecentResultsStore.getInstance(getApplicationContext()).updateResultStore(mListing, mListing.uid);
                updateOfferBox(OFFER_TYPE_NONE);
            } else {
                updateOfferBox(OFFER_TYPE_SINGLE_PURCHASE);
            }
        }
    }

    /**
     * Switches the phone area between the plain details, the no-name notice and the upsell box.
     * The builder is used only by the no-name case, to join two strings.
     */
    private void updateOfferBox(int offerType) {
        StringBuilder offerTextBuilder = new StringBuilder(32);

        switch (offerType) {
            default:
            // Placing default here means any unknown offer type shows the phone details with no
            // upsell. The no-name notice still appears when the listing has no name.
            case OFFER_TYPE_NONE:
                //Hide the upsell and show the full phone details.
                mOfferBox.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.VISIBLE);
                mCallButton.setVisibility(View.GONE);
                mOfferText.setVisibility(View.GONE);
                mWhyTheChargeText.setVisibility(View.GONE);

                if (!listingHasName((Listing) mListing)) {
                    mNoNameFoundView.setVisibility(View.VISIBLE);
                } else {
                    mNoNameFoundView.setVisibility(View.GONE);
                }
                break;

            // Reached after a premium lookup found nothing. The phone details are shown, and the
            // offer text explains that no name was found and that no charge applies.
            case OFFER_TYPE_NO_NAME_FOUND:
                //Hide the upsell and show the full phone details.
                mNoNameFoundView.setVisibility(View.GONE);
                mOfferBox.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.VISIBLE);
                mCallButton.setVisibility(View.GONE);
                mWhyTheChargeText.setVisibility(View.GONE);

                offerTextBuilder.append(getString(R.string.purchase_no_name_found_text) + " "); //Add a space so the text and the second sentence don't merge.
                offerTextBuilder.append(getString(R.string.purchase_no_charge_text));
                mOfferText.setText(offerTextBuilder.toString());
                mOfferText.setVisibility(View.VISIBLE);
                break;

            // Shows the upsell in place of the phone container. The description, button title and
            // "why the charge" texts come from stored upsell strings, with the resource strings as
            // fallbacks.
            case OFFER_TYPE_SINGLE_PURCHASE:
                GalvanorUtil.getAnalytics().trackEvent("details", "call.shown", getGaScreenName());
                GalvanorUtil.getAnalytics().trackEvent("premium", "upsell.go.shown");

                LibPreferenceUtil prefs = LibPreferenceUtil.getInstance(getApplicationContext());

                //Show the upsell view...
                mNoNameFoundView.setVisibility(View.GONE);
                mOfferBox.setVisibility(View.VISIBLE);
                mPhoneContainer.setVisibility(View.GONE);
                mCallButton.setVisibility(View.VISIBLE);
                mOfferText.setText(prefs.getUpsellString("upsell_description", getString(R.string.purchase_single_upsell_text)));
                mOfferText.setVisibility(View.VISIBLE);
                mGoButton.setText(prefs.getUpsellString("upsell_button_title", getString(R.string.go)));
                // The first tap runs the premium lookup behind a wait dialog, and that lookup
                // opens the purchase dialog on a match. Later taps reuse the cached
                // mPremiumListing. Nothing happens when the listing has no primary phone.
                mOfferBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalvanorUtil.getAnalytics().trackEvent("premium", "upsell.go");
                        Phone primaryPhone = ((Listing) mListing).getPrimaryPhone();
                        if (primaryPhone != null) {
                            if (mPremiumListing == null) {
                                showWaitDialog();
                                checkNumberDataAvailabilityPurchase();
                            } else {
                                presentBuyOrSubscribeDialog();
                            }
                        }
                    }
                });
                mWhyTheChargeText.setText(prefs.getUpsellString("upsell_why", getString(R.string.why_the_charge)));
                mWhyTheChargeText.setVisibility(View.VISIBLE);

                // Opens the help page at the "why the charge" anchor.
                mWhyTheChargeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent helpIntent = HelpView.CreateHelpIntent(getApplicationContext(), getString(R.string.help_url), getString(R.string.anchor_why_the_charge));
                        startActivity(helpIntent);
                    }
                });
                break;

            // Set by onActivityResult after a successful purchase. Upsell pieces are hidden and
            // the full phone details are shown.
            case OFFER_TYPE_NAME_FOUND_PURCHASE_COMPLETE:
                //Show the full details, don't show the upsell view.
                mNoNameFoundView.setVisibility(View.GONE);
                mOfferBox.setVisibility(View.GONE);
                mPhoneContainer.setVisibility(View.VISIBLE);
                mCallButton.setVisibility(View.GONE);
                mWhyTheChargeText.setVisibility(View.GONE);
                mOfferText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the custom subscription dialog with a monthly-signup button and a one-time button.
     * Both start PaymentWindow for the raw primary number with a different purchase type and
     * request code, then dismiss the dialog. The result comes back through onActivityResult.
     */
    protected void presentBuyOrSubscribeDialog() {
        final Dialog dialog = new Dialog(PersonListingDetails.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_signup);

        LibPreferenceUtil prefs = LibPreferenceUtil.getInstance(getApplicationContext());

        TextView title = (TextView) dialog.findViewById(R.id.subscription_signup_title);
        title.setText(prefs.getUpsellString("subscription_upsell_title", getString(R.string.look_up_numbers_often)));
        TextView message = (TextView) dialog.findViewById(R.id.subscription_signup_message);
        message.setText(prefs.getUpsellString("subscription_upsell_description", getString(R.string.subscription_upsell_message)));

        Button signup = (Button) dialog.findViewById(R.id.subscription_signup_signup);
        signup.setText(prefs.getUpsellString("subscription_upsell_yes", getString(R.string.get_started)));
        signup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GalvanorUtil.getAnalytics().trackEvent("premium", "upsell.monthly");
                Phone primaryPhone = ((Listing) mListing).getPrimaryPhone();
                Intent paymentIntent = PaymentWindow.getPaymentWindowIntent(PersonListingDetails.this, primaryPhone.number, PaymentWindow.PurchaseType.MonthlySubscription);
                startActivityForResult(paymentIntent, REQUEST_TYPE_MONTHLY_SUBSCRIPTION);
                dialog.dismiss();
            }
        });
        Button onTime = (Button) dialog.findViewById(R.id.subscription_signup_cancel);
        onTime.setText(prefs.getUpsellString("subscription_upsell_no", getString(R.string.no_thanks_one_time_search_fine)));
        onTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GalvanorUtil.getAnalytics().trackEvent("premium", "upsell.onetime");
                Phone primaryPhone = ((Listing) mListing).getPrimaryPhone();
                Intent paymentIntent = PaymentWindow.getPaymentWindowIntent(PersonListingDetails.this, primaryPhone.number, PaymentWindow.PurchaseType.OneTime);
                startActivityForResult(paymentIntent, REQUEST_TYPE_SINGLE_PURCHASE);
                dialog.dismiss();
            }
        });

        // Current window attributes are copied so only the width changes to fill the parent. The
        // copy is applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    private void trackUpsellNoMatchEvent() {
        GalvanorUtil.getAnalytics().trackEvent("premium", "upsell.nomatch");
    }

    private void trackUpsellMatchEvent() {
        GalvanorUtil.getAnalytics().trackEvent("premium", "upsell.match");
    }

    /**
     * Runs the premium reverse-phone lookup for the primary number, with the premium search config
     * and the count argument 1. On a premium match it caches the result per number and opens the
     * purchase dialog. With no match, or on failure, it marks the listing premium, records the
     * "noPremiumData" provider and switches to the no-name offer. Nothing is requested when the
     * number is empty.
     */
    private void checkNumberDataAvailabilityPurchase() {
        final Phone phone = ((Listing) mListing).getPrimaryPhone();
        if (!TextUtils.isEmpty(phone.number)) {
            PeopleSearch peopleSearch = new PeopleSearch(AppConfigUtil.getPremiumSearchConfig(getApplicationContext()));
            peopleSearch.reversePhoneLookup(new SearchListener<SearchResult>() {

                @Override
                public void searchSucceeded(ArrayList<SearchResult> results) {

                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            cancelWaitDialog();
                            // A utility picks the premium listing out of the search results and
                            // returns null when there is none, which selects the no-match branch.
                            mPremiumListing = GalvanorUtil.getPremiumListingFromPremiumResults(results);
                            if (mPremiumListing != null) { // had premium listings
                                trackUpsellMatchEvent();
                                // Cached in library preferences per phone number. onActivityResult
                                // clears this entry once a purchase succeeds.
                                LibPreferenceUtil.getInstance(getApplicationContext()).setPremiumResultForNumber(phone.number, mPremiumListing);
                                presentBuyOrSubscribeDialog();
                            } else {
                                trackUpsellNoMatchEvent();
                                // If we had no premium listings, update the offer box
                                ((ListingBase) mListing).isPremium = true;
                                updateRecentResultStore();
                                updateOfferBox(OFFER_TYPE_NO_NAME_FOUND);
                            }
                        }
                    });
                }

                @Override
                public void searchRequiresRefinement(
                        ArrayList<Result> refinementSuggestions, int refinementType) {
                    // Treat this the same way as a NO match.
                    trackUpsellNoMatchEvent();
                }

                @Override
                public void searchFailed(int errorCode, Exception error) {
                    // Treat a failed search as a NO match.
                    trackUpsellNoMatchEvent();
                    WPLog.d("SearchResultDetailsBase", "Premium search failed.");
                    // runOnUiThread plays the same role as the handler posts elsewhere and moves
                    // view updates onto the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            cancelWaitDialog();
                            ((ListingBase) mListing).isPremium = true;
                            updateRecentResultStore();
                            updateOfferBox(OFFER_TYPE_NO_NAME_FOUND);
                        }
                    });

                }
            }, phone.number, 1);
        }
    }

    /**
     * Looks up the listing's first phone number again after the account screen returns, so a newly
     * claimed listing replaces the unclaimed one. It takes the first listing of the first result.
     * An empty result or a failure closes the screen through handleNoResults, and a refinement
     * response does nothing.
     */
    private void searchAgainForOriginalNumber() {
        // After returning from the account activity, search for the original number once more.
        showWaitDialog();
        SearchConfig config = AppConfigUtil.getSearchConfig(getApplicationContext());

        // A cache policy is set on this search config before the lookup is built.
        config.cachePolicy = 2;
        PeopleSearch search = new PeopleSearch(config);
        search.reversePhoneLookup(new SearchListener<SearchResult>() {

            @Override
            public void searchSucceeded(ArrayList<SearchResult> results) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        cancelWaitDialog();

                        Listing listingData = null;

                        // only grab the first one in our list, since we only pass 1 phone number
                        if (results.size() > 0) {
                            SearchResult result = results.get(0);
                            if ((result.listings != null) && (result.listings.length > 0)) {
                                listingData = results.get(0).listings[0];
                            }
                        }

                        if (listingData != null) {
                            receivedNewListing(listingData, true);
                        } else {
                            handleNoResults();
                        }
                    }
                });
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions,
                                                 int refinementType) {
            }

            @Override
            public void searchFailed(int errorCode, Exception error) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        cancelWaitDialog();
                        handleNoResults();
                    }
                });
            }
        }, mListing.phones[0].number, 1);

    }

    /**
     * Account-claim results trigger a fresh lookup only for reverse-phone screens. For other
     * result types they fall into the last branch, which just clears the offer. A purchase is
     * applied only when the result code is 0 and data came back; other purchase outcomes leave the
     * screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TYPE_ACCOUNT_CLAIM && mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) {
            searchAgainForOriginalNumber();
        } else if ((requestCode == REQUEST_TYPE_SINGLE_PURCHASE) ||
                (requestCode == REQUEST_TYPE_MONTHLY_SUBSCRIPTION)) {
            if ((resultCode == 0) && (data != null)) {
                Phone primaryPhone = ((Listing) mListing).getPrimaryPhone();
                // The cached premium result for this number is cleared because its data is now
                // applied to the listing below.
                LibPreferenceUtil.getInstance(getApplicationContext()).clearPremiumResult(primaryPhone.number);

                // The uid is read before receivedNewListing replaces mListing, so the
                // recent-results entry of the replaced listing can be updated in place.
                String oldListingUID = null;
                if (mListing != null) {
                    oldListingUID = ((Listing) mListing).uid;
                }
                // update the listing with the premium data
                receivedNewListing(mPremiumListing, false);
                // flag the listing as premium
                ((ListingBase) mListing).isPremium = true;
                // Replaces the stored entry found under the old uid with the premium listing, now
                // flagged as premium.
                RecentResultsStore.getInstance(getApplicationContext()).updateResultStore(mListing, oldListingUID);
                updateOfferBox(OFFER_TYPE_NAME_FOUND_PURCHASE_COMPLETE);

            }
        } else {
            updateOfferBox(OFFER_TYPE_NONE);
        }
    }

    // Mark the listing as having no premium data and update it in the recent results.
    private void updateRecentResultStore() {

        Listing reversePhoneListing = (Listing) mListing;
        reversePhoneListing.provider = "noPremiumData";

        RecentResultsStore.getInstance(getApplicationContext()).updateResultStore(reversePhoneListing, reversePhoneListing.uid);

    }

    /**
     * Fills the header, job line, phone type, age, phone row, address and household section from
     * the listing. The name falls back from display name to business name to the formatted phone
     * number, and in that last case the reverse-phone icon is used. Names go through
     * Html.fromHtml, so markup in them is rendered, not shown as text.
     */
    private void updateScreen(Listing listingData) {

        String phoneNumber = getPrimaryPhoneNumber(listingData, true);
        Phone primaryPhone = listingData.getPrimaryPhone();

        if (mPersonName != null) {
            mPersonName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(listingData.displayName)) {
                mPersonName.setText(Html.fromHtml(listingData.displayName));
            } else if (!TextUtils.isEmpty(listingData.businessName)) {
                mPersonName.setText(Html.fromHtml(listingData.businessName));
            } else {
                //show formatted number and update icon
                mPersonName.setText(phoneNumber);
                mSearchTypeImage.setImageResource(R.drawable.ic_details_rev_phone);
            }

            // if this person result has geodata then enable the nearby button and nearby people button
            if ((listingData.geoData != null) && listingHasName(listingData)) {
                mDetailsNearByLayout.setVisibility(View.VISIBLE);
                // nearby businesses are not shown for Canadian listings
                if (listingData.address == null || !listingData.address.country.equalsIgnoreCase("CA")) {
                    enableNearbyBusiness(listingData.geoData.latitude, listingData.geoData.longitude);
                }
                enableNearbyPeople(listingData.geoData.latitude, listingData.geoData.longitude);
            } else {
                mDetailsNearByLayout.setVisibility(View.GONE);
            }
        }

         Person primaryPerson = listingData.getPrimaryPerson();

        // Builds the job line. With both values it reads as job title, the localized "at" word,
        // then the business, for example "Engineer at Harbor Bakery". With only one of them it
        // shows that value alone, and with neither the line is hidden.
        if ((TextUtils.isEmpty(listingData.businessName)) &&
                (primaryPerson == null || TextUtils.isEmpty(primaryPerson.jobTitle))) {
            mJobTitle.setVisibility(View.GONE);
        } else {
            StringBuffer titleString = new StringBuffer();
            if ((primaryPerson != null && !TextUtils.isEmpty(primaryPerson.jobTitle))) {
                titleString.append(primaryPerson.jobTitle);
                if (!TextUtils.isEmpty(listingData.businessName)) {
                    titleString.append(" " + getResources().getString(R.string.job_at) + " ");
                    titleString.append(listingData.businessName);
                }
            } else if (!TextUtils.isEmpty(listingData.businessName)) {
                titleString.append(listingData.businessName);
            }

            mJobTitle.setText(titleString.toString());
        }

        // The carrier line is shown only for reverse-phone results whose primary phone has a
        // carrier. Types other than mobile and VOIP are labelled as land lines.
        if ((mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) && (primaryPhone != null) && (primaryPhone.carrier != null)) {
            if (primaryPhone.phoneType == Phone.PHONE_TYPE_MOBILE) {
                mPhoneType.setText(primaryPhone.carrier + " " + getResources().getString(R.string.mobile_phone_line));
            } else if (primaryPhone.phoneType == Phone.PHONE_TYPE_VOIP) {
                mPhoneType.setText(primaryPhone.carrier + " " + getResources().getString(R.string.voip_line));
            } else {
                mPhoneType.setText(primaryPhone.carrier + " " + getResources().getString(R.string.land_line));
            }
            mPhoneType.setVisibility(View.VISIBLE);
        } else {
            mPhoneType.setVisibility(View.GONE);
        }

        // The age range is prefixed with the localized "age" label and hidden when the listing has
        // no primary person or range.
        if (primaryPerson != null && !TextUtils.isEmpty(primaryPerson.ageRange)) {
            mAgeRange.setText(getResources().getString(R.string.age) + " " + primaryPerson.ageRange);
            mAgeRange.setVisibility(View.VISIBLE);
        } else {
            mAgeRange.setVisibility(View.GONE);
        }

        // appending the phone number as a text.
        if (listingData.phones != null && listingData.phones.length > 0) {
            GalvanorUtil.getAnalytics().trackEvent("details", "call.shown", getGaScreenName());
            mPhoneContainer.setVisibility(View.VISIBLE);
            mCallButton.setVisibility(View.GONE);
            mPhoneText.setText(phoneNumber);
            // The tel: URI is built from the display-formatted number, the same string shown in
            // the row.
            final String phoneUri = "tel:" + phoneNumber;
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalvanorUtil.getAnalytics().trackEvent("details", "call", getGaScreenName());

                    // Usage is tagged separately for business and personal calls before the call
                    // is placed.
                    if (listingData.isBusinessLisitng()) {
                        UsageMonitor.registerUsage(getApplicationContext(), "bs_ca");
                    } else {
                        UsageMonitor.registerUsage(getApplicationContext(), "ps_ca");

                    }

                    Uri uri = Uri.parse(phoneUri);

                    // ACTION_CALL starts the call directly instead of opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(uri);
                    startActivity(intent);
                }
            };

            // Click on phone number icon or button leads to calling this person.
            mPhoneContainer.setOnClickListener(clickListener);
            mCallButton.setOnClickListener(clickListener);
            // A long press on the phone row copies the formatted number under the share-phone
            // label.
            addLongClickCopyListener(mPhoneContainer, getString(R.string.share_phone), phoneNumber);
        } else {
            mPhoneText.setText(R.string.no_phone_listed);
            mPhoneIcon.setVisibility(View.GONE);
            mCallButton.setVisibility(View.GONE);
        }

        if (listingData.address != null) {
            mAddress.setText(listingData.address.getDisplayableAddress());
            mAddress.setVisibility(View.VISIBLE);
        } else {
            mAddress.setVisibility(View.GONE);
        }

        View header = findViewById(R.id.details_person_header);
        // A long press on the header copies the name and the address text joined by a newline. It
        // is read from the views after they have been filled above.
        addLongClickCopyListener(header, getString(R.string.share_address), mPersonName.getText() + "\n" + mAddress.getText());

        // The whole household is shown as a single item built from the listing's combined member
        // string, with its divider hidden. The header names the primary person's first name and is
        // hidden when that name is not known.
        ArrayList<Person> householdMembers = listingData.getHouseholdMembers();
        if (householdMembers != null) {
            if ((primaryPerson != null) && (primaryPerson.firstName != null)) {
                mHouseholdHeader.setVisibility(View.VISIBLE);
                mHouseholdHeader.setText(String.format(getResources().getString(R.string.people_person_may_know), primaryPerson.firstName));
            } else {
                mHouseholdHeader.setVisibility(View.GONE);
            }
            // Generate the household member views.
            mHouseholdLayout.setVisibility(View.VISIBLE);
            // Old items are cleared first, so refreshing the screen for a new listing does not
            // stack rows.
            mHouseholdLayout.removeAllViews();
            View member = getLayoutInflater().inflate(R.layout.household_member_item, null, false);
            member.findViewById(R.id.household_divider).setVisibility(View.GONE);
            TextView label = (TextView) member.findViewById(R.id.household_member);
            label.setText(listingData.getHouseholdMemberString());
            mHouseholdLayout.addView(member);
        } else {
            mHouseholdHeader.setVisibility(View.GONE);
            mHouseholdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spam meter for the listing's primary number. The raw score is divided by 10: 73
     * gives 7 and meter image spam_score_7, while 5 gives 0 and shows only the unwanted-call
     * header. With no reputation or no phone, all spam views are hidden. The report button is
     * wired and the spam frame is shown in every case.
     */
    public void updateSpamScore(Reputation spamScoreResult) {
        String phoneNums = getPrimaryPhoneNumber((ListingBase) mListing, true);
        int spam_score = 0;
        if (spamScoreResult != null && phoneNums != null) {
            spam_score = calcaulteSpamScore(spamScoreResult.spam_score);
            if (spam_score > 0) {
                int meterImageAsset = getSpamMeterAsset(spam_score);
                mSpamMeter.setImageResource(meterImageAsset);
                mSpamMeter.setVisibility(View.VISIBLE);
                mSpamResult.setVisibility(View.VISIBLE);
                mSpamHeader.setVisibility(View.VISIBLE);
                // The header text from the layout is used as a template: its %s is replaced by the
                // formatted primary number.
                mSpamHeader.setText(mSpamHeader.getText().toString().replace("%s", getPrimaryPhoneNumber((ListingBase) mListing, true)));
                int raw_searches = spamScoreResult.raw_searches;
                // The %1$d and %2$d tokens in the result text are replaced one after another with
                // the search count and the spam-comment count.
                mSpamResult.setText(mSpamResult.getText().toString().replace("%1$d", String.valueOf(raw_searches)));
                int is_spam_comment_count = spamScoreResult.is_spam_comment_count;
                mSpamResult.setText(mSpamResult.getText().toString().replace("%2$d", String.valueOf(is_spam_comment_count)));
            } else {
                mSpamHeader.setText(getResources().getString(R.string.spam_score_unwanted_call).toString().replace("%s", getPrimaryPhoneNumber((ListingBase) mListing, true)));
                mSpamHeader.setVisibility(View.VISIBLE);
                mSpamMeter.setVisibility(View.GONE);
                mSpamResult.setVisibility(View.GONE);
            }
        } else {
            mSpamMeter.setVisibility(View.GONE);
            mSpamResult.setVisibility(View.GONE);
            mSpamHeader.setVisibility(View.GONE);
        }

        final PersonListingDetails details = this;
        mSpamReportButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GalvanorUtil.getAnalytics().trackEvent("details", "report_listing", getGaScreenName());
                mSpamReportButton.setEnabled(false);
                // The report dialog is built for the current listing. Its inner class hides the
                // spam frame and reloads comments after a successful submit.
                UserFeedbackDialog dlg = new UserFeedbackDialog(details, mListing);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        GalvanorUtil.getAnalytics().trackScreenView("report.phone");
                    }
                });
                dlg.show();
                mSpamReportButton.setEnabled(true);
            }
        });
        mSpamLayout.setVisibility(View.VISIBLE);
        GalvanorUtil.getAnalytics().trackEvent("details", "report_listing.shown", getGaScreenName());
    }


    /**
     * A non-empty reputation resets paging to page 1 with the server's total and replaces any
     * shown comments. A null or empty one sets both counters to 0 and hides the comments section.
     */
    public void updateComments(Reputation comments) {
        if (comments != null && comments.comments != null && comments.comments.length > 0) {
            setTotalCommentCount(comments.comment_count);
            setCommentPageNumber(1);
            showNextBatchOfComments(comments.comments, true);
        } else {
            setTotalCommentCount(0);
            setCommentPageNumber(0);
            mCommentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Renders one page of comments. emptyView = true replaces the list, which is how the first
     * page is shown, and false appends, which is how "load more" pages are added. An empty batch
     * while comments are already shown keeps the section and hides the footer. A comment is
     * skipped unless it has content, a FullName entry and a timestamp.
     */
    public void showNextBatchOfComments(ReputationComment[] commentsList, boolean emptyView) {
        if ((commentsList == null || commentsList.length == 0) && (mCommentsList.getChildCount() > 0)) {
            mCommentsLayout.setVisibility(View.VISIBLE);
            setCommentsFooter(COMMENTS_FOOTER_GONE);
        } else if (emptyView) {
            mCommentsList.removeAllViews();
        }

        // Only set the overall Comments layout to visible if we successfully showed some comments.
        if ((commentsList != null) && (commentsList.length > 0)) {
            for (int i = 0; i < commentsList.length; i++) {
                ReputationComment comment = commentsList[i];
                if ((comment.content != null) && (comment.userinfomation.get("FullName") != null) &&
                        (comment.timestamp != null)) {
                    View commentView = getLayoutInflater().inflate(R.layout.people_comment_item, null, false);

                    TextView mCommentView = (TextView) commentView.findViewById(R.id.people_comment);
                    TextView mNameView = (TextView) commentView.findViewById(R.id.people_comment_name);
                    TextView mTimeView = (TextView) commentView.findViewById(R.id.people_comment_time);

                    // Text is capped at 200 characters and names at 20. A 250-character comment
                    // becomes its first 197 characters plus "...".
                    mCommentView.setText(ellipsizeString(comment.content.toString(), 200));
                    mNameView.setText(ellipsizeString(comment.userinfomation.get("FullName").toString(), 20));

                    try {
                        // The timestamp is a string of seconds, multiplied by 1000 for Date. If it
                        // does not parse, the time view stays blank but the comment is still
                        // added.
                        Date reportTime = new Date((Long.valueOf(comment.timestamp)) * 1000);
                        mTimeView.setText(DateFormat.getInstance().format(reportTime));
                    } catch (Exception ex) {
                        WPLog.e("PersonListingDetails", "Problem parsing comment report time: ", ex);
                    }

                    mCommentsList.addView(commentView);
                }
            }
            // The section, header and footer are shown only when at least one comment passed the
            // field checks. Otherwise the whole comments frame is hidden.
            if (mCommentsList.getChildCount() > 0) {
                mCommentsHeader.setVisibility(View.VISIBLE);
                mCommentsList.setVisibility(View.VISIBLE);

                // The load-more button is rewired on every rendered batch. It is offered only
                // while isLastPageofComment says more pages remain.
                if (!isLastPageofComment()) {
                    setCommentsFooter(COMMENTS_FOOTER_NOT_LOADING);
                    mCommentsLoadButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GalvanorUtil.getAnalytics().trackEvent("details", "load_more_comments", getGaScreenName());
                            // The loading state disables the button, so a second tap cannot start
                            // a duplicate request while one is running.
                            setCommentsFooter(COMMENTS_FOOTER_LOADING);
                            PeopleSearch search = new PeopleSearch(AppConfigUtil.getSearchConfig(getApplicationContext()));
                            search.getComment(new SearchListener<PhoneMetadata>() {

                                @Override
                                public void searchSucceeded(ArrayList<PhoneMetadata> results) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (results.size() > 0 && results.get(0) != null) {
                                                PhoneMetadata thriftData = results.get(0);
                                                Reputation comments = new Reputation();
                                                comments = comments.convertReputation(thriftData);
                                                // The page counter advances only after a page
                                                // arrives, so a failed request retried later asks
                                                // for the same page again. A response without
                                                // comments just restores the load button.
                                                if (comments != null && comments.comments != null) {
                                                    setTotalCommentCount(comments.comment_count);
                                                    setCommentPageNumber(getCommentPageNumber() + 1);
                                                    showNextBatchOfComments(comments.comments, false);
                                                    return;
                                                }
                                            }
                                            setCommentsFooter(COMMENTS_FOOTER_NOT_LOADING);
                                        }
                                    });
                                }

                                @Override
                                public void searchRequiresRefinement(
                                        ArrayList<Result> refinementSuggestions, int refinementType) {
                                    WPLog.e("PersonListingDetails", "Error getting comments: " + refinementSuggestions.toString());

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both error paths show the refresh-failed dialog and
                                            // re-enable the button for another try.
                                            showServiceUnavailableDailog(R.string.user_feedback_refresh_failed_dailog_message);
                                            setCommentsFooter(COMMENTS_FOOTER_NOT_LOADING);
                                        }
                                    });
                                }

                                @Override
                                public void searchFailed(int errorCode, Exception error) {
                                    WPLog.e("PersonListingDetails", "Error getting comments", error);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showServiceUnavailableDailog(R.string.user_feedback_refresh_failed_dailog_message);
                                            setCommentsFooter(COMMENTS_FOOTER_NOT_LOADING);
                                        }
                                    });
                                }
                            }, mListing.phones[0].number, SetThriftCommentPageAndOptions(getCommentPageNumber() + 1));
                        }
                    });
                } else {
                    setCommentsFooter(COMMENTS_FOOTER_GONE);
                }
                mCommentsLayout.setVisibility(View.VISIBLE);
                // This event is sent each time a non-empty batch is shown, not only when the
                // button first appears.
                GalvanorUtil.getAnalytics().trackEvent("details", "load_more_comments.shown", getGaScreenName());
            } else {
                mCommentsLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Feedback dialog for reporting this listing. After a successful submit it hides the spam
     * frame and reloads page 1 of comments for the first phone, storing them in recent results and
     * replacing the shown list. Fetch errors are only logged.
     */
    public class UserFeedbackDialog extends FeedbackDialog {
        public UserFeedbackDialog(Context context, ListingBase listing) {
            super(context, listing);
        }

        @Override
        public void setOnSuccessSubmitListener() {
            mSpamLayout.setVisibility(View.GONE);
            PeopleSearch search = new PeopleSearch(AppConfigUtil.getSearchConfig(getApplicationContext()));
            search.getComment(new SearchListener<PhoneMetadata>() {

                @Override
                public void searchSucceeded(ArrayList<PhoneMetadata> resultPhoneMetaData) {
                    final ArrayList<PhoneMetadata> results = resultPhoneMetaData;
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (results.size() > 0 && results.get(0) != null) {
                                PhoneMetadata thriftData = results.get(0);
                                Reputation comments = new Reputation();
                                comments = comments.convertReputation(thriftData);
                                if (comments != null) {
                                    setTotalCommentCount(comments.comment_count);
                                    // Paging restarts at page 1 with the new total before the list
                                    // is replaced, so "load more" continues from the refreshed
                                    // data.
                                    setCommentPageNumber(1);
                                    updateCommentsIntoRecentResultStore(comments);
                                    showNextBatchOfComments(comments.comments, true);
                                }
                            }
                        }
                    });
                }

                @Override
                public void searchRequiresRefinement(
                        ArrayList<Result> refinementSuggestions, int refinementType) {
                    WPLog.e("PersonListingDetails", "Error getting comments: " + refinementSuggestions.toString());
                }

                @Override
                public void searchFailed(int errorCode, Exception error) {
                    WPLog.e("PersonListingDetails", "Error getting comments", error);
                }
            }, PersonListingDetails.this.mListing.phones[0].number, SetThriftCommentPageAndOptions(1));
        }
    }

    /**
     * Opens the search input screen in a mode chosen by the result type: reverse phone, reverse
     * address, or the default for people results. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * search activity forward and closes the activities above it, including this one.
     */
    @Override
    public void headerSearchClicked() {
        super.headerSearchClicked();
        Intent searchIntent;
        if (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) {
            searchIntent = GalvanorSearchActivity.getSearchInputIntent(this, 2, null, null);
        } else if (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_ADDRESS) {
            searchIntent = GalvanorSearchActivity.getSearchInputIntent(this, 3, null, null);
        } else {
            searchIntent = GalvanorSearchActivity.getSearchInputIntent(this, 0, null, null);
        }
        if (searchIntent != null) {
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // reuse an existing search activity, clearing the activities above it
            startActivity(searchIntent);
        }
    }


    /**
     * Returns the ad site id for the current result type, or null for any type not listed.
     */
    @Override
    protected String getSingleResultAdSiteId() {
        return (mResultType == DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH) ? "39879" :
                (mResultType == DetailsListingType.LISTING_TYPE_NEARBY_PEOPLE) ? "48540"
                        : (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) ? "39882" :
                        (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_ADDRESS) ? "44536" : null;
    }


    /**
     * Uses the same type-to-id mapping as getSingleResultAdSiteId.
     */
    @Override
    protected String getSingleResultMapAdSiteId() {
        return (mResultType == DetailsListingType.LISTING_TYPE_PEOPLE_SEARCH) ? "39879" :
                (mResultType == DetailsListingType.LISTING_TYPE_NEARBY_PEOPLE) ? "48540" :
                (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_PHONE) ? "39882" :
                (mResultType == DetailsListingType.LISTING_TYPE_REVERSE_ADDRESS) ? "44536" : null;
    }

    /**
     * Simple alert with one OK button that only dismisses it. It is used when loading more
     * comments fails.
     */
    private void showServiceUnavailableDailog(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgId);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private int getCommentPageNumber() {
        return mLastCommentPage;
    }

    private void setCommentPageNumber(int pageNo) {
        mLastCommentPage = pageNo;
    }

    /**
     * The page size comes from a string resource parsed as an integer, so it must hold digits.
     * With a page size of 10 and 17 comments, page 1 gives 10 < 17, so more remain, and page 2
     * gives 20 >= 17, the last page. A total of 0 always counts as the last page.
     */
    private boolean isLastPageofComment() {
        boolean isLastPage = false;
        int defaultCommentPageSize = Integer.valueOf(getResources().getString(R.string.comment_default_page_size));
        if (mLastCommentPage * defaultCommentPageSize >= mTotalCommentCount) {
            isLastPage = true;
        }
        return isLastPage;
    }

    /**
     * For pages above 0 it sends the page number and the page size from resources. For 0 or below
     * it sends a comment limit of one page size. Every call in this class passes 1 or more.
     */
    private Hashtable<String, String> SetThriftCommentPageAndOptions(int cm_page) {
        Hashtable<String, String> options = new Hashtable<String, String>();

        if (cm_page > 0) {
            options.put("cm_page", String.valueOf(cm_page));
            options.put("cm_page_size", getResources().getString(R.string.comment_default_page_size));
        } else {
            options.put("comment_limit", getResources().getString(R.string.comment_default_page_size));
        }

        return options;
    }

    private void setTotalCommentCount(int CommentCount) {
        mTotalCommentCount = CommentCount;
    }

    /**
     * Maps scores 1 to 10 to the matching meter image. Any other value falls to spam_score_0, for
     * example 11, which a raw score of 110 yields after the divide by 10.
     */
    private int getSpamMeterAsset(int spamScore) {
        int spamMeterImageAsset;
        switch (spamScore) {
            case 1:
                spamMeterImageAsset = R.drawable.spam_score_1;
                break;
            case 2:
                spamMeterImageAsset = R.drawable.spam_score_2;
                break;
            case 3:
                spamMeterImageAsset = R.drawable.spam_score_3;
                break;
            case 4:
                spamMeterImageAsset = R.drawable.spam_score_4;
                break;
            case 5:
                spamMeterImageAsset = R.drawable.spam_score_5;
                break;
            case 6:
                spamMeterImageAsset = R.drawable.spam_score_6;
                break;
            case 7:
                spamMeterImageAsset = R.drawable.spam_score_7;
                break;
            case 8:
                spamMeterImageAsset = R.drawable.spam_score_8;
                break;
            case 9:
                spamMeterImageAsset = R.drawable.spam_score_9;
                break;
            case 10:
                spamMeterImageAsset = R.drawable.spam_score_10;
                break;
            default:
                spamMeterImageAsset = R.drawable.spam_score_0;
        }
        return spamMeterImageAsset;
    }

    /**
     * Finds the primary phone by scanning from index 1 for a rank containing "primary" and keeping
     * the last match. For phones [A, B primary, C primary] it picks C. When no such phone is
     * found, index 0 is used. pretty selects the display-formatted number over the raw one. It
     * returns null for a null listing or one without phones.
     */
    private String getPrimaryPhoneNumber(ListingBase listing, boolean pretty) {
        if (listing != null) {
            int primaryPhoneNumberIndex = -1;
            for (int i = 1; listing.phones != null && i < listing.phones.length; i++) {
                if (listing.phones[i].rank != null &&
                        listing.phones[i].rank.contains("primary")) {
                    primaryPhoneNumberIndex = i;
                }
            }
            if (primaryPhoneNumberIndex == -1 && listing.phones != null && listing.phones.length > 0) {
                primaryPhoneNumberIndex = 0;
            }
            if (primaryPhoneNumberIndex != -1) {
                String phoneNumber = pretty ? listing.phones[primaryPhoneNumberIndex].formatPhoneNumberForDisplay() :
                        listing.phones[primaryPhoneNumberIndex].number;
                return phoneNumber;
            }
        }
        return null;
    }

    private void updateCommentsIntoRecentResultStore(Reputation comments) {
        if (comments != null) {
            // The reputation is attached to the first phone, the same one whose cached reputation
            // receivedNewListing reads on the next open. The listing is then saved under its
            // unchanged uid.
            mListing.phones[0].reputation = comments;

            Listing reversePhoneListing = (Listing) mListing;
            RecentResultsStore.getInstance(getApplicationContext()).updateResultStore(reversePhoneListing, reversePhoneListing.uid);
        }
    }

    /**
     * Integer division already truncates, so Math.floor leaves the quotient unchanged. 57 gives 5,
     * 9 gives 0 and 100 gives 10.
     */
    private int calcaulteSpamScore(int spam_score) {
        int score = 0;
        try {
            score = (int) Math.floor(spam_score / 10);
        } catch (Exception ex) {
        }
        return score;
    }

    /**
     * Updates the comments footer's text, button state and spinner for the given state. An unknown
     * state leaves the footer unchanged.
     */
    private void setCommentsFooter(int FooterState) {
        switch (FooterState) {
            case COMMENTS_FOOTER_LOADING:
                mCommentsFooter.setText(getResources().getString(R.string.loading_more_comments));
                mCommentsLoadButton.setEnabled(false);
                mCommentsProgress.setVisibility(View.VISIBLE);
                mCommentsFooterLayout.setVisibility(View.VISIBLE);
                break;
            case COMMENTS_FOOTER_NOT_LOADING:
                mCommentsFooter.setText(getResources().getString(R.string.load_more_comments));
                mCommentsLoadButton.setEnabled(true);
                mCommentsProgress.setVisibility(View.INVISIBLE);
                mCommentsFooterLayout.setVisibility(View.VISIBLE);
                break;
            case COMMENTS_FOOTER_GONE:
                mCommentsFooterLayout.setVisibility(View.GONE);
                break;
            default:
        }
    }

    /**
     * Returns the text unchanged when it fits, otherwise its first maxChar - 3 characters plus
     * "...", so the result is exactly maxChar long. It returns null for null text or a
     * non-positive limit. Callers here pass 200 and 20; a limit of 1 or 2 would give substring a
     * negative end.
     */
    private String ellipsizeString(String context, int maxChar) {
        String textEllipse;
        if (context != null && maxChar > 0) {
            textEllipse = context;
            if (context.length() > maxChar) {
                textEllipse = textEllipse.substring(0, maxChar - 3) + "...";
            }
        } else {
            textEllipse = null;
        }
        return textEllipse;
    }

    /**
     * Base analytics screen name. onResume adds "_claimed" for claimed listings, and the click and
     * report events reuse it.
     */
    @Override
    public String getGaScreenName() {
        return "people.details";
    }
}
