package com.galvanor.service;

import android.content.Context;

/**
 * Credentials and request options shared by the services. The public fields may be changed after
 * construction, before the config is handed to a service.
 */
public class SearchConfig {
    public Context context;
    public String clientID;
    public String clientSecret;
    public String appVersion;

    public boolean useLegacyDeviceId;

    /**
     * 0 uses the cache and the network, 1 uses the cache only (a miss fails with error 12), 2 never
     * reads the cache.
     */
    public int cachePolicy;

    /**
     * Passed to WPRequest.process: true runs the request on the calling thread.
     */
    public boolean runSynchronouslyIfInBackground;

    public SearchConfig(Context context, String clientID, String clientSecret, String appVersion) {
        this.context = context;
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.appVersion = appVersion;
    }
}
