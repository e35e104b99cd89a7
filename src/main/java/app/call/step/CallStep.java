/*
 * Runs one call inside a scenario and keeps the app, the remote peer and the case server in step
 * while the call lasts. The constructor picks a recording handler and the attendee-mode flag from
 * the session's usecase and role. onStart registers on the event bus along with battery, network,
 * phone-state and USB-device monitoring, and onServiceReady hands control to the subclass's
 * startCall once the SDK is connected. The subscribed handlers then react to SDK events: status
 * changes build the annotation layer, open the call screen and post case reports, and data-channel
 * actions are either handled here or passed on to registered CallStepListeners. onStop undoes what
 * onStart registered.
 */
package app.call.step;

import app.core.annotation.CallUiController;
import app.core.universal.AnnotationComponent;
import app.core.universal.AnnotationGraph;
import app.core.universal.AnnotationProvider;
import app.core.universal.AnnotationProviderImpl;
import app.core.universal.CoreUtils;
import app.universal.Universal;
import app.universal.params.CallParams;
import app.core.universal.api.ApiContext;
import app.core.universal.api.AuthToken;
import app.universal.media.MediaSettings;
import app.core.universal.features.call.CacheCleanupTask;
import app.core.universal.features.call.ResumeVideoEvent;
import app.core.universal.features.capabilities.Capabilities;
import app.core.universal.features.messaging.Conversation;
import app.remote.state.SessionState;
import app.remote.state.IncomingMessageData;
import app.universal.channel.actions.DeleteFilesAction;
import app.remote.state.RemoteState;
import app.remote.state.RemoteSessionInfo;
import app.core.universal.features.report.ReportService;
import app.core.universal.features.share.ScreenShareView;
import app.core.universal.features.share.ShareMode;
import app.core.universal.features.usb.UsbCameraView;
import app.core.universal.session.CallState;
import app.universal.JsonHelper;
import app.core.universal.session.CallSession;
import app.core.universal.session.SessionInfo;
import app.core.universal.sync.SyncTask;
import app.shared.util.net.Requests;
import app.vendor.arcore.api.internal.install.InstallChecker;
import app.vendor.arcore.api.internal.install.InstallOptions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.ar.ArConfig;
import com.lanmezo.universal.ar.ArCoreState;
import com.lanmezo.universal.ar.ArIgnored;
import com.lanmezo.universal.ar.ArStart;
import com.lanmezo.universal.event.CallReportEvent;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.messaging.Message;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.model.DeviceMonitoring;
import com.lanmezo.universal.internal.model.GpsRequest;
import com.lanmezo.universal.internal.model.Survey;
import com.lanmezo.universal.internal.proposition.Proposition;
import com.lanmezo.universal.internal.report.CaseReport;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.SurveyActivity;
import com.lanmezo.universal.internal.view.MyVideoProducerCameraView;
import com.lanmezo.universal.internal.view.MyVideoProducerPlayerView;
import com.lanmezo.universal.internal.view.ViewUtils;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.ScenarioService;
import com.lanmezo.universal.scenario.Step;
import com.lanmezo.universal.ui.UniversalLoadingActivity;
import com.lanmezo.uvc.Device;
import com.lanmezo.uvc.DeviceListener;
import com.lanmezo.uvc.DeviceManager;

import app.call.CallEvents;
import app.call.CallTask;
import app.call.DataChannel;
import app.call.ParticipantList;
import app.call.SessionModule;
import app.call.FrameProducer;
import app.call.Identity;
import app.call.VideoModule;
import app.call.VideoProducer;
import app.call.event.Subscribe;
import app.remote.state.AppInfo;
import app.call.util.Logger;
import androidx.core.util.Pools;
import app.universal.Checks;
import app.call.util.IdentifierFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.AudioEvent;
import net.midanex.sdk.event.call.AudioRouteEvent;
import net.midanex.sdk.event.call.ParticipantsEvent;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.call.VideoProfileEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.event.presence.RegistrationEvent;
import net.midanex.sdk.internal.view.ScreenshareProducerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CallStep is a generic Step of the Scenario. It does its first job into sending the Agent
 * to the CallActivity. Then, it handles all the meta data created during a call (DataChannel, events, ..), as well
 * as :
 * 1. RTCC Events
 * 2. Calling Sequences
 * 3. Proposition Management
 * 4. Apply Usecase Attributes, such as VideoProfile, Camera, ..
 */
public abstract class CallStep extends Step implements Step.Callbacks, DeviceListener {
    /**
     * Application context taken from the Universal singleton at construction time; it is used for
     * toasts, services, activity launches and the USB device manager.
     */
    public final Context context = Universal.instance.context;
    /**
     * SDK singleton captured once; its status, current call, user and event bus are read by almost
     * every handler below.
     */
    public final Rtcc rtcc = Rtcc.instance();
    /**
     * Built in the constructor for the current SDK user. It is registered in onStart, unregistered
     * on the ENDED status and again in onStop, and its status is pushed to the peer on ACTIVE, on
     * CONNECTED and on a GET_STATUS request.
     */
    public final DeviceMonitoring deviceMonitoring;

    /**
     * Set by onDeviceAttached and cleared by onDeviceDetached only when the detached device is the
     * one this view wraps; it stays null while no USB camera is plugged in.
     */
    public UsbCameraView usbCameraView;
    /**
     * Chosen once in the constructor as either a CallRecorder or a no-op handler, so callers never
     * need a null check; started in onStart and stopped in onStop.
     */
    public final RecordingScenario recordingHandler;
    /**
     * Last participant array seen by onParticipantsEvent; comparing it with the next array is how
     * the step notices that every remote party has left.
     */
    public Participant[] participants;
    /**
     * The SDK data channel captured at construction; most replies to the peer go through it.
     */
    public final DataChannel dataChannel = rtcc.dataChannel();
    /**
     * This class never assigns the controller itself; the ACTIVE branch of onCallStatusEvent calls
     * component.inject(this) before first using it, and MARKER_SELECTION and ANNOTATION actions
     * later read it.
     */
    public CallUiController controller;
    /**
     * The call session whose usecase, role and mutable CallState drive every decision in this
     * step.
     */
    public final CallSession session;

    /**
     * Sends the message's bytes with a zero flag to one user id over the SDK's data channel. A
     * false return from send is only logged with the uid and payload, and the message is not
     * retried.
     */
    public static void sendDataChannelMessage(String uid, String message) {
        if (!Rtcc.instance().dataChannel().send(message.getBytes(), 0, uid)) {
            Universal.LOG.error(("Error while sending DataChannel message to `"
                    + uid + "` payload: `" + message + "`"));
        }
    }

    /**
     * DataChannel Action Pool is used to read any action received, allowing to read its content
     */
    public final Pools.SimplePool<DataChannelAction.Payload> actionPool = new Pools.SimplePool<>(20);
    /**
     * Holds call activities and the session's RemoteState. Iteration and the contains-then-add
     * pair are wrapped in synchronized(listeners), which a synchronized list needs for compound
     * operations and traversal.
     */
    public final List<CallStepListener> listeners = Collections.synchronizedList(new ArrayList<CallStepListener>());

    /**
     * The session must carry a usecase with attributes; info may be null, in which case the role
     * is treated as null.
     */
    public CallStep(CallSession session) {
        this.session = session;

        Agent agent = Universal.instance.agents.current();
        // Recording also needs a current agent whose account allows recording; with no signed-in
        // agent this is false.
        boolean agentRecordingAvailable = agent != null && agent.isRecording();

        SessionInfo info = session.info;
        CallSession.Role role = (info == null) ? null : info.role;

        Usecase.Recording usecaseRecording = session.usecase.attributes.recording;
        Usecase.Recording.Media recordingMedia = (usecaseRecording != null) ? usecaseRecording.media : null;

        // A real recorder is used only when the usecase has a recording config with media, the
        // role is HOST and the agent can record. For example, a GUEST session with full recording
        // settings still gets the no-op handler.
        recordingHandler = (usecaseRecording != null && role == CallSession.Role.HOST && recordingMedia != null && agentRecordingAvailable) ?
                new RecordingScenario.CallRecorder(this, recordingMedia, usecaseRecording.autoStart) : new RecordingScenario.NoOpRecordingScenario();
        // This is a static flag shared by every step, so the step constructed most recently
        // decides whether incoming data-channel actions are filtered for attendees.
        Scenario.attendeeMode = (role == CallSession.Role.ATTENDEE);

        Identity user = rtcc.user();
        // The monitor is created here but does nothing until onStart registers its receivers.
        deviceMonitoring = new DeviceMonitoring(context, user);
    }

    /**
     * Walks the listeners, unwraps WeakReferences and returns true at the first instance of clazz
     * that is neither finishing nor changing configuration. A null class or no live match gives
     * false. The in-band handler uses this to decide whether the call screen can act on a request
     * or whether the step must act or remember it.
     */
    public final boolean isActivityRunning(Class<? extends Activity> clazz) {
        if (clazz == null) return false;
        synchronized (listeners) {
            for(Object obj : listeners) {
                if(obj instanceof WeakReference) obj = ((WeakReference)obj).get();
                if(clazz.isInstance(obj)) {
                    Activity activity = (Activity)obj;
                    // A rotating or closing activity cannot act on the request, so the scan keeps
                    // looking for another live instance.
                    if(activity.isChangingConfigurations() || activity.isFinishing()) continue;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adding the same listener twice has no effect; the check and the add run under one lock so
     * two threads cannot both add it.
     */
    public void addListener(CallStepListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    /**
     * Stops a screen share only when the share session is active, its producer is a
     * ScreenShareView and the session's share mode is SCREEN. Below Lollipop, and in every case
     * where those conditions do not hold, the peer is only told STOPPED_SCREENCAST.
     */
    public final void stopScreencast(Call call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DataChannelAction.STOPPED_SCREENCAST.send(dataChannel);
            return;
        }
        SessionModule share = call.shareSession;
        FrameProducer producer = share.getProducer();
        boolean sharing = share.isActive();
        ShareMode mode = session.state.shareMode;
        if (sharing && producer instanceof ScreenShareView && mode == ShareMode.SCREEN) {
            ScreenShareView.stopCapture(context);
            CallState state = session.state;
            state.shareMode = null;
            // When a web URL is stored, the mode switches to WEB and the share session is kept
            // open so the web page can go on being shared.
            if(!TextUtils.isEmpty(state.webUrl)){
                session.state.shareMode = ShareMode.WEB;
            }else {
                state.shareMode = null;
                // resumeVideo is cleared before the event is posted so the camera is resumed once.
                // The event is sticky, so a subscriber that registers later still receives it, and
                // it is skipped when video is already sending.
                if (state.resumeVideo) {
                    state.resumeVideo = false;
                    if (!call.videoSession.isSending()) rtcc.bus().postSticky(new ResumeVideoEvent(call));
                }
                // The share session is stopped before it is released.
                share.stop();
                share.release();
            }
        } else {
            DataChannelAction.STOPPED_SCREENCAST.send(dataChannel);
        }
    }

    /**
     * Remove the reference to the listener
     * @param listener the listener to remove
     */
    public void removeListener(CallStepListener listener) {
        // Removing a listener that is not present has no effect.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Notify all the listeners that the call state changed
     */
    public final void notifyListeners() {
        // Callbacks run on the caller's thread while the list lock is held, so another thread
        // adding or removing a listener waits until every listener has been notified.
        synchronized (listeners) {
            for (CallStepListener listener : listeners) {
                listener.onStateChanged();
            }
        }
    }

    @Override
    public CallSession getSession() {
        return session;
    }

    @Override
    public void cancel() {
        // The action depends on SDK status. IDLE clears pending work and finishes the step;
        // CONNECTING and DISCONNECTING only disconnect; CONNECTED and NETWORK_LOST act on the
        // current call; any other status is ignored.
        switch (rtcc.status()) {
            case IDLE:
                clearPending();
                finish();
                break;
            case CONNECTING:
            case DISCONNECTING:
                rtcc.disconnect();
                break;
            case CONNECTED:
            case NETWORK_LOST:
                Call call = rtcc.call().call;
                // Connected with no call object: there is nothing to hang up, so the SDK is
                // disconnected.
                if (call == null) {
                    rtcc.disconnect();
                    break;
                }
                Call.CallStatus callStatus = call.status;
                if (callStatus == Call.CallStatus.RINGING) {
                    // deny the ringing call
                    Logger callLog = call.log;
                    if (callLog.debug) {
                        Log.d(callLog.tag, "deny()");
                    }
                    // The status guards are checked again before anything changes; if either
                    // fails, the method returns without marking a hangup.
                    if (!Checks.checkRtccStatus(call.log, call.rtcc, Rtcc.Status.CONNECTED, Rtcc.Status.NETWORK_LOST)
                            || !Checks.checkCallStatus(call.log, call, Call.CallStatus.RINGING)) {
                        return;
                    }
                    // The hangup flag is set before the denial task is queued on the call's
                    // single-thread executor with the call's native id, so the call's state
                    // reflects the request before the task runs.
                    call.hangupRequested = true;
                    int nativeId = call.callId;
                    Call.CallExecutor.SingleThreadExecutor callbacks = (Call.CallExecutor.SingleThreadExecutor) call.executor;
                    callbacks.service.execute(new CallTask(callbacks, 3, nativeId));
                    return;
                }
                // A call that has already ended only needs the SDK connection closed.
                if (callStatus == Call.CallStatus.ENDED) {
                    rtcc.disconnect();
                    return;
                }
                // Call statuses other than CREATING, PROCEEDING and ACTIVE leave the call untouched.
                if (callStatus != Call.CallStatus.CREATING && callStatus != Call.CallStatus.PROCEEDING && callStatus != Call.CallStatus.ACTIVE) {
                    return;
                }
                // When the local participant is the admin of a conference, each floor participant
                // that is active and passes the status and list checks is sent a control message
                // before the local side hangs up.
                if (call.isConference()) {
                    ParticipantList callParticipants = call.participantList;
                    Participant host = callParticipants.localParticipant;
                    if (host != null && host.isAdmin) {
                        for (Participant participant : callParticipants.floorParticipants) {
                            // kick the participant
                            Logger participantLog = Participant.LOG;
                            if (participantLog.debug) {
                                Log.d(participantLog.tag, "kick()");
                            }
                            if (participant.isActive() && Checks.checkRtccStatus(participantLog, participant.rtcc, Rtcc.Status.CONNECTED)
                                    && Checks.checkCallStatus(participantLog, participant.call, Call.CallStatus.ACTIVE)
                                    && Checks.checkParticipantList(participantLog, participant.call.participantList)) {
                                participant.controller.sendControl(11, participant.id);
                            }
                        }
                    }
                }
                // Reached only for CREATING, PROCEEDING and ACTIVE calls.
                call.hangup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(Scenario scenario) {
        Universal.register(this);
        recordingHandler.start(scenario);

        // The registered flag keeps the receivers from being registered twice if onStart runs
        // again before an unregister.
        if (deviceMonitoring != null && !deviceMonitoring.registered) {
            deviceMonitoring.context.registerReceiver(deviceMonitoring.batteryReceiver, DeviceMonitoring.Battery.FILTER);
            deviceMonitoring.context.registerReceiver(deviceMonitoring.networkReceiver, DeviceMonitoring.Network.FILTER);
            TelephonyManager manager = (TelephonyManager)deviceMonitoring.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Service-state, data-connection and signal-strength changes all feed the same
            // phone-state listener.
            manager.listen(deviceMonitoring.phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            deviceMonitoring.registered = true;
            // collect then report, so a first snapshot is sent as soon as monitoring begins rather
            // than waiting for the next change.
            deviceMonitoring.collect();
            deviceMonitoring.report();
        }


        DeviceManager.instance(context).addDeviceListener(this);
        DeviceManager.instance(context).start();
    }

    @Override
    public void onServiceReady(ScenarioService service) {
        if (status != Step.Status.ACTIVE) return;
        if (rtcc.status() != Rtcc.Status.CONNECTED) {
            clearPending();
            fail("CallStep needs a Rtcc Status set to CONNECTED");
            return;
        }
        startCall();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onStop() {
        synchronized (listeners) {
            listeners.clear();
        }
        Universal.unregister(this);
        recordingHandler.stop();
        DeviceMonitoring.unregister(deviceMonitoring);

        DeviceManager.instance(context).removeDeviceListener(this);
        DeviceManager.instance(context).stop();
    }

    @Subscribe
    public void onAudioEvent(AudioEvent event) {
        if (event.call.status == Call.CallStatus.ACTIVE) {
            (event.muted ? DataChannelAction.STARTED_MUTE : DataChannelAction.STOPPED_MUTE).send();
        }
        notifyListeners();
    }

    @Subscribe
    public void onAudioRouteEvent(AudioRouteEvent event) {
        switch (event.route) {
            case SPEAKER:
                DataChannelAction.CHANGED_SOUND_TO_SPEAKER.send(dataChannel);
                break;
            case HEADSET:
                DataChannelAction.CHANGED_SOUND_TO_HEADSET.send(dataChannel);
                break;
            default:
                break;
        }
        notifyListeners();
    }

    @Subscribe
    public void onCallStatusEvent(final StatusEvent event) {
        switch (event.status) {
            case CREATING: {
                // RemoteState becomes a listener once per call; its active flag stops a second
                // CREATING from adding it again, and ENDED reverses both.
                RemoteState remoteState = session.remoteState;
                if (remoteState.active) break;
                remoteState.active = true;
                addListener(remoteState);
                break;
            }
            case ACTIVE: {
                // The role picks the annotation sender colour: hosts get one value and every other
                // role the other.
                String senderIdColor = (session.info.role == CallSession.Role.HOST ? "F6891F" : "7AFF00");
                CallSession currentSession = CallSession.current();
                String settingsUrl;
                // The annotation settings URL comes from the current agent if one is signed in,
                // else from CallSession.current(), which may not be this step's session, else it
                // is empty.
                if (Universal.instance.agents.current() != null){
                    settingsUrl = Universal.instance.agents.current().getAnnotationsUrl();
                }else if(currentSession != null){
                    settingsUrl = currentSession.info.settingsUrl;
                }else {
                    settingsUrl = "";
                }

                AnnotationProvider annotationProvider = CoreUtils.annotationProvider();
                // Evaluated at each call, not now, so it returns the local participant's id once
                // the conference list is filled, and 0 for one-to-one calls.
                CallUiController.SenderIdGetter senderIdGetter = new CallUiController.SenderIdGetter() {
                    @Override
                    public int get() {
                        return event.call.isConference() ? event.call.participantList.localParticipant.id : 0;
                    }
                };
                CallUiController.SenderColor senderColor = new CallUiController.SenderColor(senderIdColor);
                // Outgoing annotations travel in band on this step's data channel, and the peer's
                // replies come back through the ANNOTATION action below.
                CallUiController.AnnotationSender annotationSender = new CallUiController.AnnotationSender() {
                    @Override
                    public void send(CallUiController.Annotation annotation) {
                        dataChannel.sendInBand(annotation.payload);
                    }
                };
                // For non-host roles with capability sync enabled, the annotation layer's health
                // toggles the shared Capabilities: an error disables them and readiness enables
                // them again.
                CallUiController.StateHandler stateHandler = new CallUiController.StateHandler() {
                    @Override
                    public void onError(Throwable error) {
                        if (session.info.role != CallSession.Role.HOST && session.usecase.syncCapabilities) {
                            Capabilities.get().setEnabled(false);
                        }
                    }

                    @Override
                    public void onReady() {
                        if (session.info.role != CallSession.Role.HOST && session.usecase.syncCapabilities) {
                            Capabilities.get().setEnabled(true);
                        }
                    }
                };
                SessionInfo sessionInfo = session.info;
                AnnotationProviderImpl provider = (AnnotationProviderImpl) annotationProvider;
                AnnotationComponent component = provider.component;
                // The component is built once per call and cached on the provider. ENDED resets
                // it to null so the next call builds a fresh one.
                if (component == null) {
                    AnnotationGraph graph = provider.graph;
                    AnnotationGraph.Builder builder = graph.new Builder();
                    builder.senderIdGetter = senderIdGetter;
                    builder.senderColor = senderColor;
                    builder.annotationSender = annotationSender;
                    builder.stateHandler = stateHandler;
                    builder.settingsUrl = new CallUiController.SettingsUrl(settingsUrl);
                    builder.sessionInfo = sessionInfo;
                    // A builder with no module gets a default one before the component is built.
                    if (builder.module == null) {
                        builder.module = new AnnotationComponent.Module();
                    }
                    // All four required collaborators are assigned just above, so on this path
                    // none of these checks throw.
                    if (builder.senderIdGetter == null) {
                        throw new IllegalStateException(CallUiController.SenderIdGetter.class.getCanonicalName() + " must be set");
                    }
                    if (builder.senderColor == null) {
                        throw new IllegalStateException(CallUiController.SenderColor.class.getCanonicalName() + " must be set");
                    }
                    if (builder.annotationSender == null) {
                        throw new IllegalStateException(CallUiController.AnnotationSender.class.getCanonicalName() + " must be set");
                    }
                    if (builder.stateHandler == null) {
                        throw new IllegalStateException(CallUiController.StateHandler.class.getCanonicalName() + " must be set");
                    }
                    // The new component is stored on the provider so later ACTIVE events in the
                    // same call reuse it instead of rebuilding.
                    component = provider.component = graph.new Component(builder);
                }
                // Injection must happen before the controller is used on the next lines.
                component.inject(this);
                // Sets the starting mode from the call's audio-driven flag; the delegate below
                // follows later changes. Those changes are mapped by enum name, so a mode name
                // missing from CallUiController.Mode would make valueOf throw.
                if (event.call.audioDriven) {
                    controller.setMode(CallUiController.Mode.Driven);
                } else {
                    controller.setMode(CallUiController.Mode.Standalone);
                }
                // the annotation layer follows the audio driver mode the core reports during the call
                event.call.delegate = mode -> controller.setMode(CallUiController.Mode.valueOf(mode.name()));
                // A mute applied before the call went ACTIVE was never sent by onAudioEvent, so it
                // is announced here.
                if (event.call.audioSession.muted) {
                    DataChannelAction.STARTED_MUTE.send(dataChannel);
                }
                // Asks the peer for its IP address; the peer's IP_ADDRESS reply is consumed
                // silently by the in-band handler.
                DataChannelAction.GET_IP_ADDRESS.send(dataChannel);
                DeviceMonitoring.sendStatus(deviceMonitoring);
                // The call screen is opened only once the call is ACTIVE, then the step refreshes
                // through update().
                CallActivity.start(Universal.instance.context);
                update();
                break;
            }
            case ENDED: {
                // Clears the annotation UI and drops the cached component, so the next call's
                // ACTIVE event builds a fresh one with that call's sender id, colour and settings.
                AnnotationProviderImpl provider = (AnnotationProviderImpl) CoreUtils.annotationProvider();
                AnnotationComponent component = provider.component;
                if (component != null) {
                    CallUiController uiController = component.controller();
                    if (uiController != null) {
                        uiController.clear();
                    }
                }
                provider.component = null;
                MyVideoProducerCameraView.shutdownLiveQr();
                RemoteState remoteState = session.remoteState;
                // Mirrors CREATING: RemoteState is detached once, and any GPS request it still has
                // in flight is cancelled.
                if (remoteState.active) {
                    remoteState.active = false;
                    removeListener(remoteState);
                    GpsRequest gpsRequest = remoteState.gpsRequest;
                    if (gpsRequest != null) gpsRequest.cancel();
                }
                DeviceMonitoring.unregister(deviceMonitoring);
                Context ctx = this.context;
                Call call = event.call;
                Call.EndReason reason = call.endReason;
                // A known reason with a non-zero duration picks a toast per reason, and a reason
                // with no case here shows none. A missing reason or a zero duration, such as a
                // call that never connected, shows the generic error toast.
                if (reason != null && call.getDuration() != 0L) {
                    switch (reason) {
                        case LOCAL:
                            CoreUtils.showToast(ctx, Toast.LENGTH_LONG, R.string.universal_call_report_locally_ended);
                            break;
                        case REMOTE:
                            CoreUtils.showToast(ctx, Toast.LENGTH_LONG, R.string.universal_call_report_remotely_ended);
                            break;
                        case UNEXPECTED:
                        case DEAD_PARTY:
                            CoreUtils.showToast(ctx, Toast.LENGTH_LONG, R.string.universal_call_report_ended_unexpected);
                            break;
                        default:
                            break;
                    }
                } else {
                    CoreUtils.showToast(ctx, Toast.LENGTH_LONG, R.string.universal_call_report_error);
                }

                // Listeners of the call report event get the ended call before the SDK disconnects
                // below.
                rtcc.bus().post(new CallReportEvent(event.call));

                // show the survey matching the role, if any
                Usecase.Attributes attributes = session.usecase.attributes;
                Usecase.RoleAttributes guest = attributes.guest;
                Usecase.RoleAttributes agent = attributes.agent;
                Usecase.Survey usecaseSurvey = null;
                CallSession.Role role = session.info.role;
                // ATTENDEE and GUEST use the guest survey; HOST and any other role, null included,
                // use the agent survey. A missing role attribute block means no survey.
                if (role != CallSession.Role.ATTENDEE && role != CallSession.Role.GUEST) {
                    if (agent != null) {
                        usecaseSurvey = agent.survey;
                    }
                } else if (guest != null) {
                    usecaseSurvey = guest.survey;
                }
                Survey survey = Survey.with(usecaseSurvey);
                // The survey activity is started from the application context, so it needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (survey != null && survey.isValid()) {
                    survey.update(ctx, session);
                    Intent intent = new Intent(ctx, SurveyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra.survey", survey);
                    ctx.startActivity(intent);
                }

                // Cache cleanup and sync are queued on AsyncTask's default serial executor, so
                // they run one after the other off the main thread while the SDK disconnects.
                AsyncTask.execute(new CacheCleanupTask(ctx));
                AsyncTask.execute(new SyncTask(Universal.instance.syncQueue));
                rtcc.disconnect();
                break;
            }
            default:
                break;
        }
        // Reports go only to sessions with a report URL. Hosts report through the current agent's
        // server with its token, and nothing is sent if no agent is signed in; guests and
        // attendees use the session's server and token.
        String url = session.getReportUrl();
        if (!TextUtils.isEmpty(url)) {
            Call call = event.call;
            switch (event.status) {
                case ACTIVE:
                    switch (session.info.role) {
                        case HOST: {
                            Agent agent = Universal.instance.agents.current();
                            if (agent == null) break;
                            ReportService service = CoreUtils.reportService(agent.getServerUrl());
                            String token = agent.getToken();
                            ApiContext auth = new ApiContext(token);
                            CaseReport data = new CaseReport(CaseReport.Data.State.CALL_STARTED);
                            data.data.call = call.sipId;
                            Requests.send(service.postAgentReport(auth, url, data));
                            break;
                        }
                        case GUEST: {
                            ReportService service = CoreUtils.reportService(session.getServerUrl());
                            String token = session.info.token;
                            AuthToken auth = new AuthToken(token);
                            CaseReport data = new CaseReport(CaseReport.Data.State.CALL_STARTED);
                            data.data.call = call.sipId;
                            Requests.send(service.postGuestReport(auth, url, data));
                            break;
                        }
                        case ATTENDEE: {
                            ReportService service = CoreUtils.reportService(session.getServerUrl());
                            String token = session.info.token;
                            AuthToken auth = new AuthToken(token);
                            CaseReport data = new CaseReport(CaseReport.Data.State.ATTENDEE_JOINED);
                            data.data.call = call.sipId;
                            (data.data.attendee = new CaseReport.Data.Party.Attendee()).invitation = session.info.invitation;
                            Requests.send(service.postGuestReport(auth, url, data));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case ENDED:
                    // A missing end reason is treated as UNEXPECTED, so a host then reports
                    // DEAD_PARTY and a guest reports REMOTE.
                    Call.EndReason reason = (call.endReason == null) ? Call.EndReason.UNEXPECTED : call.endReason;
                    switch (session.info.role) {
                        case HOST: {
                            Agent agent = Universal.instance.agents.current();
                            if (agent == null) break;
                            ReportService service = CoreUtils.reportService(agent.getServerUrl());
                            String token = agent.getToken();
                            ApiContext auth = new ApiContext(token);
                            CaseReport data = new CaseReport(CaseReport.Data.State.CALL_TERMINATED);
                            // Host mapping: LOCAL stays LOCAL, UNEXPECTED and DEAD_PARTY become
                            // DEAD_PARTY, and REMOTE or any other reason becomes REMOTE.
                            switch (reason) {
                                case LOCAL:
                                    data.data.reason = CaseReport.Data.Reason.LOCAL;
                                    break;
                                case UNEXPECTED:
                                case DEAD_PARTY:
                                    data.data.reason = CaseReport.Data.Reason.DEAD_PARTY;
                                    break;
                                default:
                                    data.data.reason = CaseReport.Data.Reason.REMOTE;
                            }
                            Requests.send(service.postAgentReport(auth, url, data));
                            break;
                        }
                        case GUEST: {
                            ReportService service = CoreUtils.reportService(session.getServerUrl());
                            String token = session.info.token;
                            AuthToken auth = new AuthToken(token);
                            CaseReport data = new CaseReport(CaseReport.Data.State.CALL_TERMINATED);
                            // Guests only distinguish a local end from every other reason.
                            switch (reason) {
                                case LOCAL:
                                    data.data.reason = CaseReport.Data.Reason.LOCAL;
                                    break;
                                default:
                                    data.data.reason = CaseReport.Data.Reason.REMOTE;
                            }
                            Requests.send(service.postGuestReport(auth, url, data));
                            break;
                        }
                        case ATTENDEE: {
                            ReportService service = CoreUtils.reportService(session.getServerUrl());
                            String token = session.info.token;
                            AuthToken auth = new AuthToken(token);
                            // The attendee-left report carries the invitation but no call id and
                            // no end reason.
                            CaseReport data = new CaseReport(CaseReport.Data.State.ATTENDEE_LEFT);
                            (data.data.attendee = new CaseReport.Data.Party.Attendee()).invitation = session.info.invitation;
                            Requests.send(service.postGuestReport(auth, url, data));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onDataChannelInbandEvent(DataChannelInBandEvent event) {
        Call call = rtcc.call().call;
        if (call == null) return;

        DataChannelAction.Payload payload = actionPool.acquire();
        if (payload == null) payload = new DataChannelAction.Payload();
        // An unknown action yields null and skips both local handling and dispatch, but its
        // payload is still released.
        DataChannelAction dataChannelAction = DataChannelAction.valueOf(event.payload, payload);

        // breaking out of this block skips the dispatch to the listeners
        handled:
        {
            if (dataChannelAction != null) {
                Logger log = Universal.LOG;
                if (log.debug) {
                    log.log("onDataChannelInbandEvent " + dataChannelAction + " " + payload.value);
                }

                // In attendee mode the switch below acts as an allow-list: listed actions
                // continue, and everything else jumps straight to the release.
                if (Scenario.attendeeMode) {
                    // attendees only handle a restricted set of actions
                    switch (dataChannelAction) {
                        case SNAPSHOT:
                        case MESSAGE:
                        case CAPABILITIES_REQUEST:
                        case CAPABILITIES_UNSUBSCRIBE:
                        case AR_UNDO:
                        case AR_RESET:
                        case AR_SAVE:
                        case MARKER_SELECTION:
                        case ANNOTATION:
                            // The listed actions carry on to the normal handling below. Every
                            // other action is dropped for attendees, with no local handling and no
                            // dispatch.
                            break;
                        default:
                            break handled;
                    }
                }

                // Each case either ends with break handled, meaning the action was consumed here,
                // or with a plain break, meaning it still goes on to the listeners below.
                switch (dataChannelAction) {
                    case START_HOLD:
                    case STOP_HOLD:
                    case ZOOM_CAMERA:
                    case FOCUS_CAMERA: {
                        // Hold, zoom and focus act here only when the video producer is a USB
                        // camera; for any other producer they fall through to the listeners, which
                        // drive the built-in camera.
                        VideoProducer producer = call.videoSession.getProducer();
                        if (producer instanceof UsbCameraView) {
                            UsbCameraView renderer = (UsbCameraView) producer;
                            if (dataChannelAction == DataChannelAction.ZOOM_CAMERA) {
                                String argument = payload.value;
                                // The zoom argument must be exactly four characters and is read as
                                // hexadecimal, so "0032" gives 50 before conversion to a float
                                // percentage. It is applied only while the USB camera is started
                                // and not paused.
                                if (argument != null && argument.length() == 4 && renderer.started && !renderer.paused) {
                                    renderer.setZoom(ViewUtils.intPercentToFloatPercent(Integer.valueOf(payload.value, 16)));
                                }
                            } else {
                                Handler handler = renderer.handler;
                                if (handler != null) {
                                    // START_HOLD maps to MSG_PAUSE, STOP_HOLD to MSG_RESUME, and FOCUS_CAMERA to MSG_AUTOFOCUS.
                                    // A renderer without a handler ignores the action.
                                    handler.sendEmptyMessage(dataChannelAction == DataChannelAction.START_HOLD ? UsbCameraView.MSG_PAUSE : dataChannelAction == DataChannelAction.STOP_HOLD ? UsbCameraView.MSG_RESUME : UsbCameraView.MSG_AUTOFOCUS);
                                }
                            }
                            // Every camera action is consumed once a USB camera is the producer,
                            // even when the zoom argument was rejected.
                            break handled;
                        }
                        break;
                    }
                    case START_LOCATION:
                        // Without a live call screen, the location request is remembered in the
                        // session state for the screen to pick up later and is not dispatched.
                        if (!isActivityRunning(CallActivity.class)) {
                            session.state.locationRequested = true;
                            break handled;
                        }
                        break;
                    case STOP_LOCATION:
                        // Stopping location is always handled here: the pending flag is cleared
                        // and the location service is stopped whether or not a screen is showing.
                        session.state.locationRequested = false;
                        context.stopService(new Intent(context, LocationService.class));
                        break handled;
                    case LOCATION_DENIED:
                    case LOCATION_UNAVAILABLE:
                        // The toast is shown and the action is still dispatched to the listeners.
                        Toast.makeText(context, R.string.universal_location_request_denied, Toast.LENGTH_LONG).show();
                        break;
                    case START_SCREENCAST:
                        // Without a live call screen, the request is remembered and the call
                        // screen is launched so it can begin the share.
                        if (!isActivityRunning(CallActivity.class)) {
                            session.state.screenshareRequested = true;
                            CallActivity.start(context);
                            break handled;
                        }
                        break;
                    case STOP_SCREENCAST:
                        // The pending request is cleared in every case; without a live screen the
                        // step stops the share itself.
                        session.state.screenshareRequested = false;
                        if (!isActivityRunning(CallActivity.class)) {
                            stopScreencast(call);
                            break handled;
                        }
                        break;
                    case START_COLLIMATOR:
                        // The flag is stored and acknowledged here, and the action is also
                        // dispatched so an open screen can show the collimator.
                        session.state.collimator = true;
                        DataChannelAction.STARTED_COLLIMATOR.send(dataChannel);
                        break;
                    case STOP_COLLIMATOR:
                        session.state.collimator = false;
                        DataChannelAction.STOPPED_COLLIMATOR.send(dataChannel);
                        break;
                    case GET_IP_ADDRESS: {
                        // Replies with the local user's IP address, or an empty string when there
                        // is no user.
                        Identity user = rtcc.user();
                        DataChannelAction.IP_ADDRESS.send(dataChannel, new Object[]{user != null ? user.ipAddress : ""});
                        break handled;
                    }
                    // The peer's answer to this step's own GET_IP_ADDRESS needs no further
                    // handling.
                    case IP_ADDRESS:
                        break handled;
                    case GET_PROPERTIES:
                        DataChannelAction.PROPERTIES.send(dataChannel,
                                new Object[]{new RemoteSessionInfo(context, session).toJson()});
                        break handled;
                    case GET_STATE: {
                        // Builds a full SessionState snapshot and sends it as JSON. With no
                        // current call the camera, microphone, player and screencast parts stay
                        // null; identifier, usecase id and product id default to 0.
                        Rtcc sdk = Rtcc.instance();
                        Context sdkContext = sdk.context();
                        Call current = sdk.call().call;
                        Participant localParticipant = null;
                        if (current != null) localParticipant = current.participantList.localParticipant;
                        int identifier = (localParticipant != null) ? localParticipant.id : 0;
                        // The role string defaults to "guest" for GUEST or any unlisted role; only
                        // HOST and ATTENDEE get their own names.
                        String role = "guest";
                        if (session == null) {
                            role = null;
                        } else {
                            CallSession.Role sessionRole = session.info.role;
                            if (sessionRole != null) {
                                switch (sessionRole) {
                                    case HOST:
                                        role = "host";
                                        break;
                                    case ATTENDEE:
                                        role = "attendee";
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        int usecaseId = (session != null && session.usecase.getId() != null) ? session.usecase.getId() : 0;
                        int productId = 0;
                        MediaSettings mediaSettings;
                        if (session != null && (mediaSettings = session.usecase.mediaSettings) != null && mediaSettings.productId != null) {
                            productId = mediaSettings.productId;
                        }
                        String appName = AppInfo.getAppName(sdkContext);
                        String packageName = sdkContext.getPackageName();
                        String versionName = AppInfo.getVersionName(sdkContext);
                        int versionCode = AppInfo.getVersionCode(sdkContext);
                        SessionState.AppInfo.AppVersion version = new SessionState.AppInfo.AppVersion(versionName, versionCode);
                        SessionState.AppInfo application = new SessionState.AppInfo(appName, packageName, version);
                        int layoutConfig = sdkContext.getResources().getConfiguration().screenLayout;
                        // Masking with SCREENLAYOUT_SIZE_MASK keeps the screen-size bits of screenLayout, and values
                        // from SCREENLAYOUT_SIZE_LARGE up are LARGE and XLARGE, which are reported as tablets.
                        boolean tablet = (layoutConfig & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                        String deviceType = (tablet) ? "tablet" : "phone";
                        String osVersion = Build.VERSION.RELEASE;
                        int osCode = Build.VERSION.SDK_INT;
                        SessionState.OsInfo.OsVersion osDetails = new SessionState.OsInfo.OsVersion(osVersion, osCode);
                        SessionState.OsInfo platform = new SessionState.OsInfo("android", deviceType, osDetails);
                        SessionState.ShareState screencast = null;
                        if (current != null) {
                            SessionModule share = current.shareSession;
                            boolean sharing = share.isActive();
                            FrameProducer producer = share.getProducer();
                            boolean isWeb = producer instanceof WebView;
                            // A WebView producer reports "url" with its current URL, a
                            // ScreenshareProducerView reports "picture photo", and any other
                            // producer reports no type.
                            String type = isWeb ? "url" : (producer instanceof ScreenshareProducerView) ? "picture photo" : null;
                            String url = isWeb ? ((WebView) producer).getUrl() : null;
                            CallState callState = session.state;
                            // The first shown item wins, in the order popup, picture, video,
                            // photo; for example, a shown popup hides a shown picture.
                            String systemContent = callState.popupShown ? "popup" : callState.pictureShown ? "picture"
                                    : callState.videoShown ? "video" : callState.photoShown ? "photo" : null;
                            screencast = new SessionState.ShareState(sharing, type, url, systemContent);
                        }
                        SessionState.PlayerState player = null;
                        if (current != null) {
                            VideoModule video = current.videoSession;
                            VideoProducer playerView = video.getProducer();
                            // The player part reports live values only while video is sending from
                            // the player view; otherwise it reports stopped, not paused, with zero
                            // time.
                            if (video.isSending() && playerView instanceof MyVideoProducerPlayerView) {
                                MyVideoProducerPlayerView playerProducerView = (MyVideoProducerPlayerView) playerView;
                                boolean playing = playerProducerView.isStarted();
                                boolean paused = playerProducerView.isPaused();
                                long timeSpent = playerProducerView.getDuration();
                                player = new SessionState.PlayerState(playing, paused, timeSpent);
                            } else {
                                player = new SessionState.PlayerState(false, false, 0L);
                            }
                        }
                        SessionState.MicroState microphone = null;
                        if (current != null) {
                            boolean on = !current.audioSession.muted;
                            microphone = new SessionState.MicroState(on);
                        }
                        SessionState.CameraState camera = null;
                        if (current != null) {
                            VideoModule video = current.videoSession;
                            VideoProducer renderer = video.getProducer();
                            // Three camera cases: the built-in camera while sending reports its
                            // torch, side and zoom; a USB camera while sending reports no torch
                            // and no side and sets the last flag; otherwise the camera is reported
                            // off with the source configured in the call options.
                            if (video.isSending() && renderer instanceof MyVideoProducerCameraView) {
                                boolean on = ((MyVideoProducerCameraView) renderer).isStarted();
                                boolean paused = ((MyVideoProducerCameraView) renderer).isPaused();
                                SessionState.CameraState.TorchState flash = SessionState.CameraState.TorchState.fromView(((MyVideoProducerCameraView) renderer));
                                VideoModule.CameraSource source = ((MyVideoProducerCameraView) renderer).getSource();
                                String type = (source == null) ? null : source.isFront() ? "front" : "rear";
                                int zoom = SessionState.CameraState.percentToInt(((MyVideoProducerCameraView) renderer).getZoom());
                                camera = new SessionState.CameraState(on, paused, flash, type, zoom, false);
                            } else if (video.isSending() && renderer instanceof UsbCameraView) {
                                boolean on = ((UsbCameraView) renderer).started;
                                boolean paused = ((UsbCameraView) renderer).paused;
                                SessionState.CameraState.TorchState flash = SessionState.CameraState.TorchState.fromView(null);
                                int zoom = SessionState.CameraState.percentToInt(((UsbCameraView) renderer).getZoomLevel());
                                camera = new SessionState.CameraState(on, paused, flash, null, zoom, true);
                            } else {
                                SessionState.CameraState.TorchState flash = SessionState.CameraState.TorchState.fromView(null);
                                VideoModule.CameraSource source = current.options.getSource();
                                String type = (source == null) ? null : source.isFront() ? "front" : "rear";
                                camera = new SessionState.CameraState(false, false, flash, type, 0, false);
                            }
                        }
                        ArCoreState arCoreState = ArCoreState.get();
                        // ARCore availability is checked with empty install options, separately
                        // from Universal.instance.ar's own state, which is reported alongside it.
                        InstallOptions availability = new InstallOptions();
                        availability.flags = 0;
                        boolean arCoreAvailable = new InstallChecker(sdkContext, availability).check();
                        SessionState state = new SessionState(identifier, role, usecaseId, productId, camera, microphone, player, screencast, platform, application, arCoreState, arCoreAvailable);
                        // Unlike most replies here, the state is sent without naming this step's
                        // data channel.
                        DataChannelAction.STATE.send(new Object[]{JsonHelper.toJson(SessionState.class, state)});
                        break handled;
                    }
                    case GET_STATUS:
                        DeviceMonitoring.sendStatus(deviceMonitoring);
                        break handled;
                    case UHD_DELETE:
                        // The payload value is handed unchanged to the delete action.
                        new DeleteFilesAction(context).execute(payload.value);
                        break handled;
                    case STOP_SHARE:
                    case STOP_PICTURE:
                        // Only a screen-share producer is handled here; a share of any other kind,
                        // or a live call screen, lets the action reach the listeners.
                        if (call.shareSession.getProducer() instanceof ScreenShareView) {
                            session.state.screenshareRequested = false;
                            if (!isActivityRunning(CallActivity.class)) {
                                stopScreencast(call);
                                break handled;
                            }
                        }
                        break;
                    case MESSAGE: {
                        // A message that does not parse is dropped. A parsed one is added to the
                        // call's conversation and posted on the bus, with a toast shown when no
                        // call screen is live; it is never passed to the listeners.
                        Message message = IncomingMessageData.parse(payload.value);
                        if (message == null) break handled;
                        Conversation.of(rtcc, call).messages.add(message);
                        Rtcc.instance().bus().post(message);
                        if (!isActivityRunning(CallActivity.class)) {
                            Toast.makeText(context, message.text, Toast.LENGTH_LONG).show();
                        }
                        break handled;
                    }
                    case ENABLE_USB_CAMERA:
                        // The acknowledgement is sent before the state changes, and the action is
                        // then dispatched so a live screen can switch to the USB camera.
                        DataChannelAction.USB_CAMERA_ENABLED.send(dataChannel);
                        session.state.usbCameraEnabled = true;
                        break;
                    case DISABLE_USB_CAMERA:
                        DataChannelAction.USB_CAMERA_DISABLED.send(dataChannel);
                        session.state.usbCameraEnabled = false;
                        // Video is stopped only when the USB camera is the current producer;
                        // disabling it while the phone camera is sending leaves video running.
                        if (call.videoSession.getProducer() instanceof UsbCameraView) {
                            call.videoSession.stop();
                        }
                        break;
                    case AR_START:
                        // The checks run in order, and the first that matches sends its own reply:
                        // AR already running, ARCore state unknown, ARCore unsupported, call
                        // screen not live, camera not sending, camera not rear. Only when all pass
                        // is the AR config stored and the action dispatched.
                        if (isActivityRunning(Universal.instance.ar.getActivityClass())) {
                            DataChannelAction.AR_STARTED.send(dataChannel);
                            break handled;
                        }
                        if (Universal.instance.ar.getArCoreState() == ArCoreState.UNKNOWN) {
                            DataChannelAction.AR_START_IGNORED.send(dataChannel, new Object[]{ArIgnored.UNKNOWN.toJson()});
                            break handled;
                        }
                        if (Universal.instance.ar.getAvailability().isArCoreUnsupported()) {
                            DataChannelAction.AR_START_IGNORED.send(dataChannel, new Object[]{ArIgnored.UNSUPPORTED.toJson()});
                            break handled;
                        }
                        if (!isActivityRunning(CallActivity.class)) {
                            DataChannelAction.AR_START_IGNORED.send(dataChannel, new Object[]{ArIgnored.BACKGROUND.toJson()});
                            break handled;
                        }
                        if (!call.videoSession.isSending()) {
                            DataChannelAction.AR_START_IGNORED.send(dataChannel, new Object[]{ArIgnored.CAMERA_OFF.toJson()});
                            break handled;
                        }
                        if (call.options.getSource() != VideoModule.CameraSource.BACK) {
                            DataChannelAction.AR_START_IGNORED.send(dataChannel, new Object[]{ArIgnored.CAMERA_SOURCE.toJson()});
                            break handled;
                        }
                        session.state.arConfig = ArConfig.with(JsonHelper.fromJson(ArStart.class, payload.value));
                        break;
                    case AR_STOP: {
                        // With no AR session configured, the stop is acknowledged at once.
                        // Otherwise the listed capability codes are queued for removal and
                        // committed and the config is cleared. The step acknowledges the stop
                        // itself only when the AR activity is not running; when it is, the action
                        // is dispatched so that activity can stop.
                        if (session.state.arConfig == null) {
                            DataChannelAction.AR_STOPPED.send(dataChannel);
                            break handled;
                        }
                        Capabilities capabilities = Capabilities.get();
                        String[] arCapabilities = {"sn", "zo", "fl", "ga", "oc", "cb", "sc", "ns", "uh", "cc", "cp"};
                        capabilities.pendingRemovals.addAll(Arrays.asList(arCapabilities));
                        capabilities.commit();
                        session.state.arConfig = null;
                        if (!isActivityRunning(Universal.instance.ar.getActivityClass())) {
                            DataChannelAction.AR_STOPPED.send(dataChannel);
                            break handled;
                        }
                        break;
                    }
                    case CAPABILITIES_REQUEST:
                        // Needs a local user. The id, uid and update fields are read, with update
                        // defaulting to true; unparsable JSON leaves id and uid null and update
                        // false. A reply goes out only when the uid is empty or matches the local
                        // user, so requests aimed at another party are ignored. For example,
                        // {"id":"r1","update":false} is answered with requestId r1 but does not
                        // subscribe.
                        if (rtcc.user() != null) {
                            Capabilities capabilities = Capabilities.get();
                            Capabilities.localUid = rtcc.user().getUserId();
                            String requestId = null;
                            String uid = null;
                            boolean update;
                            try {
                                JSONObject request = new JSONObject(payload.value);
                                requestId = request.optString("id");
                                uid = request.optString("uid");
                                update = request.optBoolean("update", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                update = false;
                            }
                            if (TextUtils.isEmpty(uid) || uid.equals(Capabilities.localUid)) {
                                JSONObject response = new JSONObject();
                                try {
                                    response.put("requestId", requestId);
                                    capabilities.supported.add("gs");
                                    capabilities.supported.add("ts");
                                    capabilities.supported.add("pe");
                                    response.put("caps", new JSONArray(capabilities.supported));
                                } catch (JSONException e) {
                                }
                                DataChannelAction.CAPABILITIES_RESPONSE.send(response.toString());
                                if (update) {
                                    capabilities.subscribed = true;
                                    capabilities.requestId = requestId;
                                }
                            }
                        }
                        break handled;
                    case CAPABILITIES_UNSUBSCRIBE: {
                        // Unsubscribing clears the stored request id together with the flag, so
                        // later capability changes are no longer pushed for that request.
                        Capabilities capabilities = Capabilities.get();
                        capabilities.requestId = null;
                        capabilities.subscribed = false;
                        break handled;
                    }
                    case MARKER_SELECTION:
                        // Marker selections and annotations go only to the annotation controller
                        // and are never dispatched.
                        controller.select(new CallUiController.MarkerSelection(payload.value));
                        break handled;
                    case ANNOTATION:
                        controller.receive(new CallUiController.Annotation(payload.value));
                        break handled;
                    default:
                        break;
                }
                //Dispatch to the listeners
                String json = payload.value;
                synchronized (listeners) {
                    for (CallStepListener listener : listeners) {
                        if (listener instanceof Activity) {
                            Activity activity = (Activity)listener;
                            if(activity.isChangingConfigurations() || activity.isFinishing()) continue;
                        }
                        listener.onDataChannelAction(dataChannelAction, json);
                    }
                }
            }
        }
        // Every path that gets past the call check reaches this release, so the pool gets back
        // each payload it handed out; the pool keeps at most 20.
        actionPool.release(payload);
    }

    /**
     * Subclasses override this to receive out-of-band actions other than PROPOSITION; by default
     * they are dropped.
     */
    public void onUnhandledAction(DataChannelAction action) {
        //Called for the out of band actions that are not handled here
    }

    @Subscribe
    public final void onDataChannelOutOfBandEvent(DataChannelOutOfBandEvent event) {
        String message = new String(event.data);
        if (message.equals("@M2M_DECLINE@")) {
            Toast.makeText(context, "The agent declined the request. Please try again later.", Toast.LENGTH_LONG).show();

            if (CallSession.current() != null && CallSession.current().info.redirectUrl != null) {
                String url = CallSession.current().info.redirectUrl;
                Uri uri = Uri.parse(url);
                String redirectUrl;
                if (uri.getQueryParameterNames().isEmpty())
                    redirectUrl = url + "?reason=declined";
                else
                    redirectUrl = url + "&reason=declined";
                // When no app can open the redirect URL, the error is printed and the cancel below
                // still runs.
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            cancel();
            return;
        }
        DataChannelAction.Payload payload = new DataChannelAction.Payload();
        DataChannelAction dataChannelAction = DataChannelAction.outOfBandValueOf(event.data, payload);
        if (dataChannelAction != null) {
            switch (dataChannelAction) {
                case PROPOSITION:
                    // Propositions are accepted only during a call and only with the expected
                    // event code; anything else leaves the method without calling either hook.
                    if (rtcc.call().call == null || event.code != 1337) return;
                    final Proposition proposition = Proposition.fromJson(payload.value, session.usecase);
                    if (proposition == null) break;
                    // A CREATED proposition replaces the stored one. A DELETED one clears it only
                    // when the ids match, so deleting a different proposition leaves the stored
                    // one in place. Every parsed proposition is posted on the bus whatever its
                    // state.
                    if (proposition.is(Proposition.State.CREATED)) {
                        session.state.proposition = proposition;
                    } else if (proposition.is(Proposition.State.DELETED)) {
                        Proposition store = session.state.proposition;
                        if (store != null && store.id() != null && store.id().equals(proposition.id())) {

                            session.state.proposition = null;
                        }
                    }
                    rtcc.bus().post(proposition);
                    break;
                default:
                    onUnhandledAction(dataChannelAction);
                    break;
            }
        } else {
            onUnhandledOutOfBandEvent(event);
        }
    }

    /**
     * Subclasses override this to see out-of-band payloads that parse to no action; by default
     * they are dropped.
     */
    public void onUnhandledOutOfBandEvent(DataChannelOutOfBandEvent event) {
        //Called for the out of band events that carry no known action
    }

    @Override
    public void show() {
        Call call = rtcc.call().call;
        Rtcc.Status status = rtcc.status();
        switch (status) {
            case CONNECTED:
            case NETWORK_LOST:
                break;
            default:
                return;
        }
        if (call == null || call.status != Call.CallStatus.ACTIVE) {
            UniversalLoadingActivity.start(Universal.instance.context);
        } else {
            CallActivity.start(context);
        }
    }

    @Override
    public void prepare() {
        Universal.instance.ar.checkArCoreAvailability();
        ready();
    }

    /**
     * Accept the [call]
     */
    public void acceptCall(Call call) {
        Call.CallOptions parameters = buildCallParameters();
        Logger log = call.log;
        if (log.debug) {
            log.debugf("accept(parameters=%s)", parameters);
        }
        if (parameters == null) {
            throw Checks.nullArgument("[parameters] must not be null");
        }
        if (Checks.checkRtccStatus(call.log, call.rtcc, Rtcc.Status.CONNECTED) && Checks.checkCallStatus(call.log, call, Call.CallStatus.RINGING)) {
            call.options = new Call.CallOptions(parameters);
            call.accept();
        }
    }

    /**
     * Create an outbound call to the given uid
     */
    public void createCall(String uid) {
        CallEvents calls = rtcc.call();
        Call.CallOptions parameters = buildCallParameters();
        Call.CallType type = Call.CallType.CALL_OUTBOUND;
        Logger log = CallEvents.logger;
        log.debugf("create(uid=%s, parameters=%s)", uid, parameters);
        if (uid == null) {
            throw Checks.nullArgument("[uid] must not be null");
        }
        if (parameters == null) {
            throw Checks.nullArgument("[parameters] must not be null");
        }
        IdentifierFormat validator = IdentifierFormat.UID;
        if (!validator.matches(uid)) {
            log.errorf("[uid] must be [%s] but is [%s]", validator, uid);
        } else {
            Identity user = calls.rtcc.user();
            if (user != null && Checks.checkRtccStatus(log, calls.rtcc, Rtcc.Status.CONNECTED) && Checks.isReady(log, calls.rtcc)) {
                if (user instanceof Identity.InternalIdentity) {
                    calls.call = new Call(calls.rtcc, calls, Call.CallExecutor.DEFAULT, uid, type, parameters);
                    // buildCallParameters in this class never sets uid.type, so unless a subclass
                    // does, the value is 0 and the plain native create is used; 1 selects the
                    // external create.
                    int uidType = parameters.getExtras().getInt("uid.type", 0);
                    if (uidType == 0) {
                        Jni.nCreateCall(uid);
                    } else if (uidType == 1) {
                        Jni.nCreateCallExternal(uid);
                    } else {
                        log.errorf("Unknown [uidType] defined in parameters [%d]", uidType);
                    }
                } else if (user instanceof Identity.SixDigitsIdentity) {
                    String pin = ((Identity.SixDigitsIdentity) user).pin;
                    if (uid.equals(pin)) {
                        calls.call = new Call(calls.rtcc, calls, Call.CallExecutor.DEFAULT, pin, type, parameters);
                        Jni.nCreateCallSixDigits(pin);
                    } else {
                        log.errorf("[SixDigits] user only allowed to call its pin [%s]", pin);
                    }
                } else if (user instanceof Identity.ExternalIdentity) {
                    String parent = ((Identity.ExternalIdentity) user).uid;
                    if (uid.equals(parent)) {
                        calls.call = new Call(calls.rtcc, calls, Call.CallExecutor.DEFAULT, uid, type, parameters);
                        Jni.nCreateCall(uid);
                    } else {
                        log.errorf("[External] user only allowed to call its parent [%s]", parent);
                    }
                } else {
                    log.errorf("Invalid user type [%s]", user.getClass().toString());
                }
            }
        }
    }

    /**
     * Join the `meetingPoint` meeting point.
     * If the meeting point is Hosted, the agent is called as host.
     * Otherwise, the agent is called as attendee.
     */
    public void createMeetingCall(MeetingPoint meetingPoint) {

        Call.CallOptions parameters = buildCallParameters();
        if (parameters == null) {
            throw Checks.nullArgument("[parameters] must not be null");
        }
        CallEvents calls = meetingPoint.rtcc.call();
        Logger log = CallEvents.logger;
        log.debugf("create(mp=%s, parameters=%s)", meetingPoint, parameters);
        String mpid = meetingPoint.mpid;
        if (mpid == null) {
            throw Checks.nullArgument("[mpid] must not be null");
        }
        if (Checks.checkRtccStatus(log, calls.rtcc, Rtcc.Status.CONNECTED)
                && Checks.checkMeetingPointStatus(log, meetingPoint, MeetingPoint.MeetingPointState.CREATED, MeetingPoint.MeetingPointState.HOSTED)
                && Checks.isReady(log, calls.rtcc)) {
            if (meetingPoint.hosting) {
                if (log.debug) {
                    log.debugf("call(mpid=%s, parameters=%s) as host", mpid, parameters);
                }
                calls.call = new Call(calls.rtcc, calls, Call.CallExecutor.DEFAULT, mpid, Call.CallType.CONFERENCE_HOST, parameters);
                if (!Jni.nCreateCallHost(mpid)) {
                    calls.call.onStatusChanged(28993);
                }
            } else {
                if (log.debug) {
                    log.debugf("call(mpid=%s, parameters=%s) as attendee", mpid, parameters);
                }
                calls.call = new Call(calls.rtcc, calls, Call.CallExecutor.DEFAULT, mpid, Call.CallType.CONFERENCE_ATTENDEE, parameters);
                if (!Jni.nCreateCallAttendee(mpid)) {
                    calls.call.onStatusChanged(28993);
                }
            }
        }
    }

    /**
     * Example: profile SD, capture REAR, camera true and muted false give QVGA, the back camera,
     * video on and audio on. A null profile falls back to MD, which gives VGA, and any profile
     * other than SD or MD leaves the profile extra unset.
     */
    public Call.CallOptions buildCallParameters() {
        Call.CallOptions parameters = new Call.CallOptions();
        /* Put video profile to the parameters */
        // Media settings are read for the current session info, so the role decides which settings
        // apply.
        Usecase.VideoProfile videoProfile = session.usecase.getMediaSettings(session.info).videoProfile;
        switch ((videoProfile != null) ? videoProfile : Usecase.VideoProfile.MD) {
            case SD:
                parameters.getExtras().putSerializable("video.profile", VideoModule.VideoProfile.QVGA);
                break;
            case MD:
                parameters.getExtras().putSerializable("video.profile", VideoModule.VideoProfile.VGA);
                break;
            default:
                break;
        }
        Usecase.VideoCapture videoCapture = session.usecase.getMediaSettings(session.info).videoCapture;
        if (videoCapture == null) {
            parameters.setVideo(false);
        } else {
            switch (videoCapture) {
                case FRONT:
                    parameters.setSource(VideoModule.CameraSource.FRONT);
                    break;
                case REAR:
                    parameters.setSource(VideoModule.CameraSource.BACK);
                    break;
                default:
                    break;
            }
        }
        Boolean camera = session.usecase.getMediaSettings(session.info).camera;
        // This overrides the `setVideo(false)` above. Video is on only when camera is
        // explicitly true and a capture source is configured. For example, camera true with a null
        // videoCapture still gives false.
        parameters.setVideo(camera != null && camera && videoCapture != null);
        Boolean muted = session.usecase.getMediaSettings(session.info).muted;
        // Audio is on only when muted is explicitly false; a missing setting leaves it off.
        boolean audio = (muted == null || muted) ? false : true;
        parameters.getExtras().putBoolean("audio", audio);
        return parameters;
    }

    /**
     * The step a call link starts: it resolves the link's reference into the session, then the call step of the
     * session's role runs ({@link #of(CallSession)}).
     */
    public static Step from(CallParams params) {
        return new SessionStep(params);
    }

    /** The call step of the session's role: a host or an attendee joins the session's meeting point, a guest calls. */
    public static CallStep of(CallSession session) {
        CallSession.Role role = session.info == null ? null : session.info.role;
        return role == CallSession.Role.HOST || role == CallSession.Role.ATTENDEE ? new MeetingCallStep(session) : new GuestCallStep(session);
    }

    /**
     * Called from onServiceReady once the step is ACTIVE and the SDK is CONNECTED.
     */
    public abstract void startCall();

    @Override
    public void onDeviceAttached(Device device) {
        Log.d("CallStep", "onDeviceAttached() called with: device = [" + device + "]");

        usbCameraView = new UsbCameraView(context, device, session);
    }

    @Override
    public void onDevicePermissionGranted(Device device) {
        Log.d("CallStep", "onDevicePermissionGranted() called with: device = [" + device + "]");
    }

    @Override
    public void onDevicePermissionDenied(Device device) {
    }

    @Override
    public void onDeviceDetached(Device device) {
        Log.d("CallStep", "onDeviceDetached() called with: device = [" + device + "]");

        // The device is matched by reference, so detaching any other device leaves the current
        // view untouched.
        if (usbCameraView != null && usbCameraView.device == device) {
            Call call = rtcc.call().call;
            // Unplugged while it is the call's video, it is disabled as the remote party would: the call screen
            // takes the phone's camera back.
            if (call != null && call.videoSession.getProducer() == usbCameraView) {
                // The synthetic event goes through the in-band handler's DISABLE_USB_CAMERA case,
                // so the peer receives the same acknowledgement, the state flag is cleared, video
                // stops and listeners are told.
                onDataChannelInbandEvent(new DataChannelInBandEvent(DataChannelAction.DISABLE_USB_CAMERA.name().getBytes()));
            }
            usbCameraView = null;
        }
    }

    @Subscribe
    public void onParticipantsEvent(ParticipantsEvent event) {
        Call call = event.call;
        // Participant changes are handled only during an active call. `call.participantList.localParticipant`
        // must then be set.
        if (call.status != Call.CallStatus.ACTIVE) return;
        Participant host = call.participantList.localParticipant;
        Participant[] participants = event.participants;
        Participant[] stored = this.participants;
        if ((stored != null && stored.length > 0) && participants.length == 0) {
            cancel();
        }
        this.participants = participants;
        Usecase.ActiveSpeaker speaker = session.usecase.attributes.activeSpeaker;
        if (host.isAdmin) {
            if (speaker != null) {
                switch (speaker) {
                    case HOST:
                        if (!host.activeSpeaker) host.setActiveSpeaker(true);
                        break;
                    case GUEST:
                        if (participants.length > 0) {
                            Participant guest = participants[0];
                            if (!guest.activeSpeaker) guest.setActiveSpeaker(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe
    public void onRtccStatus(Rtcc.Status status) {
        update();
        switch (status) {
            case IDLE:
                clearPending();
                proceed();
                break;
            case CONNECTED:
                DeviceMonitoring.sendStatus(deviceMonitoring);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onVideoEvent(VideoEvent event) {
        boolean enabled = event.sending;
        if (!enabled) {
            session.state.videoRequested = false;
        }
        if (enabled) {
            session.state.resumeVideo = false;
        }
    }

    @Subscribe
    public void onVideoProfileEvent(VideoProfileEvent event) {
        VideoModule.VideoProfile profile;
        switch (event.profile) {
            // VGA, WVGA and HD_720 map to VGA, and all others to QVGA.
            case VGA:
            case WVGA:
            case HD_720:
                profile = VideoModule.VideoProfile.VGA;
                break;
            default:
                profile = VideoModule.VideoProfile.QVGA;
        }
        event.call.options.getExtras().putSerializable("video.profile", profile);
        VideoModule video = event.call.videoSession;
        VideoProducer renderer = video.getProducer();
        if (video.isSending()) {
            if ((renderer instanceof MyVideoProducerCameraView)) {
                ((MyVideoProducerCameraView) renderer).setProfile(profile);
            } else if ((renderer instanceof UsbCameraView)) {
                UsbCameraView usbCamera = (UsbCameraView) renderer;
                Logger log = UsbCameraView.LOG;
                if (log.debug) {
                    log.debugf("setProfile(%s)", profile);
                }
                // The USB view reads the profile from its own parameters when MSG_PROFILE
                // arrives. A view without a handler only stores the profile.
                usbCamera.parameters.getExtras().putSerializable("video.profile", profile);
                Handler handler = usbCamera.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(UsbCameraView.MSG_PROFILE);
                }
            }
        }
    }

    @Subscribe
    public void onRegistrationEvent(RegistrationEvent event) {

    }

    /**
     * Implemented by the call screens and by the session's RemoteState. onStateChanged comes from
     * notifyListeners, and onDataChannelAction receives actions not consumed here with the raw
     * payload value; both are called while the listener list is locked.
     */
    public interface CallStepListener {
        /**
         * Called when the state of the call changes
         */
        void onStateChanged();

        /**
         * Called when a DataChannel action is received from the peer
         */
        void onDataChannelAction(DataChannelAction action, String json);
    }
}
