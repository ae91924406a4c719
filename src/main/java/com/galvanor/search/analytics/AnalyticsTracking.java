/*
 * Holds the fixed strings that name screens, event categories, actions, suffixes, labels,
 * affiliation and currency for analytics events. It also holds two lookup maps, each filled once
 * in a static block and then wrapped read-only. trackMenuItemSelected turns a selected menu item
 * into a menu-category event, sent through the analytics object from GalvanorUtil.getAnalytics
 * with the caller's screen name as the third argument. Labels.getLabelFromIabResponse turns an
 * in-app billing response code into a label string, with a fallback for codes it has no entry for.
 */
package com.galvanor.search.analytics;

import android.view.MenuItem;

import com.galvanor.search.R;
import com.galvanor.util.GalvanorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracking {

    /**
     * Maps the five tracked menu item resource ids to their action names; any other id has no
     * entry and so produces no event.
     */
    private static final Map<Integer, String> sMenuItemIdToActionMap;
    static {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(R.id.menu_home_item, Actions.HOME_ACTION);
        map.put(R.id.menu_recent_results_item, Actions.HISTORY_ACTION);
        map.put(R.id.menu_about_item, Actions.ABOUT_ACTION);
        map.put(R.id.menu_help_item, Actions.HELP_ACTION);
        map.put(R.id.menu_settings_item, Actions.SETTINGS_ACTION);
        // Wrapped read-only after filling so the mapping can't change; the static block runs once
        // when the class loads, before any call to trackMenuItemSelected can read it.
        sMenuItemIdToActionMap = Collections.unmodifiableMap(map);
    }

    /**
     * Sends an event with category MENU_CATEGORY, the mapped action, and screenName as the third
     * value. For example, selecting menu_help_item while on HOME_SCREEN sends menu, help, home. An
     * item whose id is not one of the five mapped ids is ignored and nothing is sent.
     */
    public static void trackMenuItemSelected(MenuItem item, String screenName) {
        // Checking containsKey first keeps an unmapped id from passing a null action to
        // trackEvent, since get on a HashMap returns null for a missing key.
        if (sMenuItemIdToActionMap.containsKey(item.getItemId())) {
            GalvanorUtil.getAnalytics().trackEvent(Categories.MENU_CATEGORY, sMenuItemIdToActionMap.get(item.getItemId()), screenName);
        }
    }

    /**
     * Screen names passed as the screenName argument; each home tab name is HOME_SCREEN followed
     * by a dotted segment, as in home.people.
     */
    public static class Screens {
        // UNKNOWN
        // -------
        public static final String UNKNOWN_SCREEN = "unknown";

        // HOME PAGE
        // ---------
        public static final String HOME_SCREEN = "home";

        public static final String CATEGORIES_GRID_TAB_SCREEN = "home.biz";

        public static final String NEARBY_PEOPLE_TAB_SCREEN = "home.people";

        public static final String NEARBY_ADDRESS_TAB_SCREEN = "home.address";

        public static final String UNIDENTIFIED_NUMBERS_TAB_SCREEN = "home.phone";

        // SERPs
        // -----
        public static final String ADDRESS_SERP_SCREEN = "address.serp";
        public static final String PEOPLE_SERP_SCREEN = "people.serp";
        public static final String BUSINESS_SERP_SCREEN = "biz.serp";
        public static final String PHONE_SERP_SCREEN = "phone.serp";
        public static final String HISTORY_SERP_SCREEN = "history.serp";
        public static final String NEARBY_PEOPLE_SERP_SCREEN = "neighbor.serp";
        /**
         * Shares the biz.serp text of BUSINESS_SERP_SCREEN and adds a .category segment, so the
         * two differ only in that ending.
         */
        public static final String NEARBY_BUSINESS_SERP_SCREEN = "biz.serp.category";

        // DETAILs PAGEs
        // ------------
        public static final String BUSINESS_DETAILS_SCREEN = "biz.details";
        public static final String PEOPLE_DETAILS_SCREEN = "people.details";
        public static final String PEOPLE_ROLLUP_SCREEN = "people.rollup";

        // HISTORY PAGE
        // ------------
        public static final String RECENT_CALLS_SCREEN = "recent.calls";

        // OTHER
        // -----
        public static final String USER_ACCOUNT_SCREEN = "user.account";
        public static final String ABOUT_SCREEN = "about";
        public static final String HELP_SCREEN = "help";
        public static final String SETTINGS_SCREEN = "settings";

        // REPORTING
        // -----
        public static final String REPORT_PHONE_SCREEN = "report.phone";
        public static final String REPORT_BUSINESS_SCREEN = "report.biz";
    }

    /**
     * Event category names; MENU_CATEGORY is the one trackMenuItemSelected uses for every event it
     * sends.
     */
    public static class Categories {
        public static final String CATEGORIES_GRID_CATEGORY = "category";

        public static final String SERP_CATEGORY = "serp";

        public static final String DETAILS_CATEGORY = "details";

        public static final String HISTORY_CATEGORY = "history";

        public static final String MENU_CATEGORY = "menu";

        public static final String CONSUMABLE_CATEGORY = "consumable";

        public static final String NOTIFICATION_CATEGORY = "notification";

        public static final String WIDGET_CATEGORY = "widget";

        public static final String SETTINGS_CATEGORY = "settings";

        public static final String PREMIUM_CATEGORY = "premium";

        public static final String ACCOUNT_CATEGORY = "account";

        public static final String PHONES_CATEGORY = "phones";

        public static final String REPORT_CATEGORY = "report";
    }

    /**
     * Action names; the five values in sMenuItemIdToActionMap come from the menu group below.
     * Several actions have a twin whose string is the plain action with .shown appended, as with
     * call and call.shown.
     */
    public static class Actions {
        public static final String UNKNOWN_ACTION = "unknown";

        // Menu items
        public static final String HOME_ACTION = "home";
        public static final String HISTORY_ACTION = "history";
        public static final String ABOUT_ACTION = "about";
        public static final String HELP_ACTION = "help";
        public static final String SETTINGS_ACTION = "settings";
        /**
         * Neither of these two is a value in sMenuItemIdToActionMap, so trackMenuItemSelected
         * never sends them.
         */
        public static final String MENU_ACTION = "menu";
        public static final String MENU_SHOWN_ACTION = "menu.shown";

        // Actions
        public static final String SEARCH_ACTION = "search";
        public static final String MICROPHONE_ACTION = "microphone";
        public static final String CLEAR_ALL_ACTION = "clear_all";
        public static final String SEARCH_SUGGESTIONS_ENABLED_ACTION = "search_suggestions_enabled";
        public static final String SEARCH_SUGGESTIONS_DISABLED_ACTION = "search_suggestions_disabled";
        public static final String SELECT_ACTION = "select";
        public static final String PURCHASE_COMPLETE_ACTION = "purchase_complete";
        public static final String MONTHLY_SUBSCRIPTION_ACTION = "monthly_subscription";
        public static final String RESTORE_SUBSCRIPTION_ACTION = "restore_subscription";
        public static final String UPSELL_MATCH_ACTION = "upsell.match";
        public static final String UPSELL_NO_MATCH_ACTION = "upsell.nomatch";
        public static final String UPSELL_GO_ACTION = "upsell.go";
        public static final String UPSELL_GO_SHOWN_ACTION = "upsell.go.shown";
        public static final String CANCEL_ACTION = "cancel";
        public static final String CALL_ACTION = "call";
        public static final String ADD_TO_CONTACTS_ACTION = "add_to_contacts";
        public static final String EDIT_ACTION = "edit";
        public static final String REMOVE_ACTION = "remove";
        public static final String SHARE_ACTION = "share";
        public static final String CLICK_ACTION = "click";
        public static final String LOGOUT_ACTION = "logout";
        public static final String SET_LOCATION_ACTION = "set_location";
        public static final String LOCATE_ME_ACTION = "locate_me";
        public static final String MAP_EXPAND_ACTION = "map.expand";
        public static final String MAP_PIN_CLICK_ACTION = "map.pin_click";
        public static final String MAP_CONTRACT_ACTION = "map.contract";
        public static final String MAP_SEARCH_AGAIN_ACTION = "map.search_again";
        public static final String UPSELL_MONTHLY_ACTION = "upsell.monthly";
        public static final String UPSELL_ONE_TIME_ACTION = "upsell.onetime";
        public static final String UPSELL_MONTHLY_SUCCESS_ACTION = "upsell.monthly.sucess";
        public static final String UPSELL_ONE_TIME_SUCCESS_ACTION = "upsell.onetime.success";
        public static final String UPSELL_MONTHLY_FAILED_ACTION = "upsell.monthly.failed";
        public static final String UPSELL_ONE_TIME_FAILED_ACTION = "upsell.onetime.failed";
        public static final String CALL_SHOWN_ACTION = "call.shown";
        public static final String TEXT_SHOWN_ACTION = "text.shown";
        public static final String TEXT_ACTION = "text";
        public static final String WEBSITE_ACTION = "website";
        public static final String WEBSITE_SHOWN_ACTION = "website.shown";
        public static final String BUSINESS_SEND_ACTION = "biz.send";
        public static final String PHONE_SEND_ACTION = "phone.send";
        public static final String PHONE_CANCEL_ACTION = "phone.cancel";
        public static final String PHONE_TYPE_ACTION = "phone.type";
        public static final String REPORT_LISTING_ACTION = "report_listing";
        public static final String REPORT_LISTING_SHOWN_ACTION = "report_listing.shown";
        public static final String CALL_LOG_ACTION = "call_log";
        public static final String LISTING_ACTION = "listing";
        public static final String LOAD_MORE_COMMENTS_ACTION = "load_more_comments";
        public static final String LOAD_MORE_COMMENTS_SHOWN_ACTION = "load_more_comments.shown";
        public static final String DIRECTIONS_ACTION = "directions";
        public static final String CLAIM_ACTION = "claim";
    }

    /**
     * As text, NO_RESULTS_SUFFIX begins with a dot like the dotted screen names, while the other
     * three begin with an underscore like the underscored action names.
     */
    public static class Suffixes {
        public static final String NO_RESULTS_SUFFIX = ".no_results";

        public static final String SUCCESS_SUFFIX = "_success";
        public static final String FAILED_SUFFIX = "_failed";

        public static final String CLAIMED_SUFFIX = "_claimed";
    }

    public static class Labels {
        /**
         * Filled once in the static block below and wrapped read-only; codes 0 and 2 have no
         * entry, so getLabelFromIabResponse sends them to its fallback.
         */
        private static Map<Integer, String> sLabelFromIabResponseMap;
        static {
            // Keys are in-app billing response codes
            Map<Integer, String> map = new HashMap<Integer, String>();
            map.put(1, "user.canceled");
            map.put(3, "billing.unavailable");
            map.put(4, "item.unavailable");
            map.put(5, "developer.error");
            map.put(6, "error");
            map.put(7, "item.already.owned");
            map.put(8, "item.not.owned");
            sLabelFromIabResponseMap = Collections.unmodifiableMap(map);
        }

        /**
         * Returns the label for a mapped code, so 7 gives item.already.owned. Any other value,
         * including 0, 2, negatives or anything above 8, gives unknown.error, so the result is
         * never null.
         */
        public static String getLabelFromIabResponse(int response) {
            if (sLabelFromIabResponseMap.containsKey(response)) {
                return sLabelFromIabResponseMap.get(response);
            } else {
                return "unknown.error";
            }
        }
    }

    /**
     * Single affiliation and currency values, kept here alongside the other analytics strings.
     */
    public static class Affiliations {
        public static final String GALVANOR_AFFILIATION = "Galvanor";
    }

    public static class Currencies {
        public static final String USD_CURRENCY = "USD";
    }
}
