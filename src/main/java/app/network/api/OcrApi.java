/*
 * Retrofit interface that uploads OCR input as a multipart POST to v2/ocr and expects an empty
 * reply body. An ApiContext goes in the X-Authorization-Hash header, and two parts carry the
 * content and its metadata.
 */
package app.network.api;

import app.core.universal.api.ApiContext;
import app.core.universal.api.Timeout;

import okhttp3.MultipartBody;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface OcrApi {

    /**
     * Read and write time limits of twenty seconds each apply to this call only, through the
     * project's Timeout annotation.
     */
    @Timeout(read = 20, write = 20, unit = TimeUnit.SECONDS)
    @POST("v2/ocr")
    @Headers("Accept: application/vnd.api+json")
    @Multipart
    Call<Void> submitOcr(
            @Header("X-Authorization-Hash") ApiContext context,
            @Part MultipartBody.Part content,
            @Part MultipartBody.Part meta
    );

}
