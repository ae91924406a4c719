/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (not available in this
 * build). Only the members the app calls. There is no Facebook here: opening a session succeeds at
 * once, as a signed-in user who granted what was asked, and the callback runs on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    private Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final void openForPublish(final OpenRequest openRequest) {
        state = SessionState.OPENED;
        if (openRequest.callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    openRequest.callback.call(Session.this, state, null);
                }
            });
        }
    }

    /**
     * No login activity is ever started here, so no result belongs to the session.
     */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
