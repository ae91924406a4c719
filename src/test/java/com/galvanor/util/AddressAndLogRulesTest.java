/*
 * Checks two utility rules under Robolectric. One is the address map GalvanorUtil builds from the
 * geocoder fields of an android.location.Address. The other is the GMT minute stamp and the fields
 * of a line WPLog buffers.
 */
package com.galvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AddressAndLogRulesTest {

    /** A geocoded address without address lines: the street stays the street, the city the city. */
    @Test
    public void addressMapFromGeocoderFields() {
        Address address = new Address(Locale.US);
        address.setThoroughfare("Pine St");
        address.setLocality("Seattle");
        address.setAdminArea("WA");
        HashMap<String, String> map = GalvanorUtil.getAddressMapFromAddress(address);
        assertEquals("Pine St", map.get("street"));
        assertEquals("Seattle", map.get("city"));
        // Locality and admin area are joined with a comma and a space.
        assertEquals("Seattle, WA", map.get("city_state_or_zip"));
    }

    /** Each buffered log line carries the GMT time to the minute. */
    @Test
    public void logBufferTime() {
        // The minute is taken before and after logging, so a call that crosses a minute boundary
        // still matches one of the two.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        minute.setTimeZone(TimeZone.getTimeZone("GMT"));
        String before = minute.format(new Date());
        WPLog.w("AddressAndLogRulesTest", "hello");
        String after = minute.format(new Date());
        // The test expects the line just written at the head of the buffer.
        String line = WPLog.GetBuffer().getFirst();
        // Only the "||" prefix, the minute and the colon after it are checked.
        assertTrue(line, line.startsWith("||" + before + ":") || line.startsWith("||" + after + ":"));
        assertTrue(line, line.endsWith("|AddressAndLogRulesTest|hello"));
    }
}
