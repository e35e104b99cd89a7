/*
 * Retrofit callback for the create-recording request. On a successful response with a body, it
 * stores the returned recording in the shared CallRecorder; in every other case it only logs. It
 * writes recorder.recording directly, so the recorder holds nothing from this request until a
 * successful response arrives.
 */
package app.universal.agent;

import app.call.step.RecordingScenario;
import app.call.util.Logger;
import app.universal.Payloads;

import com.lanmezo.universal.agent.Recording;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the created recording in the recorder, which then sends its status updates.
 */
public class StartRecordingCallback implements Callback<Payloads.Payload<Recording>> {

    public static final Logger LOG = Logger.create("RecordingScenario", "RecordingScenario");

    public final RecordingService service;
    public final RecordingScenario.CallRecorder recorder;

    public StartRecordingCallback(RecordingService service, RecordingScenario.CallRecorder recorder) {
        this.service = service;
        this.recorder = recorder;
    }

    @Override
    public void onResponse(Call<Payloads.Payload<Recording>> call, Response<Payloads.Payload<Recording>> response) {
        // Both checks are needed because a 2xx response can still have no body. The data field
        // itself is not checked, so a body whose data is null stores null.
        if (response.isSuccessful() && response.body() != null) {
            recorder.recording = response.body().data;
        } else {
            LOG.warn("createRecording() %d %s", response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<Payloads.Payload<Recording>> call, Throwable t) {
        // Transport failures, where no HTTP response exists at all, end here and leave the
        // recorder untouched.
        LOG.error("createRecording() %s", t);
    }
}
