/*
 * Handles the reply to a recording update. On success it clears the recorder's current recording,
 * but only if that is still the very object this callback was built with. Any HTTP error or
 * transport failure is only logged through StartRecordingCallback's logger.
 */
package app.universal.agent;

import app.call.step.RecordingScenario;
import app.universal.Payloads;

import com.lanmezo.universal.agent.Recording;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Once the recording is completed, the recorder no longer holds it.
 */
public class RecordingCompletedCallback implements Callback<Payloads.Payload<Recording>> {

    public final RecordingService service;
    public final RecordingScenario.CallRecorder recorder;
    public final Recording recording;

    public RecordingCompletedCallback(RecordingService service, RecordingScenario.CallRecorder recorder, Recording recording) {
        this.service = service;
        this.recorder = recorder;
        this.recording = recording;
    }

    @Override
    public void onResponse(Call<Payloads.Payload<Recording>> call, Response<Payloads.Payload<Recording>> response) {
        if (response.isSuccessful()) {
            // Reference comparison: if the recorder moved on to another recording while the
            // request was in flight, that newer one is left in place.
            if (recorder.recording == recording) {
                recorder.recording = null;
            }
        } else {
            // On an error status the recorder is left untouched, so it keeps holding the
            // recording.
            StartRecordingCallback.LOG.warn("updateRecording(completed) %d %s", response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<Payloads.Payload<Recording>> call, Throwable t) {
        StartRecordingCallback.LOG.error("updateRecording(completed) %s", t);
    }
}
