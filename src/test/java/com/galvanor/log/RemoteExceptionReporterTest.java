/*
 * Reports a handled exception through ACRA and checks that the app's sender starts a send-mail
 * activity whose recipients and subject come from the app's string resources and whose body holds
 * the client ID and the stack trace.
 */
package com.galvanor.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvanor.search.AppHost;
import com.galvanor.search.R;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A crash report goes from ACRA to the app's sender, which hands it to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class RemoteExceptionReporterTest {

    @Test
    public void crashReportHandedToTheReporter() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom in test"));
        Intent[] mail = new Intent[1];
        // The result of runUntil is not checked; if no activity is started, mail[0] stays null and
        // the next assertion fails.
        AppHost.runUntil(() -> (mail[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        // The resource holds the recipients separated by commas, so splitting it gives the array
        // the intent must carry.
        assertArrayEquals(AppHost.app().getString(R.string.exception_report_email).split(","),
                mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(AppHost.app().getString(R.string.exception_report_subject), mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("CLIENT_ID=") && text.contains("STACK_TRACE=java.lang.IllegalStateException: boom in test"));
    }
}
