/*
 * Handles the reply to marking a recording started. On success it replaces the recorder's
 * recording with a new Recording that has the same id, reference and realtime values and status
 * STARTED. On an HTTP error or a failure it only logs. The replacement is built from the recording
 * given at construction, not from the response body.
 */
package app.universal.agent;

import app.call.step.RecordingScenario;
import app.universal.Payloads;

import com.lanmezo.universal.agent.Recording;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Once the recording is marked started, the recorder keeps a started copy of it, so that the next
 * recording events send nothing more.
 */
public class RecordingStartedCallback implements Callback<Payloads.Payload<Recording>> {

    public final RecordingService service;
    public final RecordingScenario.CallRecorder recorder;
    public final Recording recording;

    public RecordingStartedCallback(RecordingService service, RecordingScenario.CallRecorder recorder, Recording recording) {
        this.service = service;
        this.recorder = recorder;
        this.recording = recording;
    }

    @Override
    public void onResponse(Call<Payloads.Payload<Recording>> call, Response<Payloads.Payload<Recording>> response) {
        if (response.isSuccessful()) {
            Recording.Attributes attributes = recording.attributes;
            // Missing attributes give null reference and realtime, and the last constructor
            // argument is always null. Unlike the completed callback, this one overwrites the
            // recorder's recording without checking that it is still the same object.
            recorder.recording = new Recording(recording.id, new Recording.Attributes(
                    attributes == null ? null : attributes.reference,
                    attributes == null ? null : attributes.realtime,
                    Recording.Attributes.Status.STARTED), null);
        } else {
            StartRecordingCallback.LOG.warn("updateRecording(started) %d %s", response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<Payloads.Payload<Recording>> call, Throwable t) {
        StartRecordingCallback.LOG.error("updateRecording(started) %s", t);
    }
}
