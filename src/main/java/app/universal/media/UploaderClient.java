/*
 * Sends an upload request asynchronously through Retrofit and reports the outcome through an
 * UploadCallback. When the recording service has an agent with a token, the request goes to the
 * agent's environment with a bearer header. Otherwise it goes to the environment named in the
 * metadata, authorised by the metadata's reference. Either path calls onSuccess with the
 * metadata's local group and the id the server returns, or calls onFailure.
 */
package app.universal.media;

import android.util.Log;

import app.call.util.Logger;
import app.universal.Universal;
import app.core.universal.api.ApiFactory;
import app.core.universal.api.ReferenceToken;

import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.media.Metadata;
import com.squareup.moshi.Json;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploaderClient {
  public static final Logger LOG = Logger.create("UploaderClient", "UploaderClient");

  public static void upload(Metadata metadata, UploadRequest file, UploadCallback callback) {
    // At interceptor level 4 the request itself is logged at info level through the Universal
    // logger.
    if (ApiFactory.config().interceptorLevel == 4) {
      Logger log = Universal.LOG;
      String message = String.valueOf(file);
      if (log.infoEnabled) {
        Log.i(log.tag, message);
      }
    }
    // Reads the singleton, so Universal.init must have run first.
    Agent agent = Universal.instance.recordingService.getAgent();
    if (agent != null && agent.getToken() != null) {
      UploadApi service = ApiFactory.create(UploadApi.class, agent.getEnv());
      String authorization = "Bearer " + agent.getToken();
      service.uploadAsAgent(authorization, file).enqueue(new Callback<UploadResponse>() {
        @Override
        public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
          // A non-2xx status or an empty body is handled the same as a transport error.
          if (response.isSuccessful() && response.body() != null) {
            // The first argument is the metadata's local group, not a file name from the server.
            callback.onSuccess(metadata.localGroup, response.body().data.id);
          } else {
            callback.onFailure();
          }
        }

        @Override
        public void onFailure(Call<UploadResponse> call, Throwable t) {
          if (LOG.errorEnabled) {
            Log.e(LOG.tag, "onFailure()", t);
          }
          callback.onFailure();
        }
      });
    } else {
      UploadApi service = ApiFactory.create(UploadApi.class, Environment.with(metadata.environment));
      ReferenceToken key = new ReferenceToken(metadata.reference);
      service.uploadWithReference(key, file).enqueue(new Callback<UploadResponse>() {
        @Override
        public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
          if (response.isSuccessful() && response.body() != null) {
            callback.onSuccess(metadata.localGroup, response.body().data.id);
          } else {
            callback.onFailure();
          }
        }

        @Override
        public void onFailure(Call<UploadResponse> call, Throwable t) {
          if (LOG.errorEnabled) {
            Log.e(LOG.tag, "onFailure()", t);
          }
          callback.onFailure();
        }
      });
    }
  }

  /**
   * Keeps the metadata and request next to the result handlers so the same upload can be sent
   * again, as UploadCallbackRunner does.
   */
  public static abstract class UploadCallback {
    public final Metadata metadata;
    public final UploadRequest request;

    public UploadCallback(Metadata metadata, UploadRequest request) {
      this.metadata = metadata;
      this.request = request;
    }

    public abstract void onFailure();

    public abstract void onSuccess(final String fileName, final String fileId);
  }

  /**
   * Moshi maps a response body shaped like {"data":{"id":"..."}} onto these classes.
   */
  public static class UploadResponse {
    @Json(name = "data")
    public UploadData data;

    public static class UploadData {
      @Json(name = "id")
      public String id;
    }
  }
}
