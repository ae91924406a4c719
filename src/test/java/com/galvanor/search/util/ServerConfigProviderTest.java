/*
 * Checks that the configuration the app requests at start reaches ServerConfigProvider and fills
 * its category lists. A listener is registered first so the test knows when the reply has landed.
 * The picker list is still empty before the device starts. AppHost.runUntil then runs until the
 * listener holds the configuration, and the getters are read right after.
 */
package com.galvanor.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvanor.search.AppHost;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.service.data.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The server configuration fetched through ServerConfigProvider and ConfigUtil. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigProviderTest {

    @Test
    public void serverConfigGivesPickerAndPopularCategories() throws Exception {
        ServerConfigProvider provider = ServerConfigProvider.getInstance(AppHost.app());
        // A one-element array lets the anonymous listener hand the reply back, since it cannot
        // assign a local.
        Configuration[] fetched = new Configuration[1];
        provider.setServerConfigListener(new ServerConfigProvider.ServerConfigListener() {
            public void configDataAvailable(Configuration configData) {
                fetched[0] = configData;
            }

            // Errors are ignored, so a failed fetch leaves fetched[0] null.
            public void configError(int errCode, Exception ex) {
            }
        });
        // the app asked for the configuration at start; its answer waits for the main looper
        assertTrue(provider.getPickerCategories().isEmpty());
        AppHost.startDevice();
        AppHost.runUntil(() -> fetched[0] != null);

        ArrayList<BusinessCategory> picker = provider.getPickerCategories();
        assertEquals(6, picker.size());
        assertEquals("Popular", picker.get(0).name);
        assertEquals("Restaurants", picker.get(1).name);
        // The ids come back as one comma-joined string that ends with a comma.
        assertEquals("coffee,hardware,pharmacies,", provider.getPopularCategoryIds());
        assertEquals("Hardware Stores", provider.getBusinessCategoryById("hardware").name);
    }
}
