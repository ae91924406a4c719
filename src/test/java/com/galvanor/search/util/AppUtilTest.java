package com.galvanor.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvanor.search.AppHost;
import com.galvanor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the purchase jobs rest on: the subscription end time and the 24-hour licence check. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void subscriptionEndTimeAndDailyCheck() {
        Context context = AppHost.app();
        AppPreferenceUtil prefs = AppPreferenceUtil.getInstance(context);
        // never checked: no subscription, and the licence server must be asked
        assertFalse(AppUtil.isSubscriptionEnabled(context));
        assertFalse(AppUtil.isSubscriptionCheckedinLast24Hours(context));

        // the server's end time comes in seconds and is kept in milliseconds
        long nowSeconds = System.currentTimeMillis() / 1000;
        prefs.setSubscriptionEndTime(nowSeconds + 3600);
        assertEquals((nowSeconds + 3600) * 1000, prefs.getSubscriptionEndTime());
        assertTrue(AppUtil.isSubscriptionEnabled(context));
        assertTrue(AppUtil.isSubscriptionCheckedinLast24Hours(context));

        // an end time already past (the licence stand-in's answer, 0) ends the subscription
        prefs.setSubscriptionEndTime(0);
        assertFalse(AppUtil.isSubscriptionEnabled(context));
        assertTrue(AppUtil.isSubscriptionCheckedinLast24Hours(context));

        // a check just under a day old still counts; one just over a day old does not
        long day = 24L * 60 * 60 * 1000;
        PreferenceUtil.forContext(context).getPrefsEditor()
                .putLong("subscription_check_time", System.currentTimeMillis() - day + 60000).commit();
        assertTrue(AppUtil.isSubscriptionCheckedinLast24Hours(context));
        PreferenceUtil.forContext(context).getPrefsEditor()
                .putLong("subscription_check_time", System.currentTimeMillis() - day - 1000).commit();
        assertFalse(AppUtil.isSubscriptionCheckedinLast24Hours(context));
    }
}
