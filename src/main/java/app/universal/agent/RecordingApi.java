/*
 * Retrofit endpoints that create and update the agent's recordings, each carrying the agent's
 * ApiContext in X-Authorization-Token and a JSON:API document body.
 */
package app.universal.agent;

import app.core.universal.api.ApiContext;
import app.universal.Payloads;

import com.lanmezo.universal.agent.Recording;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The agent's call recordings, as JSON:API documents. The created recording comes back with its id.
 */
public interface RecordingApi {

    @POST("v1.7/user/recordings")
    Call<Payloads.Payload<Recording>> createRecording(
            @Header("X-Authorization-Token") ApiContext context,
            @Body Payloads.Payload<Recording> payload);

    /**
     * The recording's id goes into the path and the changed recording into the body; the reply
     * carries the updated document.
     */
    @PATCH("v1.7/user/recordings/{id}")
    Call<Payloads.Payload<Recording>> updateRecording(
            @Header("X-Authorization-Token") ApiContext context,
            @Path("id") String id,
            @Body Payloads.Payload<Recording> payload);
}
