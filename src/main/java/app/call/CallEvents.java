/*
 * Receives numeric call events from the native layer and applies them to the one Call it tracks,
 * building that Call on the creation event. dispatchCallEvent binds the call id and then routes by
 * event id. Status codes go to the call or its recorder, one event stores an identifier and posts
 * it, and another sets the audio driver mode. The remaining entry points forward audio start and
 * stop, share direction changes, video quality and video enablement to the call's sessions. Each
 * of those first passes the call through Checks.hasCall and stops when that fails, so the creation
 * event has to arrive first.
 */
package app.call;

import android.util.Log;

import app.audio.AudioDriver;
import app.call.api.CallDelegate;
import app.call.api.event.CallDataEvent;
import app.call.util.Logger;
import app.universal.Checks;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.ProgressivexStopEvent;
import net.midanex.sdk.event.call.VideoEvent;

public class CallEvents {

    public static final Logger logger = Logger.create(4);

    public final Rtcc rtcc;

    /**
     * The call these events apply to; it stays null until the creation event builds it, and events
     * for a different call id are dropped while it exists.
     */
    public Call call;

    public CallEvents(Rtcc rtcc, Owner owner) {

        this.rtcc = rtcc;
    }

    /**
     * Later events depend on the call being present and on its id, so the id check and the
     * creation step run before the switch.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void dispatchCallEvent(int id, int callId, int code, String callKey) {

        // An existing call adopts the incoming id while its own is still -1; otherwise the ids
        // must match, e.g. a call with id 7 drops an event for id 12 after a warning.
        if (this.call != null) {
            if (this.call.callId == -1) {
                this.call.callId = callId;
            }
            else if (this.call.callId != callId) {
                logger.warn("Wrong call id, expected [%d] but has [%d]", this.call.callId, callId);
                return;
            }
        }

        // only the creation event may arrive without an existing call
        if (this.call == null && id != 24832) {
            if (logger.warnEnabled) Log.w(logger.tag, "A [call] must exist");
            return;
        }

        // Only reached on the creation event with no call yet; the new call uses the default
        // executor, and the case below then checks that its status is CREATING.
        if (this.call == null) {
            this.call = new Call(
                    rtcc,
                    this,
                    Call.CallExecutor.DEFAULT,
                    callId,
                    callKey
            );
        }

        switch (id) {
            // call created
            case 24832: {
                Call call = this.call;
                if (Checks.checkCallStatus(call.log, call, Call.CallStatus.CREATING)) {
                    call.callId = callId;
                    call.key = callKey;
                    // An attendee call that gets code 65535 on creation becomes an outbound call,
                    // so the branches below treat it as outbound.
                    if (call.type == Call.CallType.CONFERENCE_ATTENDEE && code == 65535) {
                        call.type = Call.CallType.CALL_OUTBOUND;
                    }
                    // Non-conference calls get a single remote participant whose display name is
                    // the call key.
                    if (!call.isConference()) {
                        Participant participant = new Participant();
                        participant.rtcc = call.rtcc;
                        participant.call = call;
                        participant.displayName = callKey;
                        call.participant = participant;
                    }
                    // A hangup asked for before creation finished runs now on the call's executor
                    // and skips sendVideoMode; the cast throws ClassCastException unless the
                    // executor is a SingleThreadExecutor.
                    if (call.hangupRequested) {
                        if (call.log.debugEnabled) Log.d(call.log.tag, "Call created, but hangup was requested before");
                        Call.CallExecutor.SingleThreadExecutor executor = (Call.CallExecutor.SingleThreadExecutor) call.executor;
                        executor.service.execute(new CallTask(executor, 3, callId));
                    }
                    else if (call.type == Call.CallType.CALL_OUTBOUND || call.type == Call.CallType.CONFERENCE_ATTENDEE || call.type == Call.CallType.CONFERENCE_HOST) {
                        // Only outbound, attendee and host calls send their video mode here; other
                        // call types do nothing more on creation.
                        call.sendVideoMode();
                    }
                }
            }
            break;

            // call status; recording codes go to the recorder
            case 28928:
                // These three codes return early, so onStatusChanged never sees them and the
                // call's own status is left as it was.
                if (code == 29088 || code == 29089 || code == 29104) {
                    this.call.participantList.recorder.onStatusChanged(code);
                    return;
                }
                this.call.onStatusChanged(code);
                break;

            case 29440:
                // The key argument carries a different value for this event: it is stored as sipId
                // and posted in a CallDataEvent to bus subscribers.
                this.call.sipId = callKey;
                this.call.rtcc.bus.post(new CallDataEvent(this.call, callKey)
                );
                break;

            // flag 0x400 selects the driven audio mode
            case 29952:
                // Any value without that bit clears audioDriven and selects Standalone; with no
                // delegate, only audioDriven changes.
                if ((code & 0x400) == 1024) {
                    // For example, code 0x0C00 has the bit and selects Driven, while 0x0800 lacks
                    // it and selects Standalone.
                    Call call = this.call;
                    call.audioDriven = true;
                    CallDelegate delegate = call.delegate;
                    if (delegate != null) {
                        delegate.setAudioDriverMode(AudioDriver.AudioDriverMode.Driven);
                    }
                }
                else {
                    Call call = this.call;
                    call.audioDriven = false;
                    CallDelegate delegate = call.delegate;
                    if (delegate != null) {
                        delegate.setAudioDriverMode(AudioDriver.AudioDriverMode.Standalone);
                    }
                }
                break;
        }
    }

    /**
     * Forwards audio start or stop to the call's audio session once Checks.hasCall accepts the
     * call.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setAudioStarted(boolean started) {

        if (!Checks.hasCall(logger, this.call)) {
            return;
        }

        if (started) {
            this.call.audioSession.onStart();
        }
        else {
            this.call.audioSession.onStop();
        }
    }

    /**
     * Event 37635 turns on and 37636 turns off the share directions named by media; any other
     * event, or a media value outside the three listed, changes no flag.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onMediaStatus(int event, int media) {

        if (!Checks.hasCall(logger, this.call)) {
            return;
        }

        // media: 37377 this side, 37378 the remote side, 37379 both
        switch (event) {
            case 37635:
                switch (media) {
                    case 37377:
                        this.call.shareSession.setSending(true);
                        break;
                    case 37378:
                        this.call.shareSession.setReceiving(true);
                        break;
                    case 37379:
                        this.call.shareSession.setReceiving(true);
                        this.call.shareSession.setSending(true);
                        break;
                }
                break;
            case 37636:
                // The stop event is posted before the media switch, so it goes out even for an
                // unknown media value.
                rtcc.bus.post(new ProgressivexStopEvent());
                switch (media) {
                    case 37377:
                        this.call.shareSession.setSending(false);
                        break;
                    case 37378:
                        this.call.shareSession.setReceiving(false);
                        break;
                    case 37379:
                        this.call.shareSession.setReceiving(false);
                        this.call.shareSession.setSending(false);
                        break;
                }
                break;
        }
    }

    /**
     * Maps quality to a profile while holding the video module's lock: -1 gives QCIF, 0 QVGA, 1
     * VGA, 2 WVGA and 3 HD_720, and any other value, such as 4 or -2, falls back to VGA.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setVideoQuality(int quality) {

        if (!Checks.hasCall(logger, this.call)) {
            return;
        }

        VideoModule videoModule = this.call.videoSession;

        synchronized (videoModule) {
            switch (quality) {
                case -1:
                    videoModule.setVideoProfile(VideoModule.VideoProfile.QCIF);
                    break;
                case 0:
                    videoModule.setVideoProfile(VideoModule.VideoProfile.QVGA);
                    break;
                case 1:
                    videoModule.setVideoProfile(VideoModule.VideoProfile.VGA);
                    break;
                case 2:
                    videoModule.setVideoProfile(VideoModule.VideoProfile.WVGA);
                    break;
                case 3:
                    videoModule.setVideoProfile(VideoModule.VideoProfile.HD_720);
                    break;
                default:
                    videoModule.setVideoProfile(VideoModule.VideoProfile.VGA);
            }
        }
    }

    /**
     * Mode 37424 enables and 37440 disables; any other mode returns with no change. On this side
     * only the sending flag changes, on the remote side only enabled changes, and for both sides
     * the two flags are updated and a VideoEvent is posted.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setVideoEnabled(int mode, int media) {

        if (!Checks.hasCall(logger, this.call)) {
            return;
        }

        if (mode == 37424 || mode == 37440) {

            boolean local_enabled = mode == 37424;

            switch (media) {
                case 37377: {
                    VideoModule videoModule = this.call.videoSession;
                    synchronized (videoModule) {
                        videoModule.updateSending(local_enabled, false);
                    }
                }
                break;

                case 37378:
                    this.call.videoSession.setEnabled(local_enabled);
                    break;

                case 37379: {
                    VideoModule videoModule = this.call.videoSession;
                    synchronized (videoModule) {
                        boolean remote_enabled = mode == 37424;
                        videoModule.updateSending(remote_enabled, true);
                        videoModule.updateEnabled(remote_enabled, true);
                        // The event carries sending and enabled as read back after both updates,
                        // while the module's lock is still held.
                        videoModule.rtcc.bus.post(new VideoEvent(
                                videoModule.call,
                                videoModule.sending.get(),
                                videoModule.enabled.get()
                        ));
                    }
                }
                break;
            }
        }
    }

    /**
     * Has no methods; DEFAULT is one shared empty instance.
     */
    public interface Owner {

        Owner DEFAULT = new Owner() {
        };
    }
}
