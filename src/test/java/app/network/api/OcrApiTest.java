/*
 * Sends an OCR upload through the real API interface to a local test server, then checks the
 * request headers and what the server stored. The factory's static base URL is pointed at that
 * server, so even an API created for PROD reaches it. tearDown clears the URL again so later tests
 * are not redirected.
 */
package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.universal.api.ApiContext;
import app.core.universal.api.ApiFactory;
import app.core.universal.api.ApiServer;

import com.lanmezo.universal.api.Environment;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrApiTest {

    @After
    public void tearDown() {
        ApiFactory.config().baseUrl = null;
    }

    @Test
    public void submitOcrUploadsContentAndMetaWithTheAgentHash() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (ApiServer server = new ApiServer().start()) {
            ApiFactory.config().baseUrl = server.url();
            OcrApi api = ApiFactory.create(OcrApi.class, Environment.PROD);
            boolean ok = api.submitOcr(new ApiContext("agent-hash"),
                    MultipartBody.Part.createFormData("content", "scan.jpg", RequestBody.create(MediaType.get("image/jpeg"), "JPEG")),
                    MultipartBody.Part.createFormData("meta", null, RequestBody.create(MediaType.get("application/json"), "{\"lang\":\"fr\"}")))
                    .execute().isSuccessful();

            assertTrue(ok);
            // The first request the server received is the upload itself.
            ApiServer.Request request = server.received.get(0);
            assertEquals("agent-hash", request.header("X-Authorization-Hash"));
            assertEquals("application/vnd.api+json", request.header("Accept"));
            // The server filed the upload as an "ocr" record with id 1 and kept each multipart
            // part under its form name.
            Map<String, Object> stored = server.find("ocr", "1");
            assertEquals("JPEG", stored.get("content"));
            assertEquals("{\"lang\":\"fr\"}", stored.get("meta"));
        }
    }
}
