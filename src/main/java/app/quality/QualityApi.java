/*
 * Retrofit endpoint that posts a quality-of-service request with an ApiKey in the X-Authorization
 * header and returns the parsed result.
 */
package app.quality;

import app.core.universal.api.ApiKey;

import com.lanmezo.universal.quality.QualityOfService;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface QualityApi {

    @POST("v1.7/serviceQualities")
    Call<QualityOfService.Result> fetchServiceQualities(
            @Header("X-Authorization") ApiKey apiKey,
            @Body QualityOfService.Request requestBodyOfQos
    );

}
