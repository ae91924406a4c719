package com.galvanor.search.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvanor.connection.WPRequest;
import com.galvanor.provider.RetryActionsManager;
import com.galvanor.util.WPLog;

/**
 * Registered by the Application for ConnectivityManager.CONNECTIVITY_ACTION. When the device is
 * online, the requests queued in RetryActionsManager are sent.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WPRequest.isOnline(context)) {
            WPLog.d(this, "Network available, sending queued requests");
            RetryActionsManager.getInstance(context).retryPendingActions();
        }
    }
}
