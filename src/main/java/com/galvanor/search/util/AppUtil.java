/*
 * Static helpers shared by the app's screens. It holds constant tracking ids and custom-parameter
 * keys, and it turns service error codes into string resources and shows them in a dialog. It also
 * works out distances in miles, builds date labels and a support email intent, and adds location
 * and listing values to ad parameter maps. Several helpers read state that other code saved
 * through AppPreferenceUtil (last device location, last entered location and method, subscription
 * times), so their results depend on what was stored there. The parameter builders fill a map the
 * caller supplies, and any value they can't find becomes a single space so the keys they cover are
 * present afterwards. The static caches storeLocatorIds, mDensity and sRobotoLight are filled on
 * first use and reused after that.
 */
package com.galvanor.search.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galvanor.search.R;
import com.galvanor.search.home.GalvanorSearchActivity;
import com.galvanor.service.data.GeoLocation;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.Person;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.util.CommonUtils;
import com.galvanor.util.GalvanorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppUtil {
    
    public static final String BIZ_SEARCH_SITE_ID_DETAILS = "39876";
    /**
     * The details-map id is the same as the details id, so both screens report under one site id;
     * the other *_DETAILS_MAP and HISTORY_SITE_ID_LIST constants follow the same pattern.
     */
    public static final String BIZ_SEARCH_SITE_ID_DETAILS_MAP = BIZ_SEARCH_SITE_ID_DETAILS;
    
    public static final String BIZ_SEARCH_SITE_ID_MAP = "39875";
    
    public static final String BIZ_SEARCH_SITE_ID_NO_RESULTS = "39972";
    
    public static final String BIZ_SEARCH_SITE_ID_SERP = "39874";

    public static final String REV_PHONE_CALL_LOG_SITE_ID = "44756";
    
    public static final String PEOPLE_SEARCH_SITE_ID_DETAILS = "39879";
    public static final String PEOPLE_SEARCH_SITE_ID_DETAILS_MAP = PEOPLE_SEARCH_SITE_ID_DETAILS;
    
    public static final String PEOPLE_SEARCH_SITE_ID_MAP = "39878";
    
    public static final String PEOPLE_SEARCH_SITE_ID_NO_RESULTS = "39971";
    
    public static final String PEOPLE_SEARCH_SITE_ID_SERP = "39877";
    
    public static final String REV_PHONE_SEARCH_SITE_ID_DETAILS = "39882";
    public static final String REV_PHONE_SEARCH_SITE_ID_DETAILS_MAP = REV_PHONE_SEARCH_SITE_ID_DETAILS;
    
    public static final String REV_PHONE_SEARCH_SITE_ID_MAP = "39881";
    
    public static final String REV_PHONE_SEARCH_SITE_ID_NO_RESULTS = "44537";
    
    public static final String REV_PHONE_SEARCH_SITE_ID_SERP = "39880";
    
    public static final String REV_ADDR_SEARCH_SITE_ID_DETAILS = "44536";
    public static final String REV_ADDR_SEARCH_SITE_ID_DETAILS_MAP = REV_ADDR_SEARCH_SITE_ID_DETAILS;

    public static final String REV_ADDR_SEARCH_SITE_ID_MAP = "44534";
    
    public static final String REV_ADDR_SEARCH_SITE_ID_NO_RESULTS = "44530";
    
    public static final String REV_ADDR_SEARCH_SITE_ID_SERP = "44534";

    public static final String NEARBY_PEOPLE_SITE_ID_DETAILS = "48540";
    public static final String NEARBY_PEOPLE_SITE_ID_DETAILS_MAP = NEARBY_PEOPLE_SITE_ID_DETAILS;
    
    public static final String NEARBY_PEOPLE_SITE_ID_MAP = "48539";
    
    public static final String NEARBY_PEOPLE_SITE_ID_SERP = "48539";

    public static final String NEARBY_BIZ_SITE_ID_DETAILS = "48659";
    public static final String NEARBY_BIZ_SITE_ID_DETAILS_MAP = NEARBY_BIZ_SITE_ID_DETAILS;
    
    public static final String NEARBY_BIZ_SITE_ID_MAP = "48658";
    
    public static final String NEARBY_BIZ_SITE_ID_SERP = "48658";

    public static final String HOME_PAGE_SITE_ID = "39872";
    
    public static final String HISTORY_SITE_ID_MAP = "44443";
    public static final String HISTORY_SITE_ID_LIST = HISTORY_SITE_ID_MAP;
    
    public static final String STORE_LOCATOR_SITE_ID_SERP = "44538";
    
    public static final String AD_MARVEL_FIRST_NAME = "FFN";
    public static final String AD_MARVEL_LAST_NAME = "FLN";
    public static final String AD_MARVEL_CITY = "FCT";
    public static final String AD_MARVEL_STATE = "FST";
    public static final String AD_MARVEL_ZIP = "FZP";
    
    public static final String AD_MARVEL_RESULT_FIRST_NAME = "RFN";
    public static final String AD_MARVEL_RESULT_LAST_NAME = "RLN";
    public static final String AD_MARVEL_RESULT_CITY = "RCT";
    public static final String AD_MARVEL_RESULT_STATE = "RST";
    public static final String AD_MARVEL_RESULT_ZIP = "RZP";
    
    public static final String AD_MARVEL_CATEGORY_ID = "CATEGORY_ID";
    public static final String AD_MARVEL_KEYWORDS = "KEYWORDS";
    
    public static final String AD_MARVEL_UNIQUE_ID = "UNIQUE_ID";
    public static final String AD_MARVEL_POSTAL_CODE = "POSTAL_CODE";
    
    public static final String AD_MARVEL_LISTING_TYPE = "LISTING_TYPE";
    public static final String AD_MARVEL_LISTING_TYPE_WORK = "work";
    
    public static final int NOTIFICATION_ID = 12345;
    
    public static final String USER_ACTION_PURCHASE = "purchase";
    public static final String USER_ACTION_LAUNCH = "launch";
    public static final String NO_PREMIUM_DATA = "noPremiumData";
    
    public static final String STANDARD_LISTING = "standard";
    
    /**
     * Five days in seconds (5 × 86400). getFormattedDate uses it as the upper bound for
     * weekday-style labels.
     */
    public static final long FIVE_DAY_IN_SECOND = 432000;
    /**
     * One day in seconds (24 × 60 × 60). getFormattedDate uses it to mark the end of the
     * "yesterday" window.
     */
    public static final long ONE_DAY_IN_SECOND = 86400;
    
    public static final String ADMARVEL_PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";
    
    /**
     * Measured in minutes. It is not final, so other code can reassign it at runtime.
     */
    public static int OLD_DEVICE_LOCATION_THRESHOLD_IN_MINS = 15;
    
    /**
     * Multiplies a distance in meters to give miles; for example 1609 m × 0.000621371192 ≈ 1.0
     * mile.
     */
    private static final float METER_TO_MILES = 0.000621371192f;
    
    /**
     * Maps a numeric service error code to a message string resource. Codes 8 and 9 share the
     * missing-last-name message. Any code that isn't listed, such as 2, 3 or 5, falls through to
     * the generic server error, so the result is never the initial 0.
     */
    public static int getErrorMessageResourceIdForErrorCode(int error) {
        int resourceId = 0;
        switch (error) {
            case 0:
                resourceId = R.string.error_network_unavailable;
                break;
            case 1:
                resourceId = R.string.error_service_unavailable;
                break;
            case 4:
                resourceId = R.string.error_invalid_location;
                break;
            case 8:
            case 9:
                resourceId = R.string.error_no_last_name;
                break;
            case 10:
                resourceId = R.string.error_insufficient_parameters;
                break;
            case 11:
                resourceId = R.string.error_invalid_phone_number;
                break;
            default:
                resourceId = R.string.error_other_server_error;
                break;
        }
        return resourceId;
    }
    
    /**
     * Shows a cancelable dialog whose only button dismisses it. The context has to be one that can
     * host a dialog window, such as an Activity.
     */
    public static void showError(Context context, int resourceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setCancelable(true)
        .setMessage(resourceId)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the distance in miles from the last saved device location to the given point. It
     * returns null when the point, the saved location or the saved location's coordinates are
     * missing, so callers must handle null.
     */
    public static Float distaceFromDeviceLocation(Context context, GeoLocation geoLocation) {
        Float result = null;
        Location deviceLocation = AppPreferenceUtil.getInstance(context).getLastDeviceLocationEntry();
        if (geoLocation != null && deviceLocation != null && deviceLocation.geoLocation != null) {
            result = AppUtil.distanceBetweenPoints(deviceLocation.geoLocation.latitude, //
                    deviceLocation.geoLocation.longitude, //
                    geoLocation.latitude, //
                    geoLocation.longitude);
        }
        return result;
    }
    
    /**
     * distanceBetween writes the meter distance into results[0], and the extra array slots hold
     * the bearings it may also write. For example, 1000 m comes back as about 0.621 miles, boxed
     * into a Float.
     */
    public static Float distanceBetweenPoints(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[5];
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        float distance = results[0];
        return distance * METER_TO_MILES;
    }
    
    /**
     * In-memory copy of the store-locator category ids; null or empty means they have not been
     * loaded yet.
     */
    private static String storeLocatorIds;
    
    /**
     * Reads from preferences only while the cache is empty. If the stored value is also empty,
     * every call goes back to preferences.
     */
    public static String getStoreLocatorCategoryIds(Context context) {
        if (TextUtils.isEmpty(storeLocatorIds)) {
            storeLocatorIds = AppPreferenceUtil.getInstance(context).getStoreLocatorCategoryIds();
        }
        return storeLocatorIds;
    }
    
    /**
     * Null or empty ids are ignored, so the cache and the stored value both stay as they were.
     */
    public static void setStoreLocatorCategories(Context context, String ids) {
        if (!TextUtils.isEmpty(ids)) {
            storeLocatorIds = ids;
            AppPreferenceUtil.getInstance(context).setStoreLocatorCategoryIds(ids);
        }
    }
    
    /**
     * The cast truncates toward zero. At density 1.5, 10 dp gives 15 px; at density 1.33, 3 dp
     * gives 3.99, which becomes 3 px.
     */
    public static int dipsToPx(Context context, int dp) {
        return (int)(dp * getDisplayDensity(context));
    }
    
    /**
     * Zero means the display density has not been measured yet.
     */
    private static float mDensity = 0;
    
    /**
     * Queries the default display's metrics only once and caches the density. Later changes to the
     * display are not picked up.
     */
    private static float getDisplayDensity(Context context) {
        if (mDensity == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            mDensity = metrics.density;
        }
        return mDensity;
    }
    /**
     * Sets the back image, the app icon and the overflow menu drawable. The action bar and its
     * image views must already exist.
     */
    public static void setupActionBar(IcsActionBar actionBar) {
        actionBar.backActionImage.setImageResource(R.drawable.ic_ab_back);
        actionBar.appIcon.setImageResource(R.drawable.header_w_icon);
        actionBar.menuIconDrawable = R.drawable.ic_menu_moreoverflow_light;
    }
    
    public static void startSearchInputActivity(Activity activity, int type, String strReviseSearchText, String strReviseSearchLocation, boolean populateFullSearchText) {
        Intent intent = GalvanorSearchActivity.getSearchInputIntent(activity, //
               type, strReviseSearchText, strReviseSearchLocation, populateFullSearchText);
           // The new-task flag is set before the launch.
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           activity.startActivity(intent);
    }
    
    /**
     * Puts the postal code from the saved device location into the map, then fills city, state and
     * zip from one source. With method 2 it uses the last entered location, with method 1 the
     * device location, and otherwise it parses the location argument. For example, method 1 with
     * no saved device location falls through to parsing. Empty fields are skipped, and the final
     * step pads any key that is still missing with a space.
     */
    public static void addCustomLocationParams(final Context context, final Map<String, Object> customParams, final String location) {
        // Location method: 0 = none, 1 = device location, 2 = last entered location
        int locationProvider = AppPreferenceUtil.getInstance(context).getLastLocationMethod(0);
        Location lastLocationEntry = AppPreferenceUtil.getInstance(context).getLastLocationEntry();
        Location lastDeviceLocation = AppPreferenceUtil.getInstance(context).getLastDeviceLocationEntry();
        // The postal code always comes from the device location, whatever method is selected.
        // Unlike the other fields, the stored zip is put here without an emptiness check.
        if(lastDeviceLocation != null) {
            customParams.put(AD_MARVEL_POSTAL_CODE, lastDeviceLocation.zip);
        } else {
            customParams.put(AD_MARVEL_POSTAL_CODE, " ");
        }
        if (locationProvider == 2 && lastLocationEntry != null) {
            if (!TextUtils.isEmpty(lastLocationEntry.city)) {
                customParams.put(AD_MARVEL_CITY, lastLocationEntry.city);
            }
            
            if (!TextUtils.isEmpty(lastLocationEntry.state)) {
                customParams.put(AD_MARVEL_STATE, lastLocationEntry.state);
            }
            if (!TextUtils.isEmpty(lastLocationEntry.zip)) {
                customParams.put(AD_MARVEL_ZIP, lastLocationEntry.zip);
            }
        } else if (locationProvider == 1 && lastDeviceLocation != null){
            if (!TextUtils.isEmpty(lastDeviceLocation.city)) {
                customParams.put(AD_MARVEL_CITY, lastDeviceLocation.city);
            }
            if (!TextUtils.isEmpty(lastDeviceLocation.state)) {
                customParams.put(AD_MARVEL_STATE, lastDeviceLocation.state);
            }
            if (!TextUtils.isEmpty(lastDeviceLocation.zip)) {
                customParams.put(AD_MARVEL_ZIP, lastDeviceLocation.zip);
            }
        } else {
            // Only the city, state and zip entries of the parsed map are used; a null or empty map
            // adds nothing.
            HashMap<String, String> addressParts = GalvanorUtil.parseAddressStringToMap(location);
            if (addressParts != null && !addressParts.isEmpty()) {
                if (addressParts.containsKey("city")) {
                    customParams.put(AD_MARVEL_CITY, addressParts.get("city"));
                }
                if (addressParts.containsKey("state")) {
                    customParams.put(AD_MARVEL_STATE, addressParts.get("state"));
                }
                if (addressParts.containsKey("zip")) {
                    customParams.put(AD_MARVEL_ZIP, addressParts.get("zip"));
                }
            }
        }
        // Pads each missing key with a single space so the keys are present afterwards. A value
        // that is already present is kept, including one the caller put in the map before this
        // call.
        if (!customParams.containsKey(AD_MARVEL_CITY)) {
            customParams.put(AD_MARVEL_CITY, " ");
        }
        if (!customParams.containsKey(AD_MARVEL_STATE)) {
            customParams.put(AD_MARVEL_STATE, " ");
        }
        if (!customParams.containsKey(AD_MARVEL_ZIP)) {
            customParams.put(AD_MARVEL_ZIP, " ");
        }
    }
    
    /**
     * Writes the five result keys from the listing's primary person and address. Names come only
     * from a Listing instance; any other ListingBase, or a null listing, gets blank names. A null
     * listing or address gives a space for every address key.
     */
    public static void addDynamicListingParams(ListingBase listingBase, Map<String, Object> customParams) {
        Person person = null;
        if (listingBase != null && listingBase instanceof Listing) {
            person = ((Listing)listingBase).getPrimaryPerson();
        }
        if (person != null && !TextUtils.isEmpty(person.firstName)) {
            customParams.put(AD_MARVEL_RESULT_FIRST_NAME, person.firstName);
        } else {
            customParams.put(AD_MARVEL_RESULT_FIRST_NAME, " ");
        }
        if (person != null && !TextUtils.isEmpty(person.lastName)) {
            customParams.put(AD_MARVEL_RESULT_LAST_NAME, person.lastName);
        } else {
            customParams.put(AD_MARVEL_RESULT_LAST_NAME, " ");
        }
        if (listingBase != null && listingBase.address != null && !TextUtils.isEmpty(listingBase.address.city)) {
            customParams.put(AD_MARVEL_RESULT_CITY, listingBase.address.city);
        } else {
            customParams.put(AD_MARVEL_RESULT_CITY, " ");
        }
        
        if (listingBase != null && listingBase.address != null &&  !TextUtils.isEmpty(listingBase.address.state)) {
            customParams.put(AD_MARVEL_RESULT_STATE, listingBase.address.state);
        } else {
            customParams.put(AD_MARVEL_RESULT_STATE, " ");
        }
        if (listingBase != null && listingBase.address != null && !TextUtils.isEmpty(listingBase.address.zip)) {
            customParams.put(AD_MARVEL_RESULT_ZIP, listingBase.address.zip);
        } else {
            customParams.put(AD_MARVEL_RESULT_ZIP, " ");
        }
    }
    
    /**
     * Each pattern starts its time part after a newline, so a label put in front (today,
     * yesterday) or the weekday or month/day sits on its own line. These formatter instances are
     * static and shared.
     */
    private static SimpleDateFormat lastTwoDayFormat = new SimpleDateFormat("\nh:mm aa");
    private static SimpleDateFormat lastFiveDayFormat = new SimpleDateFormat( "EE\nh:mm aa");
    private static SimpleDateFormat defaultFormat = new SimpleDateFormat( "M/dd\nh:mm aa");
    
    /**
     * dateSeconds is the age of the date in seconds, and nowSeconds is the number of seconds since
     * local midnight. An age below nowSeconds means today, one more day means yesterday, up to
     * five more days gives the weekday, and anything older gives month/day. For example, at 10:00
     * (nowSeconds 36000) a date 30 hours old (108000) is below 122400, so it is labeled yesterday.
     * A future date has a negative age and is labeled today, and a null date returns null.
     */
    public static String getFormattedDate(Context context, Date date) {
        String formatedDateString = null;
        if (date != null) {
            long dateSeconds = System.currentTimeMillis() / 1000 - date.getTime() / 1000;
            Date today = new Date();
            long nowSeconds = today.getHours() * 60 * 60 + today.getMinutes() * 60 + today.getSeconds();
            if (dateSeconds < nowSeconds) { // today
                formatedDateString = context.getString(R.string.today) + lastTwoDayFormat.format(date);
            } else if (dateSeconds < nowSeconds + ONE_DAY_IN_SECOND) { // yesterday
                formatedDateString = context.getString(R.string.Yesterday) + lastTwoDayFormat.format(date);
            } else if (dateSeconds < nowSeconds + FIVE_DAY_IN_SECOND) {
                formatedDateString = lastFiveDayFormat.format(date);
            } else {
                formatedDateString = defaultFormat.format(date);
            }
        }
        return formatedDateString;
    }
    
    /**
     * Returns the sign of the comparison by comparing directly rather than subtracting, so very
     * large gaps between the two values cannot overflow.
     */
    public static int compareUtc(long date1, long date2) {
        if (date1 > date2) {
            return 1;
        } else if (date1 < date2){
            return -1;
        } else {
            return 0;
        }
    }
    
    /**
     * The subscription counts as enabled only while the current time in milliseconds is strictly
     * before the saved end time.
     */
    public static boolean isSubscriptionEnabled(Context context) {
        long endTime = AppPreferenceUtil.getInstance(context.getApplicationContext()).getSubscriptionEndTime();
        return System.currentTimeMillis() < endTime;
    }
    
    /**
     * True when the last saved check is less than 24 hours old; 24 × 60 × 60 × 1000 = 86,400,000
     * ms fits in an int. A check time in the future also returns true.
     */
    public static boolean isSubscriptionCheckedinLast24Hours(Context context) {
        long checkedTime = AppPreferenceUtil.getInstance(context.getApplicationContext()).getSubscriptionCheckedTime();
        return System.currentTimeMillis() - 24 * 60 * 60 * 1000 < checkedTime;
    }
    
    /**
     * Builds a send intent for email clients, addressed to the contact address with the contact
     * subject. The body starts with a placeholder in angle brackets and a separator line, then
     * labeled lines for device model, manufacturer, OS version, the first 8 characters of the
     * device id, the app name, and the app version joined to the build version with a dot.
     */
    public static Intent createEmailIntentWithDeviceInfo(final Context context) {
        // Setup intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
            new String[] { context.getString(R.string.contact_email) });
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_subject));
        intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder().append("<")
            .append(context.getString(R.string.contact_message_placeholder)).append(">\n\n")
            .append("------------------\n")
            .append(context.getString(R.string.contact_model)).append(android.os.Build.MODEL)
            .append("\n")
            .append(context.getString(R.string.contact_manufacturer))
            .append(android.os.Build.MANUFACTURER).append("\n")
            .append(context.getString(R.string.contact_os)).append("\n")
            .append(context.getString(R.string.contact_os_version))
            .append(android.os.Build.VERSION.RELEASE).append("\n")
            .append(context.getString(R.string.contact_id))
            .append(CommonUtils.getDeviceID(context).substring(0, 8)).append("\n")
            .append(context.getString(R.string.contact_app))
            .append(context.getString(R.string.app_name)).append("\n")
            .append(context.getString(R.string.contact_version))
            .append(AppConfigUtil.getAppVersion(context)).append(".")
            .append(context.getString(R.string.wp_build_version)).toString());
        return intent;
    }
    
    /**
     * The flag comes from a boolean resource, so it can differ between resource sets.
     */
    public static boolean adsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enable_ads);
    }
    
    // Roboto Light typeface, loaded lazily from assets
    private static Typeface sRobotoLight;
    /**
     * Only the first caller's context is used to load the font; later calls ignore their context
     * and return the cached typeface.
     */
    public static Typeface getLightTypeface(Context context) {
        if (sRobotoLight == null) {
            sRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        return sRobotoLight;
    }
}
