/*
 * Retrofit declarations of the agent endpoints. createSession sends the registration token in
 * X-Registration-Token. The profile and configuration calls put an ApiContext into
 * X-Authorization-Token, where Retrofit turns it into a header string.
 */
package app.universal.agent;

import app.core.universal.api.ApiContext;
import app.universal.Payloads;
import app.universal.model.AgentConfiguration;
import app.universal.model.AgentProfile;
import app.universal.model.Session;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Registration of this device as an agent: a registration token gives the agent's session (whose id is the agent's
 * token), which then reads the agent's profile and configurations.
 */
public interface AgentApi {

    @POST("v1.7/user/sessions")
    Call<Payloads.Payload<Session>> createSession(@Header("X-Registration-Token") String registrationToken);

    /**
     * Each method returns an unexecuted Call; nothing is sent until execute or enqueue is called.
     */
    @GET("v1.7/user/profile")
    Call<Payloads.Payload<AgentProfile>> getProfile(@Header("X-Authorization-Token") ApiContext context);

    @GET("v1.7/user/configurations")
    Call<Payloads.Payload<AgentConfiguration[]>> getConfigurations(@Header("X-Authorization-Token") ApiContext context);
}
