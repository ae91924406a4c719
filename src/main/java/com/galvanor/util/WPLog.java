/*
 * Static logging front end over android.util.Log with per-level switches and an in-memory buffer
 * of recent messages. Every call records its message in the buffer whatever the switches say, then
 * forwards to Log only when its level is allowed. It returns Log's result, or -1 when the level is
 * suppressed. SDKConfig.setReleaseTarget sets the switches, and GetBuffer hands out a copy of the
 * recent entries, newest first.
 */
package com.galvanor.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.TimeZone;

public class WPLog {
    private static final String INFO = "INFO";
    private static final String WARN = "WARN";
    private static final String ERROR = "ERROR";
    private static final String DEBUG = "DEBUG";

    private static final int LOG_BUFFER_SIZE=25;

    private static LinkedList<String> mLogBuffer = new LinkedList<String>();

    private static boolean mAllowDebug = true;
    private static boolean mAllowInfo = true;
    private static boolean mAllowWarnings = true;
    private static boolean mAllowExceptions = true;

    /**
     * Stamps are formatted in GMT with a numeric zone offset; the shared formatter is used only
     * inside the synchronized PushToBuffer.
     */
    private static SimpleDateFormat mBufferFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSZ");

    public static void setLoggingPermissions(boolean allowDebug, boolean allowInfo, boolean allowWarnings, boolean allowExceptions) {
        mAllowDebug = allowDebug;
        mAllowInfo = allowInfo;
        mAllowWarnings = allowWarnings;
        mAllowExceptions = allowExceptions;
    }
    public static void setAllowDebugLogging(boolean allow) {
        mAllowDebug = allow;
    }
    public static void setAllowInfoLogging(boolean allow) {
        mAllowInfo = allow;
    }
    public static void setAllowWarningLogging(boolean allow) {
        mAllowWarnings = allow;
    }
    public static void setAllowExceptionLogging(boolean allow) {
        mAllowExceptions = allow;
    }
    /**
     * Uses the simple class name of the object passed as the tag.
     */
    public static int d(Object tag, String msg) {
        return WPLog.d(tag.getClass().getSimpleName(), msg);
    }
    public static int d(String tag,String msg) {
        WPLog.PushToBuffer(WPLog.DEBUG, tag, msg);
        // Only the logcat copy has format=json rewritten to format=pretty; the buffer keeps the
        // original text.
        return (mAllowDebug) ? Log.d(tag, (msg.contains("format=json")) ? msg.replace(
                "format=json", "format=pretty") : msg) : -1;
    }

    public static int i(String tag,String msg) {
        WPLog.PushToBuffer(WPLog.INFO,tag, msg);
        return (mAllowInfo) ? Log.i(tag, msg) : -1;
    }

    public static int w(String tag,String msg) {
        WPLog.PushToBuffer(WPLog.WARN, tag, msg);
        return (mAllowWarnings) ? Log.w(tag, msg) : -1;
    }

    public static int e(String tag, String msg) {
        WPLog.PushToBuffer(WPLog.ERROR, tag, msg);
        return (mAllowExceptions) ? Log.e(tag, msg) : -1;
    }
    public static int e(String tag,String msg, Throwable tr) {
        WPLog.PushToBuffer(WPLog.ERROR, tag, msg);
        return (mAllowExceptions) ? Log.e(tag, msg, tr) : -1;
    }

    public static synchronized LinkedList<String> GetBuffer() {
        // Returns a snapshot copy of the list.
        return new LinkedList<String>(mLogBuffer);
    }

    /**
     * Entries look like ||time|LEVEL|tag|msg and are added at the head. Trimming happens after the
     * add once the size reaches 25, so the buffer holds at most 24: the 25th push briefly makes
     * 25, then the oldest is dropped.
     */
    private static synchronized void PushToBuffer(String level,String tag, String msg) {
        try{
            // format and append to our queue.
            mBufferFormatter.setTimeZone(TimeZone.getTimeZone("gmt"));
            String gmtTime = mBufferFormatter.format(new Date());
            mLogBuffer.addFirst("||" + gmtTime + "|" + level + "|" + tag+ "|" + msg);
            if (mLogBuffer.size() >= LOG_BUFFER_SIZE) {
                mLogBuffer.removeLast();
            }
        }catch(NoSuchElementException e){
            // eat the exception and continue.
        }
    }
}
