package app.core.universal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.proposition.dialog.PropositionApi;

import com.lanmezo.universal.api.Environment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private static final RequestBody ACCEPT = RequestBody.create(MediaType.get("application/json"),
            "{\"proposition\":{\"state\":\"accepted\"}}");

    @After
    public void tearDown() {
        ApiFactory.config().baseUrl = null;
    }

    @Test
    public void environmentIsNamedByAHostAPathOrAStoredName() {
        assertEquals(Environment.PPR, Environment.with("ppr.example.org"));
        assertEquals(Environment.QUALIF, Environment.with("/qualif"));
        assertEquals(Environment.STAGING, Environment.with("STAGING"));
        assertEquals(Environment.PROD, Environment.with("www.example.org"));
        assertEquals(Environment.PROD, Environment.with(null));
    }

    @Test
    public void baseUrlOverrideReplacesTheEnvironmentsAndTheCallersBaseUrl() {
        assertEquals(Environment.EDGE.baseUrl() + "v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, Environment.EDGE)));
        assertEquals(Environment.PROD.baseUrl() + "v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, (Environment) null)));

        ApiFactory.config().baseUrl = "http://127.0.0.1:9/";
        assertEquals("http://127.0.0.1:9/v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, Environment.EDGE)));
        assertEquals("http://127.0.0.1:9/v1.7/external/propositions/7", url(ApiFactory.create(PropositionApi.class, "https://reports.invalid/")));
    }

    @Test
    public void failedResponsesAndFailuresReachTheCallbackOnTheMainThread() throws Exception {
        String url;
        try (ApiServer server = new ApiServer().start()) {
            url = server.url();
            ApiFactory.config().baseUrl = url;
            server.store.put("propositions/7", new HashMap<>(Map.of("state", "created")));
            PropositionApi api = ApiFactory.create(PropositionApi.class, Environment.PROD);

            assertEquals(401, ((Response<?>) await(api.acceptProposition(null, "7", ACCEPT))).code());
            assertEquals(404, ((Response<?>) await(api.acceptProposition(new AuthToken("guest"), "8", ACCEPT))).code());
            assertEquals("created", server.find("propositions", "7").get("state"));
            assertTrue(((Response<?>) await(api.acceptProposition(new AuthToken("guest"), "7", ACCEPT))).isSuccessful());
            assertEquals("accepted", server.find("propositions", "7").get("state"));
        }
        PropositionApi api = ApiFactory.create(PropositionApi.class, url);
        assertTrue(await(api.acceptProposition(new AuthToken("guest"), "7", ACCEPT)) instanceof IOException);
    }

    private static String url(PropositionApi api) {
        return api.acceptProposition(null, "7", ACCEPT).request().url().toString();
    }

    /** The response or the failure, once delivered on the main thread. */
    private static Object await(Call<Void> call) throws InterruptedException {
        Object[] result = new Object[1];
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread";
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? t : "off the main thread";
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
