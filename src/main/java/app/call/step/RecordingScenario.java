/*
 * Records conference calls on a server by following call events. Once started, the recorder
 * subscribes to the event bus. When a conference call turns active, it creates a recording
 * resource. When the SDK reports that recording has begun, it marks that resource started, and
 * when the call ends it marks it completed. Each request goes through the recording service's API
 * for the current agent and is queued asynchronously with a callback.
 */
package app.call.step;

import android.text.TextUtils;

import app.call.Identity;
import app.call.event.Subscribe;
import app.universal.Payloads;
import app.universal.Universal;
import app.universal.agent.RecordingApi;
import app.universal.agent.RecordingCompletedCallback;
import app.universal.agent.RecordingService;
import app.universal.agent.RecordingStartedCallback;
import app.universal.agent.StartRecordingCallback;
import app.core.universal.api.ApiContext;
import app.universal.media.MediaSettings;
import app.core.universal.session.CallSession;

import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.agent.Recording;
import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.scenario.Scenario;

import java.util.Objects;

import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.event.call.StatusEvent;

/**
 * Recording behaviour attached to a scenario.
 *
 */
public abstract class RecordingScenario {

  /**
   * Hooks the behaviour into the given scenario; stop undoes it.
   */
  public abstract void start(Scenario scenario);

  public abstract void stop();


  /**
   * Simple call recorder.
   *
   */
  public static class CallRecorder extends RecordingScenario {

    public final CallStep step;

    public final Usecase.Recording.Media media;

    /**
     * Read by the status and recording handlers; while null, neither the completed nor the started
     * update is sent. StartRecordingCallback assigns it.
     */
    public Recording recording;

    /**
     * Nothing is subscribed here, so no events are handled until start is called.
     */
    public CallRecorder(CallStep step, Usecase.Recording.Media media, boolean autoStart) {

      this.step = step;
      this.media = media;
    }

    @Override
    public void start(Scenario scenario) {

      // Registration is what lets both @Subscribe handlers receive status and recording events;
      // without it the recorder stays inert.
      Universal.register(this);
    }

    @Override
    public void stop() {

      Universal.unregister(this);
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {

      // Only conference calls are recorded, so status events from other calls are dropped.
      if (!event.call.isConference()) {
        return;
      }
      // ACTIVE starts the recording, ENDED completes it
      switch (event.status) {
        case ACTIVE:
          startRecording();
          break;
        case ENDED:
          // An ENDED event that arrives before any recording was assigned sends no request.
          if (recording != null) {
            completeRecording(recording);
          }
          break;
        default:
          break;
      }
    }

    @Subscribe
    public void onRecordingEvent(RecordingEvent event) {

      // With no recording assigned yet, recording events are ignored entirely.
      if (recording != null) {
        Recording.Attributes.Status status = null;
        if (recording.attributes != null) {
          status = recording.attributes.status;
        }
        // A recording already in STARTED state is not re-sent; a recording whose attributes are
        // null has status null here, so it still proceeds.
        if (status == Recording.Attributes.Status.STARTED) {
          return;
        }
        // Only events reporting that recording began trigger the update.
        if (event.started) {
          markRecordingStarted(recording);
        }
      }
    }


    private void startRecording() {

      RecordingService service = Universal.instance.recordingService;
      CallSession session = this.step.session;
      // Throws NullPointerException when the step has no session, before any request is built.
      Objects.requireNonNull(session, "[session] must not be null");

      Agent agent = service.currentAgent();
      Identity user = Rtcc.instance().user();
      String sessionId = session.sessionId();
      Usecase usecase = session.usecase;
      String usecaseId = usecase.id;
      MediaSettings settings = usecase.mediaSettings;
      // Settings id 7 becomes "7"; a usecase without media settings yields null, which then goes
      // into the relationships.
      String settingsId = settings != null ? String.valueOf(settings.id) : null;
      // If there is no agent or user, or the session id is empty, no recording is created and the
      // recording field stays null, so later started and completed updates are skipped.
      if (agent != null && user != null && !TextUtils.isEmpty(sessionId)) {
        RecordingApi api = service.api(agent);
        ApiContext apiContext = service.apiContext();
        // Throws if the SDK has no stats object, before the request is sent.
        Objects.requireNonNull(Rtcc.instance().stats());
        String platform = Jni.nGetRealtimePlatformName();
        String callId = session.callId();
        // The recording is sent without an id, and its attributes carry no status.
        Recording.Attributes attributes = new Recording.Attributes(callId, platform, null);
        Recording.RecordingRelationships relationships = new Recording.RecordingRelationships(usecaseId, settingsId, sessionId);
        api.createRecording(apiContext, Payloads.wrap(new Recording(null, attributes, relationships)))
            .enqueue(new StartRecordingCallback(service, this));
      }
    }

    private void completeRecording(Recording recording) {

      RecordingService service = Universal.instance.recordingService;
      Objects.requireNonNull(recording, "[recording] must not be null");

      Agent agent = service.currentAgent();
      // Without a current agent the completion is silently not sent.
      if (agent == null) {
        return;
      }
      RecordingApi api = service.api(agent);
      ApiContext apiContext = service.apiContext();
      String id = recording.id;
      // The update carries only the id and the COMPLETED status; call id and platform are left
      // null.
      api.updateRecording(apiContext, id,
          Payloads.wrap(new Recording(id,
              new Recording.Attributes(null, null, Recording.Attributes.Status.COMPLETED), null)))
          .enqueue(new RecordingCompletedCallback(service, this, recording));
    }

    private void markRecordingStarted(Recording recording) {

      RecordingService service = Universal.instance.recordingService;
      Objects.requireNonNull(recording, "[recording] must not be null");

      Agent agent = service.currentAgent();
      // As with completion, no agent means no STARTED update.
      if (agent != null) {
        RecordingApi api = service.api(agent);
        ApiContext apiContext = service.apiContext();
        String id = recording.id;
        api.updateRecording(apiContext, id,
            Payloads.wrap(new Recording(id,
                new Recording.Attributes(null, null, Recording.Attributes.Status.STARTED), null)))
            .enqueue(new RecordingStartedCallback(service, this, recording));
      }
    }
  }


  /** Empty scenario. */
  public static class NoOpRecordingScenario extends RecordingScenario {

    /**
     * Registers nothing, so this variant never reacts to call events.
     */
    @Override
    public void start(Scenario scenario) {

    }

    @Override
    public void stop() {

    }
  }
}
