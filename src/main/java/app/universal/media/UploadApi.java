/*
 * Retrofit interface with two POST endpoints that share the UploadRequest body and the
 * UploadResponse result. They differ only in path and in the header that authenticates the call.
 */
package app.universal.media;

import app.core.universal.api.ReferenceToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Picture uploads: an agent's with its bearer token, a guest's with the call reference.
 */
public interface UploadApi {

    /**
     * The header value is sent exactly as given, so the caller must supply the whole Authorization
     * value.
     */
    @POST("v1.7/user/media")
    Call<UploaderClient.UploadResponse> uploadAsAgent(
            @Header("Authorization") String authorization,
            @Body UploadRequest request);

    @POST("v1.7/external/media")
    Call<UploaderClient.UploadResponse> uploadWithReference(
            @Header("X-Authorization-Reference") ReferenceToken reference,
            @Body UploadRequest request);
}
