/*
 * Checks how the API factory picks a base URL. An Environment is resolved from a host, a path or a
 * stored name. A URL set in the app settings overrides both the environment and any base URL the
 * caller passes. Endpoint URLs are read off built requests, so nothing is sent over the network.
 */
package app.core.universal.api;

import static org.junit.Assert.assertEquals;

import app.proposition.dialog.PropositionApi;
import app.start.AppHost;
import app.universal.Universal;

import com.lanmezo.universal.api.Environment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private static final RequestBody ACCEPT = RequestBody.create(MediaType.get("application/json"),
            "{\"proposition\":{\"state\":\"accepted\"}}");

    @After
    public void tearDown() {
        // The factory config is static, so the override is cleared after each test; otherwise it
        // would redirect requests in every later test.
        ApiFactory.config().baseUrl = null;
    }

    @Test
    public void environmentIsNamedByAHostAPathOrAStoredName() {
        assertEquals(Environment.PPR, Environment.with("ppr.example.org"));
        assertEquals(Environment.QUALIF, Environment.with("/qualif"));
        assertEquals(Environment.STAGING, Environment.with("STAGING"));
        assertEquals(Environment.PROD, Environment.with("www.example.org"));
        // A host with no known prefix and a null name both fall back to PROD.
        assertEquals(Environment.PROD, Environment.with(null));
    }

    @Test
    public void baseUrlOverrideReplacesTheEnvironmentsAndTheCallersBaseUrl() {
        assertEquals(Environment.EDGE.baseUrl() + "v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, Environment.EDGE)));
        assertEquals(Environment.PROD.baseUrl() + "v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, (Environment) null)));

        // Starts the app process so Universal.instance and its settings exist before the override
        // is set.
        AppHost.startProcess();
        Universal.instance.settings.apiBaseUrl().set("http://127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, Environment.EDGE)));
        assertEquals("http://127.0.0.1:9/v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, "https://reports.invalid/")));
    }

    private static String url(PropositionApi api) {
        // Builds the accept call for proposition 7 and reads the URL of the request it would send,
        // without executing it.
        return api.acceptProposition(null, "7", ACCEPT).request().url().toString();
    }
}
