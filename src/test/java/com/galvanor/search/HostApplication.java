package com.galvanor.search;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.galvanor.stubserver.StubApiServer;
import com.galvanor.util.SDKConfig;

/**
 * The app's own Application as the host runs it (robolectric.properties): before the app's
 * onCreate, the API server stand-in is up and the app is pointed at it by its own setting, and the
 * manifest's content providers are created, as Android creates them before onCreate.
 */
public class HostApplication extends GalvanorSearchApplication {
    @Override
    public void onCreate() {
        try {
            String server = StubApiServer.start();
            SDKConfig.getInstance(this).setCustomEnvironmentServers(server, server);
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
