/*
 * Builds the shared detail screen for one search result. It sets up an action bar, a sliding
 * drawer that holds a map of the listing, an ad box, and a toolbar of call, share, text,
 * add-to-contact and directions buttons that start hidden. The enable methods and loadDataIntoMap
 * read mListing and mDetailsNearByLayout, which this class never assigns, so a subclass must set
 * them before calling those methods. Add-to-contact flows launch contact screens and finish in
 * onActivityResult. Location fixes are reverse geocoded into mCurrentLocation for the directions
 * link, and the ad site id is chosen from the drawer state each time an ad is requested.
 */
package com.galvanor.search.details;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galvanor.NativeIntegration;
import com.galvanor.analytics.UsageMonitor;
import com.galvanor.connection.WPRequest;
import com.galvanor.contacts.AccountSelector;
import com.galvanor.contacts.ContactAccessor;
import com.galvanor.geoservices.GeocoderHelper;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.activity.About;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.activity.HelpView;
import com.galvanor.search.activity.Preferences;
import com.galvanor.search.analytics.AnalyticsTracking;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.search.results.NearbyBusinesses;
import com.galvanor.search.results.NearbyPeople;
import com.galvanor.search.results.RecentCalls;
import com.galvanor.search.results.RecentResults;
import com.galvanor.search.results.SearchResultsMapFragment;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.search.widget.WPAdMarvelView;
import com.galvanor.search.widget.WPImageButton;
import com.galvanor.search.widget.WPSlidingDrawer;
import com.galvanor.search.widget.WPSlidingDrawerBase;
import com.galvanor.service.EventReporter;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.share.ShareHelper;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener for image downloads (requestDone), location fixes (locationResult) and ad
 * callbacks, which pass whether an ad was received on to the map fragment.
 */
public abstract class SearchResultDetailsBase extends FragmentActivity implements WPRequest.WPRequestListener, LocationHelper.LocationHelperListener, WPAdMarvelView.WPAdMarverlViewListener
{
   public static final String LISTING_TYPE_EXTRA = "com.galvanor.search.LISTING_DETAILS_TITLE";
   /**
    * Read in onCreate with a default of false; onStart uses it to pick the usage key "rr_sr" or
    * "s_dr".
    */
   protected static final String LISTING_FROM_RECENT_RESULT = "com.galvanor.search.LISTING_FROM_RECENT_RESULT";
   protected static final String TAG = SearchResultDetailsBase.class.getSimpleName();
   /**
    * The request codes 10, 11 and 12 are distinct so onActivityResult can tell the flows apart;
    * results for code 12 are not acted on there.
    */
   protected static final int PICK_CONTACT = 10;
   protected static final int CREATE_NEW_CONTACT_REQUEST_CODE = 11;
   private static final int ADD_TO_EXISTING_CONTACT_REQUEST_CODE = 12;
   /**
    * These are positions in the add-contact dialog list, so they must match the order of the items
    * array in showAddContactOption.
    */
   private static final int CREATE_NEW_CONTACT = 0;
   protected static final int ADD_TO_EXISTING = 1;
   /**
    * Not assigned in this class; when it is null or not a BusinessListing, reportEvent does
    * nothing.
    */
   protected ListingBase mListing;
   protected DetailsNearbyLayout mDetailsNearByLayout;
   protected DetailsListingType mResultType;
   /**
    * Taken from the intent; when it is non-empty, the add-to-contacts button skips the choice
    * dialog and edits that contact directly.
    */
   protected String mABContactID;
   protected String mListingID;
   protected SearchResultsMapFragment mMapFragment;
   private Handler mHandler;
   private WPSlidingDrawer mDrawer;
   private ImageButton mMapCloseButton;
   private View mMapOpenButton;
   /**
    * Holds the application context rather than the activity, so it is used for helpers and config
    * but not for dialogs.
    */
   private Context mContext;

   private IcsActionBar mIcsActionBar;
   private ProgressDialog mWaitDialog;
   /**
    * Never null, because getBooleanExtra returns a primitive that is boxed here.
    */
   private Boolean mListingFromRecentResult;

   private ScrollView mContentView;

   private LocationHelper mWPLocationManager;
   /**
    * Stays null until a geocoding result with at least two address lines arrives; the directions
    * button turns null into an empty start address.
    */
   private String mCurrentLocation;

   private WPAdMarvelView mWPAdMarvelView;
   /**
    * Null when the intent lacks the extra; it is passed unchanged to every ad request.
    */
   private HashMap<String, Object> mCustomAdParams;

   protected SearchConfig mSearchConfig;
   /**
    * The data URI of the contact-creation intent, kept so a cancelled edit can delete the contact
    * on older platforms.
    */
   protected Uri mNewContactUri;

   /**
    * API level 14 is Ice Cream Sandwich; onActivityResult compares against it.
    */
   private static final int ANDROID_ICS = 14;
   static final protected String CUSTOM_AD_PARAMS = "com.galvanor.search.CUSTOM_AD_PARAMS";

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Unchecked cast of the serializable extra; the result is null if the extra is absent.
      mCustomAdParams = (HashMap<String, Object>) getIntent().getSerializableExtra(CUSTOM_AD_PARAMS);

      // The handler is created on the main thread here, so the Runnable posted from requestDone
      // touches the ImageView on the UI thread.
      mHandler = new Handler();

      mContext = this.getApplicationContext();

      // This must come before every findViewById below, or those lookups return null.
      setContentView(R.layout.details_view_base);

      mListingID = getIntent().getStringExtra("com.galvanor.ui.intent.LISTING_ID");
      mABContactID = getIntent().getStringExtra("com.galvanor.ui.intent.CONTACT_ID");

      mListingFromRecentResult = getIntent().getBooleanExtra(LISTING_FROM_RECENT_RESULT, false);

      mSearchConfig = AppConfigUtil.getSearchConfig(mContext);

      mIcsActionBar = (IcsActionBar) findViewById(R.id.details_ics_action_bar);
      AppUtil.setupActionBar(mIcsActionBar);

      mIcsActionBar.actionBarTitle.setText(R.string.action_bar_title);
      // The search icon added here is recognised in the click listener by comparing the tapped
      // view's tag with this drawable id.
      mIcsActionBar.addActionBarRightBoxItem(R.drawable.icon_search);

      mIcsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener()
      {
         public void onIcsActionBarClick(View v, IcsActionBar.ActionElement element)
         {
            if (element == IcsActionBar.ActionElement.BackArrow || element == IcsActionBar.ActionElement.AppIcon)
            {
               finish();
            }
            else if (v != null && v.getTag() != null)
            {
               // Parsing assumes every tagged action-bar view carries a numeric tag; only a match
               // with the search icon leads to an action.
               int viewId = Integer.parseInt(v.getTag().toString());

               if (viewId == R.drawable.icon_search)
               {
                  headerSearchClicked();
               }
            }
         }
      });

      mIcsActionBar.populateDropDownMenu(SearchResultDetailsBase.this);

      // setup "map" expand/contract
      mDrawer = (WPSlidingDrawer) findViewById(R.id.details_sliding_drawer);
      // The map lives in a support fragment, so it is looked up through getSupportFragmentManager
      // rather than findViewById.
      mMapFragment = (SearchResultsMapFragment) getSupportFragmentManager().findFragmentById(R.id.detailsMap);
      mContentView = (ScrollView) findViewById(R.id.content_scroll_view);

      mMapCloseButton = (ImageButton) findViewById(R.id.details_map_close);
      // An opened drawer means a contracted map (see onDrawerOpened), so this button shrinks the
      // map and shows the expand button again.
      mMapCloseButton.setOnClickListener(new View.OnClickListener()
      {

         public void onClick(View v)
         {

            if (!mDrawer.isOpened())
            {
               mDrawer.open();
               mMapOpenButton.setVisibility(View.VISIBLE);
            }
         }
      });

      mMapOpenButton = findViewById(R.id.details_map_open);
      // Closing the drawer expands the map through onDrawerClosed; the expand button is hidden
      // while the map is expanded.
      mMapOpenButton.setOnClickListener(new View.OnClickListener()
      {

         public void onClick(View v)
         {

            if (mDrawer.isOpened())
            {

               mDrawer.animateClose();
               mMapOpenButton.setVisibility(View.GONE);
            }

         }
      });

      mWPAdMarvelView = (WPAdMarvelView) findViewById(R.id.detail_ad_box);

      mWPLocationManager = new LocationHelper(mContext.getApplicationContext());
      // Registered here and again in onResume; onPause removes it, so fixes reach locationResult
      // only while the listener is attached.
      mWPLocationManager.addLocationHelperListener(this);

      // Tries a current fix first and falls back to the last known one; if both are null,
      // mCurrentLocation waits for locationResult.
      Location curLoc = mWPLocationManager.getDeviceLocation(0);

      if (curLoc == null)
      {
         curLoc = mWPLocationManager.getLastKnownLocation(10);
      }

      // Reverse geocode location only if we already have it
      if (curLoc != null)
      {
         GeocoderHelper coder = new GeocoderHelper(mContext, new GeocoderHelper.GeocoderHelperListener()
         {

            @Override
            public void geocodingSucceeded(Location loc, Address addr)
            {
               // getMaxAddressLineIndex() > 0 means at least two lines; an address with lines "12
               // Main St" and "Springfield" gives "12 Main St Springfield", while a one-line
               // address leaves mCurrentLocation unchanged.
               if (addr != null && addr.getMaxAddressLineIndex() > 0)
               {
                  mCurrentLocation = addr.getAddressLine(0) + " " + addr.getAddressLine(1);
               }

            }

            @Override
            public void geocodingFailed(Location loc, Exception exception)
            {
            }
         });

         coder.getAddressFromLocation(curLoc);
      }

      // The drawer is opened before its listeners are attached, so this first open runs none of
      // the tracking or ad code below; onStart's requestAd chooses the ad for this state.
      mDrawer.open();
      mDrawer.setOnDrawerCloseListener(new WPSlidingDrawerBase.OnDrawerCloseListener()
      {
         // A closed drawer is the expanded map: it reports a "map" event, shows the contract
         // button and asks for the map ad.
         public void onDrawerClosed()
         {
            reportEvent("map");
            UsageMonitor.registerUsage(getApplicationContext(), "mp_rq");
            mMapCloseButton.setVisibility(View.VISIBLE);
            GalvanorUtil.getAnalytics().trackEvent("details", "map.expand", getGaScreenName());
            mMapFragment.setupExpandedMap();

            // request a corresponding ad for the map view
            requestAd();
         }

      });

      mDrawer.setOnDrawerOpenListener(new WPSlidingDrawerBase.OnDrawerOpenListener()
      {
         // An opened drawer is the contracted map; requestAd now picks the non-map site id.
         public void onDrawerOpened()
         {
            GalvanorUtil.getAnalytics().trackEvent("details", "map.contract", getGaScreenName());
            mMapCloseButton.setVisibility(View.GONE);
            mMapFragment.setupContractedMap();

            // request a corresponding ad for the map view
            requestAd();
         }

      });

      mWPAdMarvelView.setWPAdMarverlViewListener(this);

      // Created last; the add-to-contacts handlers depend on it and only run after onCreate has
      // finished.
      mContactAccessor = new ContactAccessor();
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      // The ad view is initialised on every start because onStop closes it.
      if (mWPAdMarvelView != null)
         mWPAdMarvelView.initAdMarvelView(this);
      requestAd();

      UsageMonitor.registerUsage(getApplicationContext(), mListingFromRecentResult ? "rr_sr" : "s_dr");
   }

   private void requestAd()
   {
      // When the drawer is opened (map contracted) getSingleResultAdSiteId is used, otherwise
      // getSingleResultMapAdSiteId; both return null in this class, so without overrides no ad is
      // requested.
      String singleResultMapSiteId;

      // determine the ad site id based on whether the map is currently opened or closed
      if (mDrawer.isOpened())
         singleResultMapSiteId = getSingleResultAdSiteId();
      else
         singleResultMapSiteId = getSingleResultMapAdSiteId();

      // only make the call when indicated
      if (mWPAdMarvelView != null && singleResultMapSiteId != null)
      {
         mWPAdMarvelView.requestAd(singleResultMapSiteId, mCustomAdParams, this);
         mWPAdMarvelView.setVisibility(View.VISIBLE);
      }
      else
      {
         // A null site id hides the ad box instead of requesting an ad.
         mWPAdMarvelView.setVisibility(View.GONE);
      }
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      if (mWPLocationManager != null)
      {
         // Re-registers the listener that onPause removed.
         mWPLocationManager.addLocationHelperListener(this);
      }
      if (mWPAdMarvelView != null)
         mWPAdMarvelView.resumeAdMarvelView(this);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      if (mWPLocationManager != null)
      {
         mWPLocationManager.removeLocationHelperListener(this);
      }
      if (mWPAdMarvelView != null)
         mWPAdMarvelView.pauseAdMarvelView(this);
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      if (mWPAdMarvelView != null)
         mWPAdMarvelView.closeAdMarvelView(this);
   }

   /** Shared simple button events **/

   // Action bar buttons
   protected ImageButton mCallButton;
   protected ImageButton mShareButton;
   protected ImageButton mTextButton;
   protected ImageButton mAddToContactsButton;
   protected ImageButton mDirectionsButton;
   protected ContactAccessor mContactAccessor;

   /**
    * Looks up all five toolbar buttons and hides each one found; the enable methods reveal them
    * one by one. It must run before enableAddToContactsButton, enableDirectionsButton and
    * enableShareButton, which use their buttons without null checks.
    */
   protected void setupCommonToolbarButtons()
   {
      mCallButton = (ImageButton) findViewById(R.id.details_call_button);
      mShareButton = (ImageButton) findViewById(R.id.details_share_button);
      mTextButton = (ImageButton) findViewById(R.id.details_text_button);
      mAddToContactsButton = (ImageButton) findViewById(R.id.details_add_button);
      mDirectionsButton = (ImageButton) findViewById(R.id.details_directions_button);
      if (mCallButton != null)
      {
         mCallButton.setVisibility(View.GONE);
      }
      if (mShareButton != null)
      {
         mShareButton.setVisibility(View.GONE);
      }
      if (mTextButton != null)
      {
         mTextButton.setVisibility(View.GONE);
      }
      if (mAddToContactsButton != null)
      {
         mAddToContactsButton.setVisibility(View.GONE);
      }
      if (mDirectionsButton != null)
      {
         mDirectionsButton.setVisibility(View.GONE);
      }

   }

   /**
    * Hands the map a one-element list holding mListing; the map fragment returns how many listings
    * it could place, which is 0 or 1 here.
    */
   protected void loadDataIntoMap()
   {

      List<ListingBase> listings = new ArrayList<ListingBase>();
      listings.add(mListing);

      int listingsWithGeo = mMapFragment.loadListings(listings, new SearchResultsMapFragment.SearchResultsMapFragmentListener()
      {

         @Override
         public void onListingClick(ListingBase listing)
         {
         }

         @Override
         public void onMapMoved(boolean inOriginalBounds)
         {
         }

      });

      // With no placeable listing, the no-map message is shown and the drawer is locked.
      if (listingsWithGeo == 0)
      {
         View noMapView = findViewById(R.id.detail_no_map_msg);
         noMapView.setVisibility(View.VISIBLE);
         noMapView.setClickable(false);
         // setOnClickListener makes the view clickable again, so this empty listener absorbs taps
         // on the message instead of passing them to views beneath it.
         noMapView.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
            }
         });

         mDrawer.lock();
      }
   }

   /**
    * Screen name attached to every analytics event sent from this class.
    */
   protected abstract String getGaScreenName();

   @SuppressLint("NewApi")
   protected void addLongClickCopyListener(View view, final String label, final String data)
   {
      view.setOnLongClickListener(new View.OnLongClickListener()
      {
         public boolean onLongClick(View view)
         {
            // API 11 added the ClipData clipboard; older platforms fall back to the text-only
            // ClipboardManager, which ignores the label.
            if (Build.VERSION.SDK_INT >= 11)
            {
               android.content.ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
               ClipData clip = ClipData.newPlainText(label, data);
               clipboard.setPrimaryClip(clip);
            }
            else
            {
               android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
               clipboard.setText(data);
            }

            Toast.makeText(getApplicationContext(), label + " " + getString(R.string.long_press_copy), Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so no other handling of it follows.
            return true;
         }
      });
   }

   public Handler getHandler()
   {
      return mHandler;
   }

   /**
    * Only business listings are reported; for people listings and for a null mListing this is a
    * no-op.
    */
   public void reportEvent(String eventType)
   {
      if (mListing instanceof BusinessListing)
      {
         EventReporter.getInstance(mSearchConfig).reportEvent(eventType, (BusinessListing) mListing);
      }
   }

   public ScrollView getContentScrollView()
   {
      return mContentView;
   }

   /**
    * Unlike the other enable methods, this one checks for a missing text button, and then it does
    * nothing, analytics included.
    */
   public void enableTextButton(final String phoneNumber, final String usageType)
   {
      if (mTextButton != null)
      {
         GalvanorUtil.getAnalytics().trackEvent("details", "text.shown", getGaScreenName());
         mTextButton.setVisibility(View.VISIBLE);
         mTextButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               GalvanorUtil.getAnalytics().trackEvent("details", "text", getGaScreenName());
               reportEvent("sms");
               UsageMonitor.registerUsage(getApplicationContext(), usageType);
               // Builds an "sms:" URI from the raw number and opens it with ACTION_VIEW so a
               // messaging app handles it.
               Uri uri = Uri.parse("sms:" + phoneNumber);
               Intent mapCall = new Intent(Intent.ACTION_VIEW);
               mapCall.setData(uri);
               startActivity(mapCall);
            }
         });
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Android contact integration
      if (requestCode == PICK_CONTACT)
      {
         startAddToExistingContact(data);
      }
      // Before ICS, a cancelled new-contact edit leaves an empty contact behind, so remove it
      if (requestCode == CREATE_NEW_CONTACT_REQUEST_CODE && resultCode == RESULT_CANCELED &&
            mNewContactUri != null && Build.VERSION.SDK_INT < ANDROID_ICS)
      {
         getContentResolver().delete(mNewContactUri, null, null);
         // Cleared so a later cancel does not try to delete the same contact twice.
         mNewContactUri = null;
      }
   }

   private void trackAddToContacts()
   {
      GalvanorUtil.getAnalytics().trackEvent("details", "add_to_contacts", getGaScreenName());
   }

   /**
    * The button is shown before a handler is chosen; a known contact id leads straight to editing
    * that contact, otherwise the user picks between a new contact and an existing one.
    */
   public void enableAddToContactsButton()
   {
      mAddToContactsButton.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(mABContactID))
      {
         mAddToContactsButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               reportEvent("save_pb");
               trackAddToContacts();
               Intent addToExistingContactIntnet = mContactAccessor.addToExistingContactWithId(mContext, mListing, mABContactID);
               startActivityForResult(addToExistingContactIntnet, ADD_TO_EXISTING_CONTACT_REQUEST_CODE);
            }
         });
      }
      else
      {
         mAddToContactsButton.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               reportEvent("save_pb");
               trackAddToContacts();
               UsageMonitor.registerUsage(getApplicationContext(), "ac_rq");
               showAddContactOption();
            }
         });
      }
   }

   protected void showAddContactOption()
   {
      // Item order must match CREATE_NEW_CONTACT (0) and ADD_TO_EXISTING (1), since the dialog
      // reports the tapped position.
      final CharSequence[] items =
      { getResources().getString(R.string.create_new_contact), getResources().getString(R.string.add_to_existing_contact) };

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.add_contact);
      builder.setItems(items, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int item)
         {
            switch (item)
            {
               case CREATE_NEW_CONTACT:
               {
                  createNewAndroidContactWithAccount();
                  break;
               }
               case ADD_TO_EXISTING:
               {
                  Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                  startActivityForResult(intent, PICK_CONTACT);
                  break;
               }
            }
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
   }

   /**
    * Lets the user pick an account first; only once an account is chosen is the new-contact intent
    * built and launched.
    */
   protected void createNewAndroidContactWithAccount()
   {
      AccountSelector.showAccounts(this, new AccountSelector.AccountSelectorListener()
      {
         @Override
         public void onAccountSelected(Account selectedAccount)
         {
            Intent createNewContactIntent = mContactAccessor.addNewContact(SearchResultDetailsBase.this, mListing, selectedAccount);
            // Stored before launching so onActivityResult can delete this contact if the edit is
            // cancelled.
            mNewContactUri = createNewContactIntent.getData();
            startActivityForResult(createNewContactIntent, CREATE_NEW_CONTACT_REQUEST_CODE);
         }
      });
   }

   /**
    * Builds the edit intent from the picked contact in data; a null data means nothing happens.
    */
   private void startAddToExistingContact(Intent data)
   {
      if (data != null)
      {
         Intent addToExistingContactIntnet = mContactAccessor.addToExistingContact(this, mListing, data);
         if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()))
         {
            // On devices with embedded Galvanor code, the contact is flagged directly, in
            // addition to the edit intent launched below.
            mContactAccessor.addWPFlagToExistingContact(this, mListing, data);
         }

         // Launched with code 12, which onActivityResult does not act on.
         startActivityForResult(addToExistingContactIntnet, ADD_TO_EXISTING_CONTACT_REQUEST_CODE);
      }
   }

   /**
    * The start address is the reverse-geocoded mCurrentLocation, or empty when none is known, and
    * the destination is the given address.
    */
   public void enableDirectionsButton(final String address)
   {
      mDirectionsButton.setVisibility(View.VISIBLE);
      mDirectionsButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View view)
         {
            reportEvent("direction");
            UsageMonitor.registerUsage(getApplicationContext(), "mp_rq");
            GalvanorUtil.getAnalytics().trackEvent("details", "directions", getGaScreenName());

            if (mCurrentLocation == null)
            {
               mCurrentLocation = "";
            }

            // Newlines become spaces so a multi-line address forms one line; "12 Main
            // St\nSpringfield" becomes "12 Main St Springfield".
            String addressString = address.replace("\n", " ");
            Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + mCurrentLocation + "&daddr=" + addressString);
            Intent mapCall = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE lets a browser or a maps app that handles this web URL take the
            // intent.
            mapCall.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(mapCall);
         }
      });
   }

   /**
    * The subject and message parameters are not passed on; ShareHelper receives mListing and
    * resources instead. The event type reported is "sms", the same as the text button.
    */
   public void enableShareButton(final String subject, final String message)
   {
      mShareButton.setVisibility(View.VISIBLE);
      mShareButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View view)
         {
            reportEvent("sms");
            UsageMonitor.registerUsage(getApplicationContext(), "na_sh");
            GalvanorUtil.getAnalytics().trackEvent("details", "share", getGaScreenName());
            
            ShareHelper.shareListing(
                  SearchResultDetailsBase.this,
                  getResources().getString(R.string.facebook_app_id),
                  mListing,
                  null,
                  getResources().getString(R.string.app_name),
                  R.layout.sharing_header,
                  R.id.sharing_back_arrow,
                  R.id.sharing_app_logo);
         }
      });
   }

   protected void enableNearbyBusiness(final Double latitude, final Double longitude)
   {
      // addBottomButton can return null, in which case no button is wired and nothing else
      // happens.
      WPImageButton nearbyBusiness = mDetailsNearByLayout.addBottomButton(R.string.nearby_stores, R.drawable.ic_nearby_stores);
      if (nearbyBusiness != null)
      {
         nearbyBusiness.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               try
               {
                  ServerConfigProvider mConfigProvider;
                  mConfigProvider = ServerConfigProvider.getInstance(getApplicationContext());
                  // The popular category ids come from server configuration and select which kinds
                  // of businesses the nearby search covers.
                  String categoryIds = mConfigProvider.getPopularCategoryIds();

                  // If building the intent throws InputValidationException, the exception is
                  // swallowed and no screen opens.
                  Intent intent = NearbyBusinesses.CreateNearbyBusinessIntent(SearchResultDetailsBase.this, latitude, longitude, categoryIds, null);
                  UsageMonitor.registerUsage(getApplicationContext(), "bs_nr_ld");
                  startActivity(intent);
               }
               catch (InputValidationException e)
               {
               }
            }
         });
      }
   }

   protected void enableNearbyPeople(final Double latitude, final Double longitude)
   {
      // Same pattern as enableNearbyBusiness, but with no category ids: a null button is skipped
      // and a validation failure opens nothing.
      WPImageButton nearbyPeople = mDetailsNearByLayout.addBottomButton(R.string.nearby_people, R.drawable.ic_nearby_people);
      if (nearbyPeople != null)
      {
         nearbyPeople.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               try
               {
                  Intent intent = NearbyPeople.CreateNearbyPeopleIntent(SearchResultDetailsBase.this, latitude, longitude);
                  UsageMonitor.registerUsage(getApplicationContext(), "ps_nr_ld");
                  startActivity(intent);
               }
               catch (InputValidationException e)
               {
               }
            }
         });
      }
   }

   /**
    * Each listing kind maps to a string resource for its title; the declaration order matters
    * because valueOf(int) indexes by ordinal.
    */
   public static enum DetailsListingType
   {
      LISTING_TYPE_PEOPLE_SEARCH(R.string.people_search), LISTING_TYPE_REVERSE_PHONE(R.string.reverse_phone_search), LISTING_TYPE_REVERSE_ADDRESS(R.string.reverse_address), LISTING_TYPE_NEARBY_PEOPLE(R.string.nearby_people), LISTING_TYPE_BUSINESS_SEARCH(
            R.string.details), LISTING_TYPE_NEARBY_BUSINESSES(R.string.nearby_businesses);

      private int mResourceId;

      private DetailsListingType(int resourceId)
      {
         mResourceId = resourceId;
      }

      public int getResourceId()
      {
         return mResourceId;
      }

      /**
       * Maps an ordinal back to a constant, falling back to LISTING_TYPE_PEOPLE_SEARCH when out of
       * range: with the six constants, 5 gives LISTING_TYPE_NEARBY_BUSINESSES while 6 or -1 give
       * LISTING_TYPE_PEOPLE_SEARCH.
       */
      public static DetailsListingType valueOf(int idx)
      {
         DetailsListingType[] values = DetailsListingType.values();
         if ((idx < 0) || (idx >= values.length))
         {
            return LISTING_TYPE_PEOPLE_SEARCH;
         }
         return values[idx];
      }
   }

   /**
    * Overloads Activity.setTitle for String arguments and writes to the custom action bar title
    * instead of the window title.
    */
   public void setTitle(String title)
   {
      mIcsActionBar.actionBarTitle.setText(title);
   }

   /**
    * The target ImageView rides along as user data, so the shared requestDone callback knows where
    * the downloaded bitmap goes.
    */
   public void loadImage(String imageUrl, ImageView listingImage)
   {
      WPRequest request = new WPRequest(this, imageUrl);
      request.setUserData(listingImage);
      request.process();
   }

   /**
    * Reuses one dialog: the first call creates a cancelable, indeterminate progress dialog with an
    * empty title, and later calls reset the message and show it again.
    */
   public void showWaitDialog()
   {
      int titleResource = R.string.searching;
      if (mWaitDialog == null)
      {
         mWaitDialog = ProgressDialog.show(this, "", getString(titleResource), true);
         mWaitDialog.setCancelable(true);
         mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
         {
            public void onCancel(DialogInterface dialog)
            {
            }
         });
      }
      else
      {
         mWaitDialog.setMessage(getString(titleResource));
         mWaitDialog.show();
      }
   }

   /**
    * Dismisses but keeps the instance, so the next showWaitDialog reuses it.
    */
   public void cancelWaitDialog()
   {
      if (mWaitDialog != null)
      {
         mWaitDialog.dismiss();
      }
   }

   /**
    * Every WPRequest from this activity ends here, so each must carry an ImageView as user data;
    * decoding and display run on the UI thread via mHandler.
    */
   @Override
   public void requestDone(final WPRequest request)
   {
      mHandler.post(new Runnable()
      {
         public void run()
         {
            ImageView imgView = (ImageView) request.getUserData();
            // Only the bytesRead() bytes actually read are decoded; if they are not a valid image,
            // the bitmap is null and the view is cleared.
            Bitmap bm = BitmapFactory.decodeByteArray(request.getResultBytes(), 0, request.bytesRead());
            imgView.setImageBitmap(bm);
            imgView.setVisibility(View.VISIBLE);
         }
      });

   }

   /**
    * A failed image download changes nothing, so the ImageView keeps whatever it showed before.
    */
   @Override
   public void requestFailed(WPRequest request, Exception exception)
   {

   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.whitepagessearch_menu, menu);

      // Each item inflated from the shared menu is made visible here; the account and recent-calls
      // items are shown only when their conditions hold.
      if (menu != null)
      {
         final MenuItem home = menu.findItem(R.id.menu_home_item);
         home.setVisible(true);

         final MenuItem recentresults = menu.findItem(R.id.menu_recent_results_item);
         recentresults.setVisible(true);

         final MenuItem help = menu.findItem(R.id.menu_help_item);
         help.setVisible(true);

         final MenuItem about = menu.findItem(R.id.menu_about_item);
         about.setVisible(true);

         final MenuItem settings = menu.findItem(R.id.menu_settings_item);
         settings.setVisible(true);

         // The account item depends on a boolean resource, so builds can turn it on or off without
         // code changes.
         if (getApplicationContext().getResources().getBoolean(R.bool.account_login_support))
         {
            final MenuItem account = menu.findItem(R.id.menu_my_account_item);
            account.setVisible(true);

         }

         // Recent calls are offered only on devices with embedded Galvanor code and only when the
         // user has enabled recent-call lookup in preferences.
         if (NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getApplicationContext()) &&
               AppPreferenceUtil.getInstance(getApplicationContext()).getRecentCallsLookupEnabled())
         {
            final MenuItem recentcalls = menu.findItem(R.id.menu_recent_calls_item);
            recentcalls.setVisible(true);
         }
      }
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Stays true for every item handled here; other ids take the superclass result.
      boolean result = true;

      // Every selection is tracked, including ones passed on to the superclass.
      AnalyticsTracking.trackMenuItemSelected(item, getGaScreenName());

      switch (item.getItemId())
      {
         case R.id.menu_my_account_item:
         {
            Intent accountIntent = AccountActivity.getAccountActivityIntent(getApplicationContext(), null);
            startActivity(accountIntent);
            break;
         }
         case R.id.menu_home_item:
         {
            startHomeActivity();
            break;
         }
         case R.id.menu_recent_results_item:
         {
            Intent recentResults = RecentResults.CreateRecentResultsIntent(getApplicationContext());
            startActivity(recentResults);
            break;
         }
         case R.id.menu_recent_calls_item:
         {
            Intent recentCalls = RecentCalls.CreateRecentCallsIntent(getApplicationContext());
            startActivity(recentCalls);
            break;
         }
         case R.id.menu_help_item:
         {
            Intent helpIntent = HelpView.CreateHelpIntent(this, getString(R.string.help_url), null);
            startActivity(helpIntent);
            break;
         }
         case R.id.menu_about_item:
         {
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
            break;
         }
         case R.id.menu_settings_item:
         {
            Intent preferences = new Intent(this, Preferences.class);
            startActivity(preferences);
            break;
         }

         default:
            result = super.onOptionsItemSelected(item);
            break;
      }

      return result;
   }

   private void startHomeActivity()
   {
      Intent homeIntent = new Intent(this, GalvanorSearchActivity.class);
      startActivity(homeIntent);
   }

   /**
    * Each new fix is reverse geocoded again, replacing mCurrentLocation when the result has at
    * least two address lines.
    */
   public void locationResult(Location location)
   {
      // Get user loc
      GeocoderHelper coder = new GeocoderHelper(mContext, new GeocoderHelper.GeocoderHelperListener()
      {

         @Override
         public void geocodingSucceeded(Location loc, Address addr)
         {
            if (addr != null && addr.getMaxAddressLineIndex() > 0)
            {
               mCurrentLocation = addr.getAddressLine(0) + " " + addr.getAddressLine(1);
            }
         }

         @Override
         public void geocodingFailed(Location loc, Exception exception)
         {
         }
      });
      coder.getAddressFromLocation(location);
   }

   @Override
   public void locationRequestFailed(int requestType)
   {
   }

   /**
    * Only records an analytics event here; subclasses that want a search action must override it.
    */
   public void headerSearchClicked()
   {
      GalvanorUtil.getAnalytics().trackEvent("details", "search", getGaScreenName());
   }

   /**
    * Returns null, which hides the ad box; subclasses override it to show ads while the map is
    * contracted.
    */
   protected String getSingleResultAdSiteId()
   {
      return null;
   }

   /**
    * Null here too; used while the map is expanded.
    */
   protected String getSingleResultMapAdSiteId()
   {
      return null;
   }

   @Override
   public void onReceiveAd()
   {
      // The map fragment is told about the ad only while the drawer is visible.
      if (mDrawer != null && mDrawer.getVisibility() == View.VISIBLE)
      {
         mMapFragment.adShowing(true);
      }
   }

   @Override
   public void onFailedToReceiveAd()
   {
      // Mirrors onReceiveAd, telling a visible map that no ad is showing.
      if (mDrawer != null && mDrawer.getVisibility() == View.VISIBLE)
      {
         mMapFragment.adShowing(false);
      }
   }

}
