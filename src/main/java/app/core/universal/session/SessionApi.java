/*
 * Retrofit interface for the reference lookup, returning the session wrapped in a Payload
 * envelope.
 */
package app.core.universal.session;

import app.core.universal.api.ApiContext;
import app.universal.Payloads;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Resolves a call link's reference into its call session: as a guest, or as the current agent (its token).
 */
public interface SessionApi {

    /**
     * A null ApiContext leaves the agent header out, which is how a guest resolves the reference.
     */
    @GET("v1.7/external/references/{reference}")
    Call<Payloads.Payload<CallSession>> resolve(
            @Header("X-Authorization-Token") ApiContext agent,
            @Path("reference") String reference);
}
