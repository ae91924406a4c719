/*
 * Shows the full details of one business listing and keeps them current. The intent carries the
 * listing and its screen type. onCreate shows a passed listing at once and, unless that listing is
 * premium or absent, fetches fuller details whose result goes through the same receivedNewListing
 * path on the main thread. That path inflates and binds the views only on its first run. It then
 * refreshes the header, action buttons, info box and reviews. Reviews and then comments share one
 * layout and one list of expand flags, and are added five at a time each time the footer is
 * tapped.
 */
package com.galvanor.search.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.connection.WPRequest;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.util.ShareContentMessageUtil;
import com.galvanor.search.widget.WPImageButton;
import com.galvanor.search.widget.WPRatingView;
import com.galvanor.service.BusinessSearch;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Result;
import com.galvanor.service.ui.ReportListingView;
import com.galvanor.util.CommonUtils;
import com.galvanor.util.FormattingUtil;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each listing given to receivedNewListing replaces mListing, and updateScreen then shows or hides
 * every section to match that listing.
 */
public class BusinessListingDetails extends SearchResultDetailsBase {
  /**
   * The most reviews, or comments, that one call to showNextBatchOfComments adds, so each footer
   * tap grows the list by at most five rows.
   */
  private static final int NUM_REVIEW_RESULTS_PER_PAGE = 5;
  private TextView mBusinessName;
  private TextView mTagline;
  private TextView mHoursToday;
  private TextView mHoursTodayLabel;
  private WPRatingView mRating;
  private TextView mRatingText;
  private TextView mPhoneText;
  private ImageView mPhoneIcon;
  private LinearLayout mPhoneContainer;
  private TextView mAddress;
  private TextView mAddressCityState;
  private TextView mNeighborhoodText;
  /**
   * Keeps loadDataIntoMap to a single run, although receivedNewListing can run twice: once for the
   * intent's listing and once for the fetched details.
   */
  boolean mMapInitialized = false;
  private TextView mStoreDetailsHeader;
  private LinearLayout mStoreDetailsBox;
  /**
   * Set by showNextBatchOfComments after each batch. When true, the footer loads more reviews.
   * mMoreComments makes it load comments instead.
   */
  private boolean mMoreReviews;
  private boolean mMoreComments;
  private TextView mStoreHoursTitle;
  private TextView mStoreHours;
  private TextView mPaymentTypesTitle;
  private TextView mPaymentTypes;
  private TextView mReviewsHeader;
  private LinearLayout mReviewsLayout;
  private View mReviewsSeparator;
  private TextView mShowMoreReviews;
  /**
   * Count of review rows already added. It is also the offset at which comment rows and their
   * expand flags are placed, so comments always follow the reviews.
   */
  private int mNumReviewsShown;
  private int mNumCommentsShown;
  private DetailsListingType mResultType;
  private ReportListingView mReportListing;
  /**
   * One flag per review or comment row, in row order. True means the row shows the shortened text
   * with "read more", and false means it shows the full text.
   */
  private ArrayList<Boolean> mReviewReadMore;
  /**
   * Expand state for the owner description. True means the shortened text is showing.
   */
  private Boolean mReadMoreBoolean;
  private ImageView mStorePhoto;
  /**
   * The untruncated editorial or description text that the owner section toggles between short and
   * full form.
   */
  private String mFullDescription;
  private TextView mFromOwnerTitle;
  private TextView mFromOwner;
  private TextView mAttribution;

  /**
   * Same as the full overload, with fromRecentResults false and no custom ad parameters.
   */
  public static Intent CreateBusinessListingDetailsIntent(final Context context,
                                                          DetailsListingType resultType,
                                                          final BusinessListing listing) {
    return CreateBusinessListingDetailsIntent(context, resultType, listing, false);
  }

  /**
   * Same as the full overload, with no custom ad parameters.
   */
  public static Intent CreateBusinessListingDetailsIntent(final Context context,
                                                          DetailsListingType resultType,
                                                          final BusinessListing listing,
                                                          boolean fromRecentResults) {
    return CreateBusinessListingDetailsIntent(context, resultType, listing, fromRecentResults, null);
  }

  public static Intent CreateBusinessListingDetailsIntent(
          final Context context, DetailsListingType resultType, final BusinessListing listing,
          boolean fromRecentResults, HashMap<String, Object> customAdParams) {
    // The extra keys here must match the ones onCreate reads. The result type is stored as its
    // ordinal and turned back into the enum through DetailsListingType.valueOf.
    Intent newIntent = new Intent(context, BusinessListingDetails.class);
    newIntent.putExtra("com.galvanor.search.LISTING_DETAILS_TITLE", resultType.ordinal());
    newIntent.putExtra("com.galvanor.ui.intent.LISTING", listing);
    newIntent.putExtra("com.galvanor.search.LISTING_FROM_RECENT_RESULT", fromRecentResults);
    newIntent.putExtra("com.galvanor.search.CUSTOM_AD_PARAMS", customAdParams);
    return newIntent;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each time the screen comes to the front, a screen view is recorded under getGaScreenName.
    GalvanorUtil.getAnalytics().trackScreenView(getGaScreenName());
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // mResultType is set before super.onCreate, so that overridden methods such as
    // getSingleResultAdSiteId already see the right type if the base class calls them during its
    // own onCreate. With no extra, the type falls back to business search.
    mResultType = DetailsListingType
            .valueOf(getIntent().getIntExtra(
                    "com.galvanor.search.LISTING_DETAILS_TITLE",
                    DetailsListingType.LISTING_TYPE_BUSINESS_SEARCH.ordinal()));

    super.onCreate(savedInstanceState);

    setTitle(getResources().getString(R.string.details));
    BusinessListing listing =
            (BusinessListing) getIntent().getParcelableExtra("com.galvanor.ui.intent.LISTING");
    // Both counters start at zero, so the first updateScreen begins the reviews section from the
    // top.
    mNumReviewsShown = 0;
    mNumCommentsShown = 0;
    // A passed listing is shown right away. A premium listing is taken as complete. Any other
    // listing is re-fetched by its uid, which is read from mListing because receivedNewListing has
    // just assigned it. With no listing at all, the details are fetched by mListingID.
    if (listing != null) {
      receivedNewListing(listing);
      if (!listing.isPremium) {
        makeDataRequest(mListing.uid);
      }
    } else {
      makeDataRequest(mListingID);
    }
  }

  /**
   * This must run on the main thread, which is why makeDataRequest posts to the handler. Only the
   * first call, when mListing is still null, inflates the layout, looks up the widgets and adds
   * the listing to the recent results. Later calls reuse those views. The report view, buttons and
   * screen are then refreshed for the new listing.
   */
  private void receivedNewListing(final BusinessListing listing) {
    if (mListing == null) {
      getLayoutInflater().inflate(R.layout.details_view_business, getContentScrollView());
      getWidgets();
      RecentResultsStore.getInstance(getApplicationContext()).addRecentResult(
              RecentResultsStore.RecentResultsType.Business, listing);
    }
    mListing = listing;
    mReportListing.setListing(listing, mSearchConfig);
    enableActionButtons(listing);
    updateScreen(listing);
    if (!mMapInitialized) {
      mMapInitialized = true;
      loadDataIntoMap();
    }
  }

  private void makeDataRequest(String listingId) {
    // A new BusinessSearch is built from the current app search config on every request.
    SearchConfig searchConfig = AppConfigUtil.getSearchConfig(getApplicationContext());
    BusinessSearch businessSearch = new BusinessSearch(searchConfig);
    businessSearch.getBusinessDetails(new SearchListener<BusinessListing>() {
      @Override
      public void searchSucceeded(final ArrayList<BusinessListing> results) {
        // The callback may arrive off the main thread, so the result is posted to the handler
        // before any view is touched. Only the first result is used.
        getHandler().post(new Runnable() {
          @Override
          public void run() {
            BusinessListing listing = results.get(0);
            receivedNewListing(listing);
          }
        });
      }

      @Override
      public void searchFailed(int code, Exception why) {
        // On failure an empty task is posted, so the screen keeps whatever listing it already
        // shows.
        getHandler().post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }

      @Override
      public void searchRequiresRefinement(ArrayList<Result> refinementResults, int code) {
        //do nothing
      }

    }, listingId, null, null);
  }

  /**
   * Called once, right after the layout is inflated. Every view field used by updateScreen and the
   * review methods is assigned here, including mDetailsNearByLayout, and several labels get the
   * light typeface.
   */
  private void getWidgets() {
    Typeface typeface = AppUtil.getLightTypeface(getApplicationContext());

    setupCommonToolbarButtons();

    mBusinessName = (TextView) findViewById(R.id.details_business_name);
    mTagline = (TextView) findViewById(R.id.details_tagline);
    mHoursToday = (TextView) findViewById(R.id.details_hours_today);
    mHoursTodayLabel = (TextView) findViewById(R.id.details_hours_today_label);
    mHoursTodayLabel.setTypeface(typeface);
    mRating = (WPRatingView) findViewById(R.id.details_rating);
    mRatingText = (TextView) findViewById(R.id.details_rating_text);
    mRatingText.setTypeface(typeface);
    mPhoneText = (TextView) findViewById(R.id.details_phone_text);
    mPhoneIcon = (ImageView) findViewById(R.id.details_call_icon);
    mPhoneContainer = (LinearLayout) findViewById(R.id.details_phone_container);
    mAddress = (TextView) findViewById(R.id.details_address_street);
    mAddress.setTypeface(typeface);
    mAddressCityState = (TextView) findViewById(R.id.details_address_city_state);
    mAddressCityState.setTypeface(typeface);
    mNeighborhoodText = (TextView) findViewById(R.id.details_neighborhood);

    mDetailsNearByLayout = (DetailsNearbyLayout) findViewById(R.id.details_business_nearby_layout);

    //details
    mStoreDetailsHeader = (TextView) findViewById(R.id.details_business_details_header);
    mStoreDetailsBox = (LinearLayout) findViewById(R.id.details_business_details_box);
    mFromOwnerTitle = (TextView) findViewById(R.id.details_from_owner_title);
    mFromOwner = (TextView) findViewById(R.id.details_from_owner);
    mFromOwner.setTypeface(typeface);
    mStoreHoursTitle = (TextView) findViewById(R.id.details_store_hours_title);
    mStoreHours = (TextView) findViewById(R.id.details_store_hours);
    mStoreHours.setTypeface(typeface);
    mPaymentTypesTitle = (TextView) findViewById(R.id.details_payment_types_title);
    mPaymentTypes = (TextView) findViewById(R.id.details_payment_types);
    mPaymentTypes.setTypeface(typeface);

    mReviewsHeader = (TextView) findViewById(R.id.details_reviews_header);
    mReviewsLayout = (LinearLayout) findViewById(R.id.details_tips_layout);
    mReviewsSeparator = findViewById(R.id.details_tips_divider);
    mShowMoreReviews = (TextView) findViewById(R.id.details_tips_footer);
    mStorePhoto = (ImageView) findViewById(R.id.details_photo);
    mAttribution = (TextView) findViewById(R.id.details_attribution);

    mReportListing = (ReportListingView) findViewById(R.id.report_listing);
  }

  private void enableActionButtons(BusinessListing listing) {
    // The text button gets the raw number of the first phone, which is not necessarily the number
    // shown on screen; updateScreen prefers a primary phone for display.
    if (listing.phones != null && listing.phones.length > 0) {
      enableTextButton(listing.phones[0].number, "na_tx");
    }

    enableAddToContactsButton();

    if (listing.address != null) {
      enableDirectionsButton(listing.address.getDisplayableAddress());
    }

    String subject = ShareContentMessageUtil.GenerateShareSubject(getResources(), listing);
    String content = ShareContentMessageUtil.GenerateShareContent(getResources(), listing);

    enableShareButton(subject, content);

    // The nearby and top-button layout is made visible only when at least one of location, website
    // or menu is present. This method never hides it.
    boolean shouldShowLayout = false;

    if (listing.geoData != null) {
      shouldShowLayout = true;
      enableNearbyBusiness(listing.geoData.latitude, listing.geoData.longitude);
      enableNearbyPeople(listing.geoData.latitude, listing.geoData.longitude);
    }

    if (listing.websiteURLs != null && listing.websiteURLs.length > 0) {
      shouldShowLayout = true;
      enableWebsiteButton(listing.websiteURLs[0].url);
    }

    if (listing.menus != null) {
      shouldShowLayout = true;
      enableMenuButton(listing);
    }

    if (shouldShowLayout) {
      mDetailsNearByLayout.setVisibility(View.VISIBLE);
    }
  }

  private void enableMenuButton(final BusinessListing listing) {
    GalvanorUtil.getAnalytics().trackEvent("details", "menu.shown", getGaScreenName());
    WPImageButton menuButton;
    // The button says "services" when the first menu has a type other than "menu", compared
    // without regard to case. A null type or "menu" gives the menu label.
    if (listing.menus[0].type != null && !listing.menus[0].type.equalsIgnoreCase("menu")) {
      menuButton = mDetailsNearByLayout.addTopButton(R.string.view_services, R.drawable.ic_services);
    } else {
      menuButton = mDetailsNearByLayout.addTopButton(R.string.view_menu, R.drawable.ic_menu);
    }
    // addTopButton can return null, in which case no click handler is attached.
    if (menuButton != null) {
      menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          GalvanorUtil.getAnalytics().trackEvent("details", "menu", getGaScreenName());
          UsageMonitor.registerUsage(getApplicationContext(), "bs_menu");
          // The menu screen gets the first menu and the display name of mListing as it stands at
          // click time, which may be a newer listing than the one captured here.
          Intent intent = MenuActivity
              .CreateMenuIntent(getApplicationContext(), listing.menus[0], mListing.displayName);
          startActivity(intent);
        }
      });
    }
  }

  /**
   * Public, unlike the menu button. It adds a top button that opens the given URL in whatever app
   * handles ACTION_VIEW, and logs both the showing and the click.
   */
  public void enableWebsiteButton(final String url) {
    GalvanorUtil.getAnalytics().trackEvent("details", "website.shown", getGaScreenName());
    WPImageButton websiteButton = mDetailsNearByLayout.addTopButton(R.string.visit_website, R.drawable.ic_website);
    if (websiteButton != null) {
      websiteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          GalvanorUtil.getAnalytics().trackEvent("details", "website", getGaScreenName());
          UsageMonitor.registerUsage(getApplicationContext(), "ww_rq");
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          startActivity(intent);
        }
      });
    }
  }

  /**
   * Fills every header and info section from the listing and sets each one visible or gone, so
   * calling it again with a newer listing fully replaces what an earlier call showed.
   */
  private void updateScreen(final BusinessListing listing) {
    mBusinessName.setText(Html.fromHtml(listing.displayName));

    if (!TextUtils.isEmpty(listing.tagline)) {
      mTagline.setText(Html.fromHtml(listing.tagline));
      mTagline.setVisibility(View.VISIBLE);
    } else {
      mTagline.setVisibility(View.GONE);
    }

    String hoursToday = listing.getHoursToday();
    if (hoursToday != null) {
      mHoursToday.setVisibility(View.VISIBLE);
      mHoursToday.setText(hoursToday);
      mHoursTodayLabel.setVisibility(View.VISIBLE);
    } else {
      mHoursToday.setVisibility(View.GONE);
      mHoursTodayLabel.setVisibility(View.GONE);
    }

    // Both rating views are hidden first and re-shown only by the branches below, so a listing
    // without reviews or check-ins leaves them hidden.
    mRating.setVisibility(View.GONE);
    mRatingText.setVisibility(View.GONE);

    if (listing.reviewSummary != null && listing.reviewSummary.reviewCount > 0) {
        // The average is truncated to whole stars, so 4.7 shows as 4.
        mRating.setRating((int) listing.reviewSummary.averageRating);
        mRating.setVisibility(View.VISIBLE);
        mRatingText.setVisibility(View.VISIBLE);

        // A count of 1 uses the singular text. Otherwise the number of loaded reviews is preferred
        // over reviewCount: with reviewCount 12 and 5 loaded reviews, the text shows 5.
        if (listing.reviewSummary.reviewCount == 1) {
          mRatingText.setText(getString(R.string.one_review));
        } else if (listing.reviewSummary.reviews != null) {
          mRatingText.setText(String.format(getString(R.string.num_reviews),
                  listing.reviewSummary.reviews.length));
        } else {
          mRatingText.setText(String.format(getString(R.string.num_reviews),
                  listing.reviewSummary.reviewCount));
        }
    } else if (listing.checkinCount > 0) {
        mRatingText.setVisibility(View.VISIBLE);

        if (listing.checkinCount == 1) {
          mRatingText.setText(getString(R.string.one_checkin));
        } else {
          mRatingText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_foursquare, 0, 0, 0);
          mRatingText.setText(String.format(getString(R.string.num_checkins),
                  listing.checkinCount));
        }
    }

    // The display number starts as the first phone's. The loop from index 1 lets a later phone
    // whose type contains "primary" replace it. If several match, the last one wins: for phones A,
    // B(primary), C(primary), C is shown. Types are read only from index 1 on.
    if (listing.phones != null && listing.phones.length > 0) {
      String phoneNumber = listing.phones[0].formatPhoneNumberForDisplay();

      // prefer a phone marked as primary over the first one
      for (int i = 1; i < listing.phones.length; i++) {
        if (listing.phones[i].type.contains("primary")) {
          phoneNumber = listing.phones[i].formatPhoneNumberForDisplay();
        }
      }
      mPhoneText.setText(phoneNumber);
      mPhoneIcon.setVisibility(View.VISIBLE);
      // The dial URI is built from the display-formatted number. The call starts directly through
      // ACTION_CALL, and a long press copies the number instead.
      final String phoneUri = "tel:" + phoneNumber;
      mPhoneContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          reportEvent("call");
          UsageMonitor.registerUsage(getApplicationContext(), "bs_ca");
          Uri number = Uri.parse(phoneUri);
          Intent dial = new Intent(Intent.ACTION_CALL);
          dial.setData(number);
          startActivity(dial);
        }
      });
      addLongClickCopyListener(mPhoneContainer, getString(R.string.share_phone), phoneNumber);
    } else {
      mPhoneText.setText(R.string.no_phone_listed);
      mPhoneIcon.setVisibility(View.GONE);
    }


    if (listing.address != null) {
      if (!TextUtils.isEmpty(listing.address.street)) {
        mAddress.setText(listing.address.street);
        mAddress.setVisibility(View.VISIBLE);
      } else {
        mAddress.setVisibility(View.GONE);
      }

      // When the helper returns null, the city line is hidden, even if the street is shown.
      final StringBuilder cityStateZip =
              FormattingUtil.getSingleLineCityStateZipAddress(listing.address);
      if (cityStateZip != null) {
        mAddressCityState.setText(cityStateZip);
        mAddressCityState.setVisibility(View.VISIBLE);
      } else {
        mAddressCityState.setVisibility(View.GONE);
      }
    } else {
      mAddressCityState.setVisibility(View.GONE);
      mAddress.setVisibility(View.GONE);
    }

    // The copied text is read back from the views, so a hidden street or city view still adds
    // whatever text it last held, which may be empty or left over from an earlier listing.
    View headerView = findViewById(R.id.details_business_header);
    addLongClickCopyListener(headerView, getString(R.string.share_address),
            mBusinessName.getText() + "\n" + mAddress.getText() + "\n" + mAddressCityState.getText());

    if (listing.neighborhoods != null && listing.neighborhoods.length > 0) {
      // Only the first neighborhood is shown, as its name followed by the localized neighborhood
      // word.
      mNeighborhoodText.setText(listing.neighborhoods[0].name + " " + getString(R.string.neighborhood));
      mNeighborhoodText.setVisibility(View.VISIBLE);
    } else {
      mNeighborhoodText.setVisibility(View.GONE);
    }

    //reviews and comments
    if (mNumReviewsShown == 0 && mNumCommentsShown == 0) {
      //start the reviews view up if we haven't shown reviews yet
      showNextBatchOfComments(listing);
    } else if (!mMoreReviews && listing.comments != null && listing.comments.length > 0) {
      //otherwise offer to load more comments
      showLoadingMoreComments(listing);
    }

    // The header shows once any review or comment row exists. The "load_more_comments.shown" event
    // fires on every updateScreen call where rows are present.
    if (mNumReviewsShown == 0 && mNumCommentsShown == 0) {
      mReviewsHeader.setVisibility(View.GONE);
    } else {
      GalvanorUtil.getAnalytics().trackEvent("details", "load_more_comments.shown", getGaScreenName());
      mReviewsHeader.setVisibility(View.VISIBLE);
    }

    boolean shouldShowBusinessInfoBox = false;

    // The photo view is set gone here, and loadImage gets it together with the first photo URL.
    // Having a photo alone is enough to show the business info box.
    if (listing.photos != null && listing.photos.length > 0
            && !TextUtils.isEmpty(listing.photos[0])) {
      shouldShowBusinessInfoBox = true;
      mStorePhoto.setVisibility(View.GONE);
      loadImage(listing.photos[0], mStorePhoto);
    } else {
      mStorePhoto.setVisibility(View.GONE);
    }
    // Editorial text is preferred over the description. Either one shows the owner section, but
    // that section does not count toward showing the info box.
    boolean showFromOwner = false;
    if (!TextUtils.isEmpty(listing.editorial)) {
      mFromOwnerTitle.setVisibility(View.VISIBLE);
      mFromOwner.setVisibility(View.VISIBLE);
      mFullDescription = listing.editorial;
      showFromOwner = true;
    } else if (!TextUtils.isEmpty(listing.description)) {
      mFullDescription = listing.description;
      mFromOwnerTitle.setVisibility(View.VISIBLE);
      mFromOwner.setVisibility(View.VISIBLE);
      showFromOwner = true;
    } else {
      mFromOwnerTitle.setVisibility(View.GONE);
      mFromOwner.setVisibility(View.GONE);
    }
    if (showFromOwner) {
      // Text longer than 200 characters starts shortened with "read more", and each tap switches
      // between the short and full forms. A 350-character text first shows at most its first 200
      // characters, cut back to the last space.
      if (mFullDescription.length() > 200) {
        mReadMoreBoolean = true;
        mFromOwner.setText(appendReadMoreString(mFullDescription));
        mFromOwner.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v) {
            if (mReadMoreBoolean) {
              reportEvent("desc");
              mReadMoreBoolean = false;
              mFromOwner.setText(appendReadLessString(mFullDescription));
            } else {
              mReadMoreBoolean = true;
              mFromOwner.setText(appendReadMoreString(mFullDescription));
            }
          }
        });
      } else {
        mFromOwner.setText(Html.fromHtml(unescapedHtml(mFullDescription)));
      }
    }

    if (listing.hours != null && listing.hours.length > 0) {

      // Entries are joined with HTML line breaks so that each one shows on its own line.
      String completeHours =
              CommonUtils.arrayToString(listing.hours, "<br/>");

      mStoreHours.setText(Html
              .fromHtml(completeHours));
      // The section is shown only if the entries, joined with no separator and with spaces
      // removed, still contain text. Entries such as "  " and " " join to an empty string, so the
      // section stays hidden even though its text was set.
      if (CommonUtils.arrayToString(listing.hours, "").replaceAll(" ", "").length() > 0) {
        mStoreHoursTitle.setVisibility(View.VISIBLE);
        mStoreHours.setVisibility(View.VISIBLE);
        shouldShowBusinessInfoBox = true;
      } else {
        mStoreHoursTitle.setVisibility(View.GONE);
        mStoreHours.setVisibility(View.GONE);
      }

    } else {
      mStoreHoursTitle.setVisibility(View.GONE);
      mStoreHours.setVisibility(View.GONE);
    }

    if (listing.paymentTypes != null && listing.paymentTypes.length > 0) {
      // Payment types are shown as one comma-separated line.
      mPaymentTypes.setText(CommonUtils.arrayToString(listing.paymentTypes, ", "));
      mPaymentTypesTitle.setVisibility(View.VISIBLE);
      mPaymentTypes.setVisibility(View.VISIBLE);
      shouldShowBusinessInfoBox = true;
    } else {
      mPaymentTypesTitle.setVisibility(View.GONE);
      mPaymentTypes.setVisibility(View.GONE);
    }

    // The details header and box are shown when any one of photo, hours or payment types is
    // present.
    if (shouldShowBusinessInfoBox) {
      mStoreDetailsHeader.setVisibility(View.VISIBLE);
      mStoreDetailsBox.setVisibility(View.VISIBLE);
    } else {
      mStoreDetailsHeader.setVisibility(View.GONE);
      mStoreDetailsBox.setVisibility(View.GONE);
    }

    // Attribution text is shown only for premium listings that have one.
    if (listing.isPremium && !TextUtils.isEmpty(listing.attribution)) {
      mAttribution.setVisibility(View.VISIBLE);
      mAttribution.setText(listing.attribution);
    } else {
      mAttribution.setVisibility(View.GONE);
    }
  }

  /**
   * Adds one page of rows. While reviews remain, only reviews are added; comments start only after
   * the last review is shown. Example with 7 reviews and 3 comments: the first call adds reviews 0
   * to 4, the second adds reviews 5 and 6 and sets mMoreComments, and the third adds comments at
   * rows 7 to 9 and then hides the footer.
   */
  private void showNextBatchOfComments(final BusinessListing listing) {
    int reviewCount = 0;
    int commentCount = 0;
    if (listing.reviewSummary != null && listing.reviewSummary.reviews != null) {
      reviewCount = listing.reviewSummary.reviews.length;
    }
    if (listing.comments != null) {
      commentCount = listing.comments.length;
    }
    if (reviewCount > 0 && mNumReviewsShown < listing.reviewSummary.reviews.length) {
      mReviewsLayout.setVisibility(View.VISIBLE);
      int endPoint = Math.min(mNumReviewsShown + NUM_REVIEW_RESULTS_PER_PAGE,
              listing.reviewSummary.reviews.length);
      if (mReviewReadMore == null) {
        // The size given here is only a starting capacity. Flags are added at idx, which equals
        // the list size because rows are always added in order.
        mReviewReadMore = new ArrayList<Boolean>(endPoint);
      }
      for (int index = mNumReviewsShown; index < endPoint; index++) {
        View reviewView = getLayoutInflater().inflate(R.layout.review_item, null, false);
        WPRatingView rating = (WPRatingView) reviewView.findViewById(R.id.review_rating);
        int ratingNum = listing.reviewSummary.reviews[index].rating;
        // A rating of zero or less hides the stars for that review.
        if (ratingNum > 0) {
          rating.setRating(ratingNum);
        } else {
          rating.setVisibility(View.GONE);
        }
        TextView title = (TextView) reviewView.findViewById(R.id.review_title);
        String titleString = listing.reviewSummary.reviews[index].title;
        if (titleString != null) {
          title.setText(unescapedHtml(titleString));
        } else {
          title.setVisibility(View.GONE);
        }

        TextView username = (TextView) reviewView.findViewById(R.id.review_username);
        String userString = listing.reviewSummary.reviews[index].userName;
        if (userString != null) {
          // The name is coloured by getByUserNameString.
          username.setText(getByUserNameString(userString));
        } else {
          username.setVisibility(View.GONE);
        }

        final TextView text = (TextView) reviewView.findViewById(R.id.review_text);
        final String review = listing.reviewSummary.reviews[index].excerpt;
        final int idx = index;
        // Same 200-character rule as the owner text. The row's state is kept at
        // mReviewReadMore[idx], and the "review" event fires only when a review is expanded.
        if (review.length() > 200) {
          mReviewReadMore.add(idx, true);
          text.setClickable(true);
          text.setText(appendReadMoreString(review));
          text.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
              if (mReviewReadMore.get(idx) == true) {
                reportEvent("review");
                text.setText(appendReadLessString(review));
                mReviewReadMore.set(idx, false);
              } else {
                text.setText(appendReadMoreString(review));
                mReviewReadMore.set(idx, true);
              }
            }
          });
        } else {
          mReviewReadMore.add(idx, false);
          // use html to make cleaning easier, watch out for escaped HTML
          text.setText(Html.fromHtml(unescapedHtml(review)));
        }

        // The row is inserted at its own index, which keeps reviews in order at the top of the
        // layout.
        mReviewsLayout.addView(reviewView, index);
      }
      // When the reviews run out, a non-empty comment list switches the footer to comments. A null
      // or empty comment list ends paging.
      mNumReviewsShown = endPoint;
      if (endPoint < listing.reviewSummary.reviews.length) {
        mMoreReviews = true;
      } else {
        if (listing.comments != null) {
          mMoreReviews = false;
          if (listing.comments.length > 0) {
            mMoreComments = true;
          } else {
            mMoreComments = false;
          }
        } else {
          mMoreReviews = false;
          mMoreComments = false;
        }
      }
    } else if (commentCount > 0) {
      mReviewsLayout.setVisibility(View.VISIBLE);
      int endPoint = Math.min(mNumCommentsShown + NUM_REVIEW_RESULTS_PER_PAGE,
              listing.comments.length);
      if (mReviewReadMore == null) {
        mReviewReadMore = new ArrayList<Boolean>(endPoint);
      }
      for (int index = mNumCommentsShown; index < endPoint; index++) {
        View commentsView = getLayoutInflater().inflate(R.layout.comment_item, null, false);

        final TextView comment = (TextView) commentsView.findViewById(R.id.comment_text);
        final String commentText = listing.comments[index].text;
        // Comment rows and flags are offset by the number of reviews shown, so comment 0 goes
        // right after the last review, for example at row 7 when 7 reviews are shown.
        final int idx = mNumReviewsShown + index;
        if (commentText.length() > 200) {
          mReviewReadMore.add(idx, true);
          comment.setClickable(true);
          comment.setText(appendReadMoreString(commentText));
          comment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
              if (mReviewReadMore.get(idx) == true) {
                comment.setText(appendReadLessString(commentText));
                mReviewReadMore.set(idx, false);
              } else {
                comment.setText(appendReadMoreString(commentText));
                mReviewReadMore.set(idx, true);
              }
            }
          });
        } else {
          mReviewReadMore.add(idx, false);
          comment.setText(Html.fromHtml(unescapedHtml(commentText)));
        }

        TextView authorName = (TextView) commentsView.findViewById(R.id.comment_author);
        authorName.setText(listing.comments[index].user.name);
        ImageView image = (ImageView) commentsView.findViewById(R.id.comment_image);
        // The commenter's image is requested by URL, with the target ImageView attached as the
        // request's user data.
        WPRequest request = new WPRequest(this, listing.comments[index].user.imageUrl);
        request.setUserData(image);
        request.process();

        mReviewsLayout.addView(commentsView, mNumReviewsShown + index);
      }

      mNumCommentsShown = endPoint;
      // mMoreReviews is cleared so that, while comments remain, the footer keeps loading comments.
      if (endPoint < listing.comments.length) {
        mMoreReviews = false;
        mMoreComments = true;
      } else {
        mMoreComments = false;
      }
    } else {
      // With no reviews and no comments, the whole list is hidden.
      mReviewsLayout.setVisibility(View.GONE);
    }
    // The footer shows for whichever list still has rows left. Otherwise the footer and its
    // separator are hidden.
    if (mMoreReviews) {
      showLoadingMoreReviews(listing);
    } else if (mMoreComments) {
      showLoadingMoreComments(listing);
    } else {
      mShowMoreReviews.setVisibility(View.GONE);
      mReviewsSeparator.setVisibility(View.GONE);
    }
  }


  /**
   * Shows the footer and separator, and makes a tap add the next batch for the listing captured
   * here. It does not set the footer text; showLoadingMoreComments overwrites that text
   * afterwards.
   */
  private void showLoadingMoreReviews(final BusinessListing listing) {
    mReviewsSeparator.setVisibility(View.VISIBLE);
    mShowMoreReviews.setVisibility(View.VISIBLE);
    mShowMoreReviews.setClickable(true);
    mShowMoreReviews.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        GalvanorUtil.getAnalytics().trackEvent("details", "load_more_comments", getGaScreenName());
        showNextBatchOfComments(listing);
      }
    });
  }

  /**
   * Callers pass only text longer than 200 characters, so the substring cannot fail. The first 200
   * characters are cut back to their last space, when there is one past index 0, so no word is
   * split. The last four characters of the read_more string are coloured aqua and underlined. The
   * span is turned into HTML with its paragraph tags removed, so the link stays on the same line
   * as the text.
   */
  private Spanned appendReadMoreString(String string) {
    String shortReview = string.substring(0, 200);
    int endPoint = shortReview.lastIndexOf(" ");
    if (endPoint > 0) {
      shortReview = shortReview.substring(0, endPoint);
    }
    Spannable sp1 = new SpannableString(getResources().getString(R.string.read_more));
    int stringLength = getResources().getString(R.string.read_more).length();
    sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wp_aqua)),
            stringLength - 4, stringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sp1.setSpan(new UnderlineSpan(), stringLength - 4, stringLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return Html.fromHtml(unescapedHtml(shortReview) + " " + Html.toHtml(sp1)
            .replace("<p>", "").replace("</p>", ""));
  }

  /**
   * Builds the expanded form: the full text followed by the read_less string, whose last four
   * characters are red and underlined. Paragraph tags are stripped so it stays inline.
   */
  private Spanned appendReadLessString(String string) {
    Spannable sp1 = new SpannableString(getResources().getString(R.string.read_less));
    int stringLength = getResources().getString(R.string.read_less).length();
    sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
            stringLength - 4, stringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    sp1.setSpan(new UnderlineSpan(), stringLength - 4, stringLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return Html.fromHtml(unescapedHtml(string) + " " + Html.toHtml(sp1)
            .replace("<p>", "").replace("</p>", ""));
  }

  /**
   * The footer text is set after showLoadingMoreReviews, so it reads "load more comments" from
   * then on.
   */
  private void showLoadingMoreComments(final BusinessListing listing) {
    showLoadingMoreReviews(listing);
    mShowMoreReviews.setText(R.string.load_more_comments);
  }

  /**
   * The first two characters are grey and the characters from index 3 on are red; the character at
   * index 2 keeps the default colour. Shorter names are coloured only as far as they reach.
   */
  private Spannable getByUserNameString(String userName) {
    Spannable byUserName = new SpannableString(userName);
    int stringLength = userName.length();
    byUserName.setSpan(
            new ForegroundColorSpan(getResources().getColor(R.color.very_light_grey)), 0,
            Math.min(2, stringLength),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    byUserName.setSpan(
            new ForegroundColorSpan(getResources().getColor(R.color.red)), Math.min(3, stringLength),
            stringLength,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return byUserName;
  }

  /**
   * "&amp;" is replaced first, so a doubly escaped "&amp;lt;" ends up as "<". The last step turns
   * a literal backslash followed by n into a real newline.
   */
  private String unescapedHtml(String htmlReview) {
    return htmlReview.replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&#039;", "'")
            .replace("&#39;", "'")
            .replace("&quot;", "\"")
            .replace("&lt;", "<")
            .replace("&apos;", "'")
            .replace("\\n", "\n");
  }

  @Override public void headerSearchClicked() {
    super.headerSearchClicked();

    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the search screen forward and
    // finishes the activities above it, instead of stacking a new copy on top.
    Intent intent = GalvanorSearchActivity.getSearchInputIntent(this, 1, null, null);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override protected String getSingleResultAdSiteId() {
    // Nearby-business listings use their own ad site id, and every other type shares one id. The
    // map ad getter below returns the same pair.
    if (mResultType == DetailsListingType.LISTING_TYPE_NEARBY_BUSINESSES) {
      return "48659";
    }
    return "39876";
  }

  @Override protected String getSingleResultMapAdSiteId() {
    if (mResultType == DetailsListingType.LISTING_TYPE_NEARBY_BUSINESSES) {
      return "48659";
    }
    return "39876";
  }

  /**
   * The name used both for the screen view in onResume and as the label of every analytics event
   * on this screen.
   */
  @Override
  public String getGaScreenName() {
    return "biz.details";
  }
}
