package com.lanmezo.universal.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.call.AudioModule;
import app.call.VideoModule;
import app.call.event.Subscribe;
import app.call.step.CallStep;
import app.internal.universal.UiHelper;
import app.universal.Universal;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.model.DataChannelAction;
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
import net.midanex.sdk.internal.view.VideoConsumerView;

/**
 * The call screen: the remote party's video with this device's camera over it, the local button bar and, for a host,
 * the remote party's bar. While started it listens to the running call step (state changes, data-channel actions the
 * step passes on) and runs what the step kept for it; it closes when the call ends.
 */
public class CallActivity extends AppCompatActivity implements CallStep.CallStepListener, CallButtonBar.Listener {

    /** Brings the call screen up, from any context. */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public CallButtonBar localBar;
    public CallButtonBar remoteBar;
    public VideoConsumerView remoteView;
    public MyVideoProducerCameraView cameraView;
    /** The step of the call shown, while started. */
    public CallStep step;
    /** Whether this device's video was sent, as last told to the remote party. */
    public boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.universal_call_activity);
        localBar = findViewById(R.id.universal_call_local_bar);
        remoteBar = findViewById(R.id.universal_call_remote_bar);
        remoteView = findViewById(R.id.universal_call_remote_video);
        cameraView = findViewById(R.id.universal_call_camera);
        localBar.setOnCallButtonClickListener(this);
        remoteBar.setOnCallButtonClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Step current = Universal.instance.scenarios.getCurrentStep();
        Call call = Rtcc.instance().call().call;
        if (!(current instanceof CallStep) || call == null) {
            finish();
            return;
        }
        step = (CallStep) current;
        Universal.register(this);
        step.addListener(this);
        localBar.build(step.config, false);
        remoteBar.build(step.config, true);
        cameraView.setSourceCallback(new CallStateListener(call.videoSession));
        call.videoSession.setProducer(cameraView);
        sending = call.videoSession.isSending();
        Participant remote = call.isConference() ? call.frameSession.floorParticipant : call.participant;
        if (remote != null) remote.setVideoConsumer(remoteView);
        onStateChanged();
        handler.post(new CallActivityRunnable(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        if (step == null) return;
        step.removeListener(this);
        Universal.unregister(this);
        step = null;
        Call call = Rtcc.instance().call().call;
        if (call != null && call.videoSession.getProducer() == cameraView) call.videoSession.releaseProducer();
    }

    /** Runs what the call step kept while this screen was away: the location and screencast requests. */
    public void runPendingTask() {
        if (step == null) return;
        if (step.config.state.locationRequested) onDataChannelAction(DataChannelAction.START_LOCATION, null);
        if (step.config.state.screenshareRequested) onDataChannelAction(DataChannelAction.START_SCREENCAST, null);
    }

    @Override
    public void onStateChanged() {
        Call call = Rtcc.instance().call().call;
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
        if (call != null && step != null) {
            switch (action) {
                case START_MUTE:
                case STOP_MUTE:
                    call.cameraSession.setMuted(action == DataChannelAction.START_MUTE);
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
                    call.options.setSource(source);
                    cameraView.setSource(source);
                    (front ? DataChannelAction.SETTED_CAMERA_FRONT : DataChannelAction.SETTED_CAMERA_REAR).send();
                    break;
                case ZOOM_CAMERA:
                    // a 4-digit hexadecimal percentage
                    if (json != null && json.length() == 4) {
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
                    if (!cameraView.isFlashAvailable()) {
                        DataChannelAction.TORCH_UNAVAILABLE.send();
                        break;
                    }
                    cameraView.setFlashEnabled(action == DataChannelAction.START_LIGHT);
                    (action == DataChannelAction.START_LIGHT ? DataChannelAction.STARTED_LIGHT : DataChannelAction.STOPPED_LIGHT).send();
                    break;
                case START_LOCATION:
                    step.config.state.locationRequested = false;
                    startService(new Intent(this, LocationService.class));
                    break;
                case ENABLE_USB_CAMERA:
                    if (step.usbCameraView != null) call.videoSession.setProducer(step.usbCameraView);
                    break;
                case DISABLE_USB_CAMERA:
                    call.videoSession.setProducer(cameraView);
                    break;
                case AR_START:
                    startActivity(new Intent(this, Universal.instance.ar.getActivityClass()));
                    break;
                default:
                    break;
            }
        }
        onStateChanged();
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        if (event.status == Call.CallStatus.ENDED) {
            finish();
        } else {
            onStateChanged();
        }
    }

    /** The video buttons follow what is sent and received; the remote party is told when the camera starts or stops. */
    @Subscribe
    public void onVideoEvent(VideoEvent event) {
        if (event.sending != sending) {
            sending = event.sending;
            (sending ? DataChannelAction.STARTED_CAMERA : DataChannelAction.STOPPED_CAMERA).send();
        }
        onStateChanged();
    }

    @Override
    public void onCallButtonClick(CallButtonImageView view, CallButton type, boolean remote) {
        Call call = Rtcc.instance().call().call;
        if (call == null) return;
        if (remote) {
            // The remote party's bar asks it to act on its side.
            if (type == CallButton.MICRO) {
                (step.config.remoteState.muted ? DataChannelAction.STOP_MUTE : DataChannelAction.START_MUTE).send();
            } else if (type == CallButton.VIDEO) {
                (step.config.remoteState.cameraEnabled ? DataChannelAction.STOP_CAMERA : DataChannelAction.START_CAMERA).send();
            }
            return;
        }
        switch (type) {
            case HANGUP:
                UiHelper.requestHangup(this);
                break;
            case MICRO:
                AudioModule audio = call.cameraSession;
                audio.setMuted(!audio.muted);
                break;
            case VIDEO:
                VideoModule video = call.videoSession;
                if (video.isSending()) video.stop();
                else video.start();
                break;
            case AUDIO_SOURCE:
                AudioModule route = call.cameraSession;
                route.setRoute(route.route == AudioModule.Route.SPEAKER ? AudioModule.Route.HEADSET : AudioModule.Route.SPEAKER);
                break;
            default:
                break;
        }
    }
}
