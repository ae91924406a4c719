package com.galvanor.provider;

import android.net.Uri;

/**
 * Content URIs of the user messages provider. The authority is found at runtime, so each URI is
 * built from it.
 */
public final class UserMessagesContract {

    private UserMessagesContract() {
    }

    /**
     * Rows: message_id, app_version.
     */
    public static final class ViewedMessages {
        public static Uri getContentUri(String authority) {
            return Uri.parse("content://" + authority + "/viewed_messages");
        }
    }

    /**
     * Rows: message_id, new_launch_count.
     */
    public static final class DelayedMessages {
        public static Uri getContentUri(String authority) {
            return Uri.parse("content://" + authority + "/delayed_messages");
        }
    }
}
