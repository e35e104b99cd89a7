/*
 * Binds the running call to the call screen. onStart takes the current call step, registers on the
 * bus and with the step, builds both button bars, and sets the camera or USB camera as video
 * producer along with the remote and share consumers. It then tells the remote party the camera
 * state and posts a runnable; onStop undoes this and shows the call overlay. Remote data-channel
 * actions and local button presses both go through onDataChannelAction, which acts on the device
 * and sends confirmations, and every path ends by refreshing both bars from the call. toggle maps
 * a button and its current state to the action that flips it.
 */
package com.lanmezo.universal.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.call.AudioModule;
import app.call.VideoModule;
import app.call.event.Subscribe;
import app.call.step.CallStep;
import app.core.universal.features.call.ResumeVideoEvent;
import app.core.universal.features.share.ScreenShareView;
import app.core.universal.features.share.ShareMode;
import app.remote.state.RemoteState;
import app.internal.universal.UiHelper;
import app.universal.Universal;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.messaging.Message;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.proposition.PropositionSubscriber;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.internal.view.CallButtonBar;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;
import com.lanmezo.universal.internal.view.ViewUtils;
import com.lanmezo.universal.scenario.Step;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.internal.view.ScreenshareConsumerView;
import net.midanex.sdk.internal.view.VideoConsumerView;

/**
 * The call screen: the remote party's video (or screen share) with this device's camera over it, the local button bar
 * and, for a host, the remote party's bar. While started it listens to the running call step (state changes,
 * data-channel actions the step passes on) and runs what the step kept for it, and shows the agent's propositions and
 * messages; it closes when the call ends.
 */
public class CallActivity extends AppCompatActivity implements CallStep.CallStepListener, CallButtonBar.Listener {

    /** Brings the call screen up, from any context. */
    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity; SINGLE_TOP reuses
        // the screen if it is already on top rather than stacking a second one.
        context.startActivity(new Intent(context, CallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Request code that onActivityResult matches to the screen capture prompt.
     */
    static final int REQUEST_SCREENCAST = 1;

    /**
     * Main-thread handler for the runnable posted in onStart; onStop removes anything still
     * queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CallButtonBar localBar;
    public CallButtonBar remoteBar;
    public VideoConsumerView remoteView;
    public ScreenshareConsumerView shareView;
    public MyVideoProducerCameraView cameraView;
    /** The step of the call shown, while started. */
    public CallStep step;
    /** Whether this device's video was sent, as last told to the remote party (nothing told yet: false). */
    public boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.TRUE.equals treats an unset setting as off; FLAG_SECURE keeps the window out of
        // screenshots and non-secure displays.
        if (Boolean.TRUE.equals(Universal.instance.settings.secureScreen().get())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.universal_call_activity);
        localBar = findViewById(R.id.universal_call_local_bar);
        remoteBar = findViewById(R.id.universal_call_remote_bar);
        remoteView = findViewById(R.id.universal_call_remote_video);
        shareView = findViewById(R.id.universal_call_share);
        cameraView = findViewById(R.id.universal_call_camera);
        localBar.setOnCallButtonClickListener(this);
        remoteBar.setOnCallButtonClickListener(this);
        // The subscriber registers itself on this activity's lifecycle, so no reference is kept
        // here.
        new PropositionSubscriber(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Step current = Universal.instance.scenarios.getCurrentStep();
        Call call = Rtcc.instance().call().call;
        // Without a call step or a live call there is nothing to show, and step stays null so
        // onStop skips its teardown.
        if (!(current instanceof CallStep) || call == null) {
            finish();
            return;
        }
        step = (CallStep) current;
        // step is set first, so events that arrive through these registrations already find it.
        Universal.register(this);
        step.addListener(this);
        localBar.build(step.session, false);
        remoteBar.build(step.session, true);
        cameraView.setSourceCallback(new VideoSourceStartListener(call.videoSession));
        // the USB camera the remote party enabled stays the call's video
        call.videoSession.setProducer(step.session.state.usbCameraEnabled && step.usbCameraView != null ? step.usbCameraView : cameraView);
        // The overlay that onStop showed is hidden now that the video is in this window.
        CallOverlay.instance(this).hide();
        Participant remote = remote(call);
        // When remote(call) finds no participant, no video consumer is set.
        if (remote != null) remote.setVideoConsumer(remoteView);
        call.shareSession.setConsumer(shareView);
        // the remote party learns what this screen's camera sends
        onVideoEvent(new VideoEvent(call, call.videoSession.isSending(), call.videoSession.isEnabled()));
        // Posted to the main looper, so the runnable runs after onStart returns; onStop cancels it
        // if the screen stops first.
        handler.post(new CallActivityRunnable(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the posted runnable whether or not onStart got as far as setting step.
        handler.removeCallbacksAndMessages(null);
        if (step == null) return;
        step.removeListener(this);
        Universal.unregister(this);
        step = null;
        Call call = Rtcc.instance().call().call;
        // Only the camera view is released; a USB camera producer stays attached to the call.
        if (call != null && call.videoSession.getProducer() == cameraView) call.videoSession.releaseProducer();
        // While the call is still up, the overlay is shown with it once this screen stops.
        if (call != null) CallOverlay.instance(this).show(call);
    }

    /** The remote party whose video shows: the floor's in a conference. */
    static Participant remote(Call call) {
        return call.isConference() ? call.participantList.floorParticipant : call.participant;
    }

    /** Runs what the call step kept while this screen was away: the location and screencast requests. */
    public void runPendingTask() {
        // The matching case of onDataChannelAction clears each flag, so a request runs once even
        // if this method is called again.
        if (step == null) return;
        if (step.session.state.locationRequested) onDataChannelAction(DataChannelAction.START_LOCATION, null);
        if (step.session.state.screenshareRequested) onDataChannelAction(DataChannelAction.START_SCREENCAST, null);
    }

    @Override
    public void onStateChanged() {
        Call call = Rtcc.instance().call().call;
        // Both bars redraw from the current call; this also runs after every data-channel action
        // and every status or video event.
        localBar.update(call);
        remoteBar.update(call);
    }

    /**
     * The remote party drives this device's camera, torch, microphone and location, and starts the USB camera or the
     * AR screen; each change done is confirmed to it. Any action may change the mirrored remote state the bars show.
     */
    @Override
    public void onDataChannelAction(DataChannelAction action, String json) {
        Call call = Rtcc.instance().call().call;
        // Actions that arrive without a call, or after onStop, are ignored, but the bars still
        // refresh below.
        if (call != null && step != null) {
            switch (action) {
                case START_MUTE:
                case STOP_MUTE:
                    call.audioSession.setMuted(action == DataChannelAction.START_MUTE);
                    break;
                case START_CAMERA:
                    call.videoSession.start();
                    break;
                case STOP_CAMERA:
                    call.videoSession.stop();
                    break;
                case SET_CAMERA_FRONT:
                case SET_CAMERA_REAR:
                    boolean front = action == DataChannelAction.SET_CAMERA_FRONT;
                    VideoModule.CameraSource source = front ? VideoModule.CameraSource.FRONT : VideoModule.CameraSource.BACK;
                    // The source is set on both the call options and the view, so the call and the
                    // preview agree.
                    call.options.setSource(source);
                    cameraView.setSource(source);
                    (front ? DataChannelAction.SETTED_CAMERA_FRONT : DataChannelAction.SETTED_CAMERA_REAR).send();
                    break;
                case ZOOM_CAMERA:
                    // a 4-digit hexadecimal percentage
                    if (json != null && json.length() == 4) {
                        // For example, "0064" parses to 100 before the conversion, and the same
                        // text is echoed back in ZOOMED_CAMERA; other lengths are ignored and not
                        // confirmed.
                        cameraView.setZoom(ViewUtils.intPercentToFloatPercent(Integer.valueOf(json, 16)));
                        DataChannelAction.ZOOMED_CAMERA.send(json);
                    }
                    break;
                case START_HOLD:
                case STOP_HOLD:
                    cameraView.setPaused(action == DataChannelAction.START_HOLD);
                    (action == DataChannelAction.START_HOLD ? DataChannelAction.STARTED_HOLD : DataChannelAction.STOPPED_HOLD).send();
                    break;
                case START_LIGHT:
                case STOP_LIGHT:
                    // Without a flash, the remote party is told the torch is unavailable and
                    // nothing changes.
                    if (!cameraView.isFlashAvailable()) {
                        DataChannelAction.TORCH_UNAVAILABLE.send();
                        break;
                    }
                    cameraView.setFlashEnabled(action == DataChannelAction.START_LIGHT);
                    (action == DataChannelAction.START_LIGHT ? DataChannelAction.STARTED_LIGHT : DataChannelAction.STOPPED_LIGHT).send();
                    break;
                case START_LOCATION:
                    // The flag is cleared first, so runPendingTask does not start the service
                    // again.
                    step.session.state.locationRequested = false;
                    startService(new Intent(this, LocationService.class));
                    break;
                case START_SCREENCAST:
                    // The flag is cleared before the prompt, so runPendingTask does not prompt
                    // again; the answer arrives in onActivityResult.
                    step.session.state.screenshareRequested = false;
                    MediaProjectionManager projections = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(projections.createScreenCaptureIntent(), REQUEST_SCREENCAST);
                    break;
                case STOP_SCREENCAST:
                case STOP_SHARE:
                case STOP_PICTURE:
                    // Screencast, share and picture stop requests all end the same way.
                    step.stopScreencast(call);
                    break;
                case ENABLE_USB_CAMERA:
                    // Without a USB camera view, the producer stays as it is.
                    if (step.usbCameraView != null) call.videoSession.setProducer(step.usbCameraView);
                    break;
                case DISABLE_USB_CAMERA:
                    // Disabling always falls back to this screen's camera.
                    call.videoSession.setProducer(cameraView);
                    break;
                case AR_START:
                    startActivity(new Intent(this, Universal.instance.ar.getActivityClass()));
                    break;
                default:
                    break;
            }
        }
        // Runs even when the action was ignored, so every action refreshes the bars.
        onStateChanged();
    }

    /**
     * The user's answer to the screencast request: granted, the screen is shared in place of the camera (which
     * resumes when the screencast stops); refused, the remote party is told it stopped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Call call = Rtcc.instance().call().call;
        // Other request codes, and answers that arrive after the call or this screen went away,
        // are ignored.
        if (requestCode != REQUEST_SCREENCAST || call == null || step == null) return;
        if (resultCode != RESULT_OK) {
            // A refused or cancelled prompt is reported as a stopped screencast.
            DataChannelAction.STOPPED_SCREENCAST.send();
            return;
        }
        ScreenShareView.startCapture(this, resultCode, data);
        step.session.state.shareMode = ShareMode.SCREEN;
        if (call.videoSession.isSending()) {
            // resumeVideo records that the camera was sending, so the camera is restarted only if
            // it was on before.
            step.session.state.resumeVideo = true;
            call.videoSession.stop();
        }
        // in this screen's window, which it shares when no projection was granted (and which holds it for the session)
        ScreenShareView screen = new ScreenShareView(this);
        // The view is zero by zero, so the capture view takes no room in the layout.
        addContentView(screen, new ViewGroup.LayoutParams(0, 0));
        call.shareSession.setProducer(screen);
        // Confirmed only after the share producer is set.
        DataChannelAction.STARTED_SCREENCAST.send();
    }

    @Subscribe
    public void onResumeVideoEvent(ResumeVideoEvent event) {
        // Only the call that is still current restarts its video, and only when it is not already
        // sending.
        if (event.call == Rtcc.instance().call().call && !event.call.videoSession.isSending()) event.call.videoSession.start();
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        if (event.status == Call.CallStatus.ENDED) {
            // An ended call closes the screen; any other status just refreshes the bars.
            finish();
        } else {
            onStateChanged();
        }
    }

    /** The remote party's chat messages show while this screen is up (the call step shows them otherwise). */
    @Subscribe
    public void onMessage(Message message) {
        Toast.makeText(this, message.text, Toast.LENGTH_LONG).show();
    }

    /**
     * The video buttons follow what is sent and received; the remote party is told when the camera starts or stops,
     * and whether it has a torch.
     */
    @Subscribe
    public void onVideoEvent(VideoEvent event) {
        // Comparing with sending announces each change once; onStart's synthetic event announces a
        // camera that is already sending, because sending starts false.
        if (event.sending != sending) {
            sending = event.sending;
            (sending ? DataChannelAction.STARTED_CAMERA : DataChannelAction.STOPPED_CAMERA).send();
            // Torch availability is sent only when the camera starts.
            if (sending) (cameraView.isFlashAvailable() ? DataChannelAction.TORCH_AVAILABLE : DataChannelAction.TORCH_UNAVAILABLE).send();
        }
        onStateChanged();
    }

    /**
     * The local bar acts on this device as the remote party's actions do (and so tells it); the remote bar asks the
     * remote party to act on its side.
     */
    @Override
    public void onCallButtonClick(CallButtonImageView view, CallButton type, boolean remote) {
        Call call = Rtcc.instance().call().call;
        if (call == null || step == null) return;
        if (remote) {
            // Each button's on state is read from the mirrored remote state, for example
            // GEOLOCATION with an active GpsRequest gives STOP_LOCATION; VIDEO_SOURCE and any
            // other button fall through to the camera source check.
            RemoteState state = step.session.remoteState;
            DataChannelAction action = toggle(type, type == CallButton.MICRO ? state.muted : type == CallButton.VIDEO ? state.cameraEnabled
                    : type == CallButton.VIDEO_PAUSE_RESUME ? state.cameraPaused : type == CallButton.FLASH ? state.flashEnabled
                    : type == CallButton.GEOLOCATION ? state.getGpsRequest().active : state.cameraSource != null && state.cameraSource.isFront());
            // Buttons that toggle has no action for are ignored.
            if (action != null) action.send();
            return;
        }
        switch (type) {
            case HANGUP:
                UiHelper.requestHangup(this);
                break;
            case SHARE_STOP:
                step.stopScreencast(call);
                break;
            case AUDIO_SOURCE:
                AudioModule audio = call.audioSession;
                // Flips between speaker and headset; any other route switches to the speaker.
                audio.setRoute(audio.route == AudioModule.Route.SPEAKER ? AudioModule.Route.HEADSET : AudioModule.Route.SPEAKER);
                break;
            default:
                DataChannelAction action = toggle(type, type == CallButton.MICRO ? call.audioSession.muted
                        : type == CallButton.VIDEO ? call.videoSession.isSending() : type == CallButton.VIDEO_PAUSE_RESUME ? cameraView.isPaused()
                        : type == CallButton.FLASH ? cameraView.isFlashEnabled() : cameraView.getSource() != null && cameraView.getSource().isFront());
                // Local presses run through onDataChannelAction, so they act and confirm as a
                // remote request would.
                if (action != null) onDataChannelAction(action, null);
                break;
        }
    }

    /** The action a button asks for, given whether what it toggles is on (for VIDEO_SOURCE: the front camera). */
    public static DataChannelAction toggle(CallButton type, boolean on) {
        switch (type) {
            case MICRO:
                // For example, MICRO with muted true gives STOP_MUTE, and VIDEO_SOURCE with the
                // front camera gives SET_CAMERA_REAR.
                return on ? DataChannelAction.STOP_MUTE : DataChannelAction.START_MUTE;
            case VIDEO:
                return on ? DataChannelAction.STOP_CAMERA : DataChannelAction.START_CAMERA;
            case VIDEO_PAUSE_RESUME:
                return on ? DataChannelAction.STOP_HOLD : DataChannelAction.START_HOLD;
            case VIDEO_SOURCE:
                return on ? DataChannelAction.SET_CAMERA_REAR : DataChannelAction.SET_CAMERA_FRONT;
            case FLASH:
                return on ? DataChannelAction.STOP_LIGHT : DataChannelAction.START_LIGHT;
            case GEOLOCATION:
                return on ? DataChannelAction.STOP_LOCATION : DataChannelAction.START_LOCATION;
            default:
                // Hangup, share stop, audio source and any other buttons have no toggle action.
                return null;
        }
    }
}
