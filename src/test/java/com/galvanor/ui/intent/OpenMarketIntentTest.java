package com.galvanor.ui.intent;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intent that sends the user to the market page of an app. */
@RunWith(RobolectricTestRunner.class)
public class OpenMarketIntentTest {

    @Test
    public void opensMarketDetailsPage() {
        Intent market = new OpenMarketIntent("com.galvanor.search");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.galvanor.search", market.getDataString());
    }
}
