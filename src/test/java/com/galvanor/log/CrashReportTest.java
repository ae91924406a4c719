package com.galvanor.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galvanor.search.AppHost;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/**
 * An uncaught exception reaches the handler the Application installed with ACRA, which builds the
 * report and hands it to RemoteExceptionReporter, which sends it by email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.acra", shadows = CrashReportTest.ProcessEnd.class)
public class CrashReportTest {

    /** The host's part after a crash report: Android ends the process; here it is only noted. */
    @Implements(ErrorReporter.class)
    public static class ProcessEnd {
        static volatile boolean ended;

        @Implementation
        protected void endApplication() {
            ended = true;
        }
    }

    @Test
    public void uncaughtExceptionIsMailedThroughAcra() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(String.valueOf(handler), handler instanceof ErrorReporter);

        handler.uncaughtException(Thread.currentThread(), new NullPointerException("crash test"));
        final Intent[] mail = new Intent[1];
        assertTrue(AppHost.runUntil(() -> (mail[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertArrayEquals(new String[] {"android-crash@example.com"}, mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Galvanor Search crash report", mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
        String report = mail[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.startsWith("CLIENT_ID=standalone-client-id-placeholder\n"));
        assertTrue(report, report.contains("STACK_TRACE=java.lang.NullPointerException: crash test"));
        // after the crash toast's time ACRA ends the application
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppHost.runUntil(() -> ProcessEnd.ended));
    }
}
