/*
 * Retrofit interface for the proposition endpoints. The token is sent in the X-Authorization
 * header, and the proposition id fills the {id} path segment.
 */
package app.proposition.dialog;

import app.core.universal.api.AuthToken;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The retrofit Proposition api interface
 */
public interface PropositionApi {

    /**
     * The body is passed through as-is. Callers send a JSON state change here both to accept and
     * to cancel.
     */
    @PATCH("v1.7/external/propositions/{id}")
    retrofit2.Call<Void> acceptProposition(
            @retrofit2.http.Header("X-Authorization") AuthToken token,
            @Path("id") String propositionId,
            @retrofit2.http.Body RequestBody body);

    /**
     * Multipart upload; the caller supplies the single form part, including its field name and
     * filename.
     */
    @retrofit2.http.Multipart
    @POST("v1.7/external/propositions/{id}/signature")
    retrofit2.Call<Void> uploadSignature(
            @retrofit2.http.Header("X-Authorization") AuthToken token,
            @Path("id") String propositionId,
            @Part MultipartBody.Part body);
}
