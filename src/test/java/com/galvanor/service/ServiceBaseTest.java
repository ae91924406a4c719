/*
 * Checks the rules ServiceBase applies to each request, with PeopleSearch as the caller: signing
 * with the client secret, the three cache policies, the error codes handed to listeners, and
 * cached replies served while offline. Each test edits the SearchConfig from setUp directly, so a
 * setting changed in one step carries into the next call. How often the server was asked is
 * counted from StubApiServer's log of accepted requests.
 */
package com.galvanor.service;

import static org.junit.Assert.assertEquals;

import com.galvanor.search.AppHost;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.SearchServicesTest.Wait;
import com.galvanor.service.data.SearchResult;
import com.galvanor.stubserver.StubApiServer;
import com.galvanor.util.SDKConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ServiceBase's request rules (signature, cache policy, error codes) and its offline paths. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBaseTest {
    /**
     * The address the device was started against. errorCodes restores it after pointing the SDK at
     * an unreachable one.
     */
    private String server;
    private SearchConfig config;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startDevice();
        config = AppConfigUtil.getSearchConfig(AppHost.app());
    }

    @Test
    public void serverRefusesABadSignature() throws Exception {
        // The cache is bypassed so the wrongly signed request actually reaches the server, which
        // refuses it with 1.
        config.cachePolicy = 2;
        config.clientSecret = "not-the-secret";
        Wait<SearchResult> refused = new Wait<SearchResult>();
        new PeopleSearch(config).peopleSearch(refused, "Ana Garcia", "Bellevue, WA", 1);
        AppHost.runUntil(refused::done);
        assertEquals(Integer.valueOf(1), refused.errorCode);

        // no secret: nothing can be signed, so nothing is sent
        config.clientSecret = null;
        Wait<SearchResult> unsigned = new Wait<SearchResult>();
        new PeopleSearch(config).peopleSearch(unsigned, "Ana Garcia", "Bellevue, WA", 1);
        // No wait here: with no secret, the failure is already reported when the call returns.
        assertEquals(Integer.valueOf(10), unsigned.errorCode);
    }

    @Test
    public void cachePolicies() throws Exception {
        config.cachePolicy = 2; // never reads the cache: the server is asked
        int asked = countAccepted("Lee");
        new Wait<SearchResult>().of(w -> new PeopleSearch(config).peopleSearch(w, "Lee Chen", "Portland, OR", 1)).result();
        assertEquals(asked + 1, countAccepted("Lee"));

        config.cachePolicy = 0; // the stored reply answers the same search
        // Policy 0 answers from the reply stored by the call above, so the count of asked requests
        // stays the same.
        SearchResult cached = new Wait<SearchResult>().of(w -> new PeopleSearch(config).peopleSearch(w, "Lee Chen", "Portland, OR", 1)).result();
        assertEquals("Lee Chen", cached.listings[0].displayName);
        assertEquals(asked + 1, countAccepted("Lee"));

        config.cachePolicy = 1; // cache only: a miss fails with 12 and asks no one
        // Seattle was never searched, so nothing is stored for it, and the error is set before the
        // call returns.
        Wait<SearchResult> miss = new Wait<SearchResult>().of(w -> new PeopleSearch(config).peopleSearch(w, "Lee Chen", "Seattle, WA", 1));
        assertEquals(Integer.valueOf(12), miss.errorCode);
        assertEquals(asked + 1, countAccepted("Lee"));
    }

    @Test
    public void cachedReplyServedWithNoNetwork() throws Exception {
        // This online lookup leaves its reply in the cache for the offline one below.
        new Wait<SearchResult>().of(w -> new PeopleSearch(config).reversePhoneLookup(w, "4255550110", 1)).result();
        AppHost.setOnline(false);
        config.cachePolicy = 1;
        SearchResult offline = new Wait<SearchResult>().of(w -> new PeopleSearch(config).reversePhoneLookup(w, "4255550110", 1)).result();
        assertEquals("Ana Garcia", offline.listings[0].displayName);
    }

    @Test
    public void errorCodes() throws Exception {
        // the server's own code: an invalid phone number
        Wait<SearchResult> invalid = new Wait<SearchResult>().of(w -> new PeopleSearch(config).reversePhoneLookup(w, "555", 1));
        AppHost.runUntil(invalid::done);
        assertEquals(Integer.valueOf(11), invalid.errorCode);

        // no answer with the network down: 0
        SDKConfig.getInstance(AppHost.app()).setCustomEnvironmentServers("http://127.0.0.1:1", "http://127.0.0.1:1");
        // Built while the unreachable address is set. The real address is restored on the next
        // line for later calls, and this instance is expected to keep the bad one.
        PeopleSearch unreachable = new PeopleSearch(config);
        SDKConfig.getInstance(AppHost.app()).setCustomEnvironmentServers(server, server);
        AppHost.setOnline(false);
        // Policy 2 keeps the cache out, so the failure comes from the network.
        config.cachePolicy = 2;
        Wait<SearchResult> offline = new Wait<SearchResult>().of(w -> unreachable.peopleSearch(w, "Ana Garcia", "Bellevue, WA", 1));
        AppHost.runUntil(offline::done);
        assertEquals(Integer.valueOf(0), offline.errorCode);
    }

    /**
     * Counts the accepted requests holding the text, so a test can tell whether a call reached the
     * server.
     */
    private static int countAccepted(String part) {
        int n = 0;
        for (String request : StubApiServer.accepted()) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }
}
