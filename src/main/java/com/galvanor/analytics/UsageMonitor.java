/*
 * Counts app events in persistent storage and turns the counts into a periodic report string.
 * Callers pass one of the event-name constants to registerUsage, which adds a tally to the stored
 * count for that name, but only if the name is in the fixed set built by the static block.
 * getUsageString emits the non-zero counts only when the report interval has passed since the last
 * report and reporting is not locked, and it locks reporting once it emits anything. resetUsage
 * then zeroes every counter, stamps the report time and unlocks. The counts, the lock and the
 * times all live in the preference store reached through PreferenceUtil, so the class itself holds
 * only the key set.
 */
package com.galvanor.analytics;

import android.content.Context;

import com.galvanor.util.PreferenceUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Each public string constant is both the preference key under which its count is kept and the
 * name written into the report. A constant takes part only if the static block adds it to the set.
 * registerUsage drops any other key, including the two private bookkeeping keys below.
 */
public class UsageMonitor {

    /**
     * Holds the keys that registerUsage accepts and that the report, reset and debug methods walk.
     * It is assigned once in the static block and never replaced.
     */
    private static Set<String> usageCounters;
    /**
     * Default report interval: 24*60*60*1000 = 86,400,000 ms, well inside int range. It is used
     * only when no interval has been stored under REPORT_INTERVAL_KEY.
     */
    private static final int ONE_DAY_MILLIS = 24*60*60*1000;   // 24 hours; alter as necessary

    // These keys have special names so as not to conflict with the event names
    private static final String LAST_USAGE_REPORT_TIME_KEY = "lastUsageReportTime";
    /**
     * Stored through setUsageForKey like an event count, but kept out of usageCounters, so it is
     * never reported or zeroed by resetUsage.
     */
    private static final String REPORT_INTERVAL_KEY = "reportInterval";

    // reverse lookup
    public static final String REVERSE_ADDRESS_SEARCH = "ra_rq";

    // call/sms initiation
    public static final String INITIATED_CALL = "na_ca";
    public static final String INITIATED_SMS = "na_tx";

    // incoming call state
    public static final String INCOMING_CALL_REQUEST = "ic_rq";
    public static final String INCOMING_CALL_REQUEST_SUCCESS = "ic_rq_s";
    public static final String INCOMING_CALL_REQUEST_FAIL = "ic_rq_f";
    public static final String INCOMING_CALL_REQUEST_MATCH = "ic_rq_m";
    public static final String INCOMING_CALL_REQUEST_NOMATCH = "ic_rq_n";
    public static final String INCOMING_CALL_UNIDENTIFIED = "ic_un";

    // scid rolling status
    public static final String SCID_INITIAL_CALLS_MINED = "sc_ca_ct";
    public static final String SCID_INITIAL_ENTITIES_MATCHED = "sc_am";
    public static final String SCID_INITIAL_ENTITIES_MINED = "sc_ct";
    public static final String SCID_INITIAL_TEXTS_MINED = "sc_tx_ct";
    public static final String INCOMING_TEXT = "it_ct";
    public static final String OUTGOING_TEXT = "ot_ct";

    // outgoing call state
    public static final String OUTGOING_CALL = "oc_ct";
    public static final String OUTGOING_CALL_UNIDENTIFIED = "oc_un";

    // incoming call caching
    public static final String INCOMING_CALL_CACHE_MATCH = "ic_cm";
    public static final String INCOMING_CALL_ADDR_BOOK_MATCH = "ic_am";
    public static final String INCOMING_CALL_COUNT = "ic_ct";

    // reverse number lookup
    public static final String REVERSE_PHONE_SEARCH_REQUESTS_INITIATED = "rp_rq";
    public static final String REVERSE_PHONE_SEARCH_REQUEST_SUCCESS = "rp_rq_s";
    public static final String REVERSE_PHONE_SEARCH_REQUEST_FAIL = "rp_rq_f";
    public static final String REVERSE_PHONE_SEARCH_REQUEST_MATCH = "rp_rq_m";
    public static final String REVERSE_PHONE_SEARCH_CACHE_MATCH = "rp_ca_m";

    // business
    public static final String BUSINESS_SEARCH_REQUESTS_INITIATED = "bs_rq";
    public static final String BUSINESS_SEARCH_FROM_STORE_LOCATOR = "bs_sl_rq";
    public static final String SERP_VIEW_BUSINESS = "sv_bs";
    public static final String PHONE_CALL_BUSINESS = "bs_ca";
    public static final String TIP_TRENDING_CLICK = "bs_tip";

    // business search nearby me
    public static final String NEARBY_BUSINESS_SEARCH_HOME = "bs_nr_mm";
    public static final String NEARBY_BUSINESS_SEARCH_DETAILS = "bs_nr_ld";
    public static final String CATEGORY_PICKER_SEARCH="bs_cat";

    // people
    public static final String PEOPLE_SEARCH_REQUESTS_INITIATED = "ps_rq";
    public static final String SERP_VIEW_PEOPLE = "sv_ps";
    public static final String PHONE_CALL_PERSON = "ps_ca";

    // people search nearby me
    public static final String NEARBY_PEOPLE_SEARCH_HOME = "ps_nr_mm";
    public static final String NEARBY_PEOPLE_SEARCH_DETAILS = "ps_nr_ld";
    public static final String STORE_LOCATOR_SERP="ps_sl";

    // general
    public static final String SERP_VIEW_REVERSE_PHONE = "sv_rp";
    public static final String RECENT_RESULTS_DETAILS="rr_sr";
    public static final String RECENT_RESULTS_SERP="rr_mr";

    public static final String MAP_OR_DIRECTIONS = "mp_rq";
    public static final String DIRECTIONS_BUTTON_PRESS = "mp_dir_rq";

    public static final String GO_TO_WEBSITE = "ww_rq";
    public static final String SHARE_LISTING = "na_sh";
    public static final String ADD_TO_ADDRESSBOOK = "ac_rq";

    // page views
    public static final String PAGE_VIEW_REVERSE_PHONE = "pv_rp";
    public static final String PAGE_VIEW_RECENT_RESULTS = "pv_rr";
    public static final String PAGE_VIEW_FIND_PERSON = "pv_fp";
    public static final String PAGE_VIEW_FIND_BUSINESS = "pv_fb";
    public static final String PAGE_VIEW_CALL_HISTORY = "pv_ch";
    public static final String PAGE_VIEW_POST_CALL_DIALOG = "pv_pc";

    public static final String PAGE_VIEWS_FREQUENT_CALLER_LIST = "pv_fc";
    public static final String PAGE_VIEWS_RECENT_CALLER_LIST = "pv_rc";
    public static final String PAGE_VIEWS_GLOBAL_STATS = "pv_gs";

    public static final String PAGE_VIEWS_CALLING_CARD_SOCIAL = "pv_cc_so";
    public static final String PAGE_VIEWS_CALLING_CARD_STATS = "pv_cc_st";
    public static final String PAGE_VIEWS_CALLING_CARD_RECENT = "pv_cc_ra";
    public static final String PAGE_VIEWS_CALLING_CARD_DETAILS = "pv_cc_de";
    public static final String ENABLED_DISMISS_ALERT = "eb_dis_alt";


    // infographics
    public static final String INFOGRAPHIC_SHARE_KING_OF_HILL_GLOBAL = "ig_sh_koh_g";
    public static final String INFOGRAPHIC_SHARE_CALL_BOX = "ig_sh_cb";
    public static final String INFOGRAPHIC_SHARE_CALL_BOX_GLOBAL = "ig_sh_cb_g";
    public static final String INFOGRAPHIC_SHARE_TEXT_BOX = "ig_sh_tb";
    public static final String INFOGRAPHIC_SHARE_TEXT_BOX_GLOBAL = "ig_sh_tb_g";
    public static final String INFOGRAPHIC_SHARE_PIE = "ig_sh_p";
    public static final String INFOGRAPHIC_SHARE_PIE_GLOBAL = "ig_sh_p_g";
    public static final String INFOGRAPHIC_SHARE_HISTOGRAM = "ig_sh_h";
    public static final String INFOGRAPHIC_SHARE_HISTOGRAM_GLOBAL = "ig_sh_h_g";


    // widget
    public static final String WIDGET_INSTALLED = "na_wi";
    public static final String WIDGET_CALL = "na_ca_wi";
    public static final String WIDGET_TEXT = "na_tx_wi";
    public static final String WIDGET_LAUNCH_APP = "al_wi";
    public static final String WIDGET_CALLING_CARD = "na_cc_wi";

    // notification
    public static final String NOTIFICATION_LAUNCH_APP="na_stn";
    public static final String TURNED_NEWS_OFF="nw_off";
    public static final String TURNED_WEATHER_OFF="we_off";
    public static final String TURNED_OUTGOING_OFF="oc_off";
    public static final String TURNED_RECENT_ACTIVITY_OFF="rec_off";

    // settings
    public static final String HIDE_FREQUENT="rm_fr";
    public static final String SHOW_FREQUENT="sh_fr";
    public static final String HIDE_RECENT="rm_re";
    public static final String SHOW_RECENT="sh_re";

    // app launch and quit
    public static final String ICON_LAUNCH_APP="na_ic";
    public static final String APP_QUIT="fr_quit";

    public static final String SYSTEM_TRAY_NOTIFICATION_SENT="st_ns";

    // social counters
    public static final String SOCIAL_FACEBOOK_ON="sn_fb_on";
    public static final String SOCIAL_FACEBOOK_OFF="sn_fb_off";
    public static final String SOCIAL_LINKEDIN_ON="sn_li_on";
    public static final String SOCIAL_LINKEDIN_OFF="sn_li_off";
    public static final String SOCIAL_TWITTER_ON="sn_tw_on";
    public static final String SOCIAL_TWITTER_OFF="sn_tw_off";
    public static final String CHECKIN_BUTTON_PRESS="bs_ck";
    public static final String DISABLE_CALLER_ID="ic_off";
    public static final String HOME_SCREEN_VIEW="pv_mm";
    public static final String LISTING_DETAILS_PAGE_VIEW="s_dr";
    public static final String SERP_PAGE_VIEW="s_mr";
    final public static String NEIGHBORHOOD_PICKER_VIEW="pv_hd";

    // social clickthrus
    public static final String SOCIAL_CLICKTHRU_FB="sn_fb_cl";
    public static final String SOCIAL_CLICKTHRU_TW="sn_tw_cl";
    public static final String SOCIAL_CLICKTHRU_LI="sn_li_cl";

    // menu clicks
    public static final String MENU_CLICK="bs_menu";

    // tabs, dialer and quick actions
    public static final String PAGE_VIEWS_CONTACTS_LIST = "pv_con";
    public static final String NUM_TIMES_WP_INSTALL_CLICKED = "na_WP";
    public static final String PAGE_VIEWS_BLOCK_LIST = "pv_blklst";
    public static final String PAGE_VIEWS_ACCOUNT_TAB = "pv_set_acct";
    public static final String PAGE_VIEWS_SETTINGS_TAB = "Pv_set_set";
    public static final String PAGE_VIEWS_BLOCKING_TAB = "Pv_set_blck";
    public static final String NUM_CALLS_INITIATED_FROM_DIALER = "na_ca_dial";
    public static final String NUM_TEXTS_INITIATED_FROM_DIALER = "na_ca_tx";
    public static final String NUM_QUICK_MENU_ACTION_ACTIVITY_TAB = "na_qkact";
    public static final String NUM_QUICK_MENU_ACTION_CONTACT_TAB = "na_qkcon";
    public static final String NUM_SEARCH_CONTACT_TAB = "na_srch_con";
    public static final String NUM_SEARCH_SOCIAL_TAB = "na_sn_pro";
    public static final String NUM_ADDED_BLOCK_LIST = "na_addblok";
    public static final String NUM_SLIM_ALERT = "na_set_slim";
    public static final String NUM_OUTGOING_ALERT_SET_OFF = "Na_set_oaoff";
    public static final String NUM_NO_CALLER_ID_FOR_CONTACTS = "nab_id_off";

    static {

        // Built here and then wrapped. Collections.unmodifiableSet returns a read-only view backed
        // by this set rather than a copy, so the keys added after the wrap below are still seen
        // through usageCounters. Only the view is stored in the field, so other code reading the
        // field cannot add or remove keys.
        Set<String> setter = new HashSet<String>();

        // allocate entries for each event name involved.  At this time all
        // counters are integers

        setter.add(SERP_VIEW_BUSINESS);
        setter.add(SERP_VIEW_PEOPLE);
        setter.add(SERP_VIEW_REVERSE_PHONE);
        setter.add(PAGE_VIEW_REVERSE_PHONE);

        setter.add(PAGE_VIEW_RECENT_RESULTS);
        setter.add(PAGE_VIEW_FIND_PERSON);
        setter.add(PAGE_VIEW_FIND_BUSINESS);
        setter.add(PAGE_VIEW_CALL_HISTORY);
        setter.add(PAGE_VIEW_POST_CALL_DIALOG);

        setter.add(ADD_TO_ADDRESSBOOK);
        setter.add(MAP_OR_DIRECTIONS);

        setter.add(PHONE_CALL_PERSON);
        setter.add(PHONE_CALL_BUSINESS);

        setter.add(GO_TO_WEBSITE);

        setter.add(SHARE_LISTING);

        setter.add(DISABLE_CALLER_ID);

        // tray notifications
        setter.add(SYSTEM_TRAY_NOTIFICATION_SENT);

        // call detection
        setter.add(INCOMING_CALL_COUNT);
        setter.add(INCOMING_CALL_CACHE_MATCH);
        setter.add(INCOMING_CALL_ADDR_BOOK_MATCH);

        // call through to server detection
        setter.add(INCOMING_CALL_REQUEST);
        setter.add(INCOMING_CALL_REQUEST_SUCCESS);
        setter.add(INCOMING_CALL_REQUEST_FAIL);
        setter.add(INCOMING_CALL_REQUEST_MATCH);
        setter.add(INCOMING_CALL_REQUEST_NOMATCH);

        setter.add(INCOMING_CALL_UNIDENTIFIED);

        // business-related add-ons
        setter.add(BUSINESS_SEARCH_REQUESTS_INITIATED);

        // people-related add-ons
        setter.add(PEOPLE_SEARCH_REQUESTS_INITIATED);

        // reverse lookup add-on
        setter.add(REVERSE_PHONE_SEARCH_REQUESTS_INITIATED);

        setter.add(PAGE_VIEWS_FREQUENT_CALLER_LIST);
        setter.add(PAGE_VIEWS_RECENT_CALLER_LIST);
        setter.add(PAGE_VIEWS_GLOBAL_STATS);

        // counters for calling card
        setter.add(PAGE_VIEWS_CALLING_CARD_SOCIAL);
        setter.add(PAGE_VIEWS_CALLING_CARD_STATS);
        setter.add(PAGE_VIEWS_CALLING_CARD_RECENT);
        setter.add(PAGE_VIEWS_CALLING_CARD_DETAILS);

        // infographics share counts
        setter.add(INFOGRAPHIC_SHARE_KING_OF_HILL_GLOBAL);
        setter.add(INFOGRAPHIC_SHARE_CALL_BOX_GLOBAL);
        setter.add(INFOGRAPHIC_SHARE_CALL_BOX);
        setter.add(INFOGRAPHIC_SHARE_TEXT_BOX_GLOBAL);
        setter.add(INFOGRAPHIC_SHARE_TEXT_BOX);
        setter.add(INFOGRAPHIC_SHARE_PIE_GLOBAL);
        setter.add(INFOGRAPHIC_SHARE_PIE);
        setter.add(INFOGRAPHIC_SHARE_HISTOGRAM_GLOBAL);
        setter.add(INFOGRAPHIC_SHARE_HISTOGRAM);

        // widget counters
        setter.add(WIDGET_INSTALLED);
        setter.add(WIDGET_CALL);
        setter.add(WIDGET_TEXT);
        setter.add(WIDGET_LAUNCH_APP);
        setter.add(WIDGET_CALLING_CARD);

        // notification counters
        setter.add(INITIATED_SMS);
        setter.add(INITIATED_CALL);
        setter.add(NOTIFICATION_LAUNCH_APP);
        setter.add(TURNED_NEWS_OFF);
        setter.add(TURNED_WEATHER_OFF);

        // caller prefs counters
        setter.add(HIDE_FREQUENT);
        setter.add(SHOW_FREQUENT);
        setter.add(HIDE_RECENT);
        setter.add(SHOW_RECENT);
        setter.add(ICON_LAUNCH_APP);

        setter.add(APP_QUIT);

        // social counters
        setter.add(SOCIAL_FACEBOOK_ON);
        setter.add(SOCIAL_FACEBOOK_OFF);
        setter.add(SOCIAL_LINKEDIN_ON);
        setter.add(SOCIAL_LINKEDIN_OFF);
        setter.add(SOCIAL_TWITTER_ON);
        setter.add(SOCIAL_TWITTER_OFF);

        // scid counters
        setter.add(SCID_INITIAL_ENTITIES_MINED);
        setter.add(SCID_INITIAL_ENTITIES_MATCHED);
        setter.add(SCID_INITIAL_CALLS_MINED);
        setter.add(SCID_INITIAL_TEXTS_MINED);
        setter.add(OUTGOING_CALL);
        setter.add(INCOMING_TEXT);
        setter.add(OUTGOING_TEXT);

        setter.add(REVERSE_PHONE_SEARCH_REQUEST_SUCCESS);
        setter.add(REVERSE_PHONE_SEARCH_REQUEST_FAIL);
        setter.add(REVERSE_PHONE_SEARCH_REQUEST_MATCH);
        setter.add(REVERSE_PHONE_SEARCH_CACHE_MATCH);

        setter.add(SOCIAL_CLICKTHRU_FB);
        setter.add(SOCIAL_CLICKTHRU_TW);
        setter.add(SOCIAL_CLICKTHRU_LI);

        setter.add(TURNED_OUTGOING_OFF);
        setter.add(OUTGOING_CALL_UNIDENTIFIED);
        setter.add(NEARBY_BUSINESS_SEARCH_HOME);
        setter.add(NEARBY_BUSINESS_SEARCH_DETAILS);
        setter.add(CATEGORY_PICKER_SEARCH);

        setter.add(HOME_SCREEN_VIEW);
        setter.add(LISTING_DETAILS_PAGE_VIEW);
        setter.add(SERP_PAGE_VIEW);
        setter.add(RECENT_RESULTS_SERP);
        setter.add(RECENT_RESULTS_DETAILS);

        setter.add(DIRECTIONS_BUTTON_PRESS);
        setter.add(CHECKIN_BUTTON_PRESS);
        setter.add(NEIGHBORHOOD_PICKER_VIEW);

        setter.add(TIP_TRENDING_CLICK);
        setter.add(ENABLED_DISMISS_ALERT);
        setter.add(TURNED_RECENT_ACTIVITY_OFF);

        // reverse addy
        setter.add(REVERSE_ADDRESS_SEARCH);
        setter.add(BUSINESS_SEARCH_FROM_STORE_LOCATOR);

        setter.add(NEARBY_PEOPLE_SEARCH_HOME);
        setter.add(NEARBY_PEOPLE_SEARCH_DETAILS);
        setter.add(STORE_LOCATOR_SERP);

        setter.add(MENU_CLICK);

        // Note: the un-modifiable set is immutable after the class is loaded..
        usageCounters = Collections.unmodifiableSet(setter);

        // viewing contacts list
        setter.add(PAGE_VIEWS_CONTACTS_LIST);

        // times wp install clicked
        setter.add(NUM_TIMES_WP_INSTALL_CLICKED);

        // viewing block list
        setter.add(PAGE_VIEWS_BLOCK_LIST);

        // viewing Account Tab
        setter.add(PAGE_VIEWS_ACCOUNT_TAB);

        // viewing settings tab
        setter.add(PAGE_VIEWS_SETTINGS_TAB);

        // viewing blocking tab
        setter.add(PAGE_VIEWS_BLOCKING_TAB);

        // Number of Calls Initiated from  Dialer
        setter.add(NUM_CALLS_INITIATED_FROM_DIALER);

        // Number of Texts Initiated from  Dialer
        setter.add(NUM_TEXTS_INITIATED_FROM_DIALER);

        // Number of calls initiated from Quick Action bar Activity Tab
        setter.add(NUM_QUICK_MENU_ACTION_ACTIVITY_TAB);

        // Number of searches from SERP page from contacts tab
        setter.add(NUM_SEARCH_CONTACT_TAB);

        // Number of social profiles searched from Activity Tab
        setter.add(NUM_SEARCH_SOCIAL_TAB);

        // Number of times added contacts to block list
        setter.add(NUM_ADDED_BLOCK_LIST);

        // #slim alerts
        setter.add(NUM_SLIM_ALERT);

        // #times Outgoing alert turned off
        setter.add(NUM_OUTGOING_ALERT_SET_OFF);

        // #number of users with No caller Id For Contacts
        setter.add(NUM_NO_CALLER_ID_FOR_CONTACTS);

    }

    /**
     * Convenience form that counts one occurrence.
     */
    public static void registerUsage(Context c, String usageKey) {
        registerUsage(c, usageKey, 1);
    }

    /**
     * Reads the stored count, adds tally and writes the sum back; a stored 4 with a tally of 3
     * becomes 7. The tally is not checked, so a negative one lowers the count. A sum past
     * 2,147,483,647 wraps to a negative int, and every report leaves out counts that are zero or
     * negative.
     */
    public static void registerUsage(Context c, String usageKey, int tally) {

        // no worries, just return.
        if (!usageCounters.contains(usageKey)) {
            // Names outside usageCounters are dropped before any preference access. This includes
            // null, which a HashSet reports as absent.
            return;
        }

        PreferenceUtil pu = PreferenceUtil.forContext(c);
        // A missing count reads as 0, so the first event for a key stores the tally itself.
        int usage = pu.getUsageForKey(usageKey, 0);
        pu.setUsageForKey(usageKey, usage + tally, true);
    }

    /**
     * Builds the report fragment from the stored counts. It returns an empty string when a report
     * is not yet due or when an earlier report is still waiting for resetUsage.
     */
    public static String getUsageString(Context c) {

        final PreferenceUtil pu = PreferenceUtil.forContext(c);
        final StringBuffer results = new StringBuffer();

        // Both gates must pass: the interval since the last reset must have elapsed, and reporting
        // must be unlocked. While locked, repeated calls return an empty string, so the same
        // counts are not emitted twice before resetUsage clears them.
        if (!usageReportValid(pu) || pu.isUsageReportingLocked()) {
            return "";
        }

        // HashSet iteration order is unspecified, so the order of pairs in the result is not
        // fixed. With stored counts pv_mm=3, sv_bs=0 and bs_rq=2, the result holds &pv_mm=3 and
        // &bs_rq=2 in either order, and sv_bs is skipped.
        Iterator<String> iter = usageCounters.iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            int num = pu.getUsageForKey(key, 0);
            if (num > 0) {
                results.append("&" + key + "=" + num);
            }
        }

        // The lock is taken only when something was emitted. If every count is zero the result is
        // empty and reporting stays unlocked. A later resetUsage then returns false without
        // stamping the time, so the next call here passes the interval check again at once.
        if (results.length() > 0) {
            pu.lockUsageReporting();
        }

        return results.toString();
    }

    /**
     * Finishes a report cycle begun by a non-empty getUsageString. It returns false and changes
     * nothing unless the interval has elapsed and reporting is locked. Otherwise it zeroes every
     * counter, records the current time as the last report time, unlocks and returns true.
     */
    public static boolean resetUsage(Context c) {

        final PreferenceUtil pu = PreferenceUtil.forContext(c);
        if (!usageReportValid(pu) || !pu.isUsageReportingLocked()) {
            return false;
        }

        Iterator<String> iter = usageCounters.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // Counters are set to 0 rather than removed; reads with a default of 0 see the same
            // value either way.
            pu.setUsageForKey(key, 0, false);
        }

        // Stamping the time here rather than in getUsageString starts the next interval only after
        // the counts are cleared. Until then usageReportValid keeps passing, so the locked cycle
        // can still be completed.
        pu.setLongForKey(LAST_USAGE_REPORT_TIME_KEY, System.currentTimeMillis());
        pu.unlockUsageReporting();
        return true;
    }

    /**
     * Stores the interval that usageReportValid reads. It is kept as an int, so it can be at most
     * 2,147,483,647 ms. A negative value makes every check pass, because the check is a strict
     * greater-than against a non-negative difference.
     */
    public static void setUsageReportingInterval(Context c, int millis) {
        PreferenceUtil pu = PreferenceUtil.forContext(c);
        pu.setUsageForKey(REPORT_INTERVAL_KEY, millis, true);
    }

    /**
     * Sets the last report time to 0, so the next validity check compares the current epoch time
     * against 0. That check passes whenever the current time exceeds the stored interval. Unlike
     * the other writers, this method commits explicitly after the write.
     */
    public static void resetLastUsageReportTime(Context c) {
        PreferenceUtil pu = PreferenceUtil.forContext(c);

        pu.setLongForKey(LAST_USAGE_REPORT_TIME_KEY, 0);
        pu.commitChanges();
    }

    /**
     * Gives the same pairs in the same format as getUsageString, but without the interval and lock
     * checks and without taking the lock. It can therefore be called any number of times without
     * affecting the report cycle.
     */
    public static String getDebugUsageString(Context c) {
        // Return every bit of info, bypassing the date range or unlocking
        // stuff

        final PreferenceUtil pu = PreferenceUtil.forContext(c);
        final StringBuffer results = new StringBuffer();

        Iterator<String> iter = usageCounters.iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            int num = pu.getUsageForKey(key, 0);
            if (num > 0) {
                results.append("&" + key + "=" + num);
            }
        }

        return results.toString();
    }

    /**
     * Decides whether a report is due: true when the absolute gap between now and the stored last
     * report time is strictly greater than the stored interval, which defaults to ONE_DAY_MILLIS.
     * With no stored time, then is 0, so the first check passes. With the default interval, then =
     * 1,000 and now = 86,401,001 give 86,400,001 > 86,400,000, which is true; now = 86,401,000
     * gives equality, which is false.
     */
    private static boolean usageReportValid(PreferenceUtil pu) {
        try {
            long then = pu.getLongForKey(LAST_USAGE_REPORT_TIME_KEY, 0);
            long now = System.currentTimeMillis();
            final int defaultMillis = ONE_DAY_MILLIS;
            int duration = pu.getUsageForKey(REPORT_INTERVAL_KEY,
                    defaultMillis);

            // Because of Math.abs, a last report time in the future, such as after the clock is
            // set back, also passes once it lies more than the interval away.
            if (Math.abs(now - then) > duration) {
                return true;
            }
        } catch (ClassCastException e) {
            // If reading either stored value throws ClassCastException, the report is treated as
            // not due. That blocks both getUsageString and resetUsage.
            return false;
        }
        return false;
    }
}
