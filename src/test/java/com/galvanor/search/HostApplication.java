package com.galvanor.search;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.galvanor.stubserver.StubApiServer;
import com.galvanor.util.SDKConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's own Application as the host runs it (robolectric.properties): before the app's
 * onCreate, the app's singletons are gone as in a new process (Robolectric keeps statics from one
 * test to the next), the API server stand-in is up and the app is pointed at it by its own setting,
 * and the manifest's content providers are created, as Android creates them before onCreate.
 */
public class HostApplication extends GalvanorSearchApplication {
    @Override
    public void onCreate() {
        try {
            File classes = new File(GalvanorSearchApplication.class.getResource("GalvanorSearchApplication.class").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile();
            forgetSingletons(classes, new File(classes, "com/galvanor"));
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

    private void forgetSingletons(File root, File dir) throws Exception {
        for (File f : dir.listFiles()) {
            String path = f.getPath().substring(root.getPath().length() + 1);
            if (f.isDirectory()) {
                forgetSingletons(root, f);
            } else if (path.endsWith(".class") && !path.contains("$")) {
                Class<?> c = Class.forName(path.replace(".class", "").replace(File.separatorChar, '.'), false, getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
