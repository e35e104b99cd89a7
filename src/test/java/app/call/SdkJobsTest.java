/*
 * Drives each SDK flow through the Rtcc singleton against ShadowJni, which records every command
 * sent to the core as a line in sent and plays core callbacks when asked. A test reaches its
 * starting state through the base helpers, triggers actions, then calls ShadowJni.settle so queued
 * core callbacks and bus deliveries run. It then checks the bus events gathered by the base
 * subscriber and the exact command lines. Assertions that compare all of sent rely on the helpers
 * having cleared it after setup.
 */
package app.call;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.AudioDriver;
import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.AudioEvent;
import net.midanex.sdk.event.call.AudioRouteEvent;
import net.midanex.sdk.event.call.FloorEvent;
import net.midanex.sdk.event.call.ParticipantEvent;
import net.midanex.sdk.event.call.ParticipantsEvent;
import net.midanex.sdk.event.call.ProgressivexStopEvent;
import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.call.VideoProfileEvent;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.event.presence.RegistrationEvent;
import net.midanex.sdk.internal.view.ScreenshareConsumerView;
import net.midanex.sdk.internal.view.ScreenshareProducerView;
import net.midanex.sdk.internal.view.VideoConsumerView;
import realtime.standin.ShadowJni;

/** The SDK's flows, one test each, through Rtcc and the stand-in core. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends SdkTestBase {

    /**
     * The Robolectric application, used as the context for the views built in the tests.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** A camera stand-in that keeps what the video module asks of it. */
    static class Producer implements VideoProducer {
        /**
         * Every callback appends one word, so tests can compare the exact order of bind, start,
         * stop and unbind.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Toggled by onStart and onStop and returned by isStarted.
         */
        boolean started;

        public void onStart() { started = true; calls.add("start"); }
        public void onStop() { started = false; calls.add("stop"); }
        public boolean isStarted() { return started; }
        public void onBind(Call call, Sink.VideoSink sink) { calls.add("bind"); }
        public void onUnbind() { calls.add("unbind"); }
    }

    /**
     * Three phases: a connect that registers the user, a local disconnect, and a network drop
     * after connecting again.
     */
    @Test
    public void connectsRegistersAndDisconnects() {
        // Connects directly instead of through connect(), which would clear the CONNECTING and
        // CONNECTED statuses from events.
        rtcc.connect(new Identity.ExternalIdentity.ExternalBuilder("app-1", "alice@example"));
        ShadowJni.settle();
        assertEquals(asList(Rtcc.Status.CONNECTING, Rtcc.Status.CONNECTED), of(Rtcc.Status.class));
        assertEquals(Identity.RegistrationState.REGISTERED, of(RegistrationEvent.class).get(0).state);
        assertEquals("alice@example", rtcc.user().getUserId());
        assertTrue(ShadowJni.sent.contains("displayName "));

        rtcc.disconnect();
        ShadowJni.settle();
        assertEquals(Rtcc.Status.IDLE, rtcc.status());
        // Index 2 comes after CONNECTING and CONNECTED from the first phase, so the disconnect
        // posts DISCONNECTING before the status returns to IDLE.
        assertEquals(Rtcc.Status.DISCONNECTING, of(Rtcc.Status.class).get(2));
        assertNull(rtcc.user());

        // connect() clears events, so the lists below hold only what the network drop posts.
        connect();
        ShadowJni.networkDropped();
        ShadowJni.settle();
        assertEquals(asList(Rtcc.Status.NETWORK_LOST, Rtcc.Status.IDLE), of(Rtcc.Status.class));
        // A network loss posts both a status sequence and a DISCONNECTED error, read separately by
        // type.
        assertEquals(asList(Rtcc.Error.DISCONNECTED), of(Rtcc.Error.class));
    }

    @Test
    public void outgoingCallGoesActiveAndHangsUpLocally() {
        // Unless autoAnswer is cleared, as other tests do, ShadowJni answers on its own, so the
        // call reaches ACTIVE within the helper.
        connect();
        Call call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        assertEquals(asList(Call.CallStatus.CREATING, Call.CallStatus.PROCEEDING, Call.CallStatus.RINGING, Call.CallStatus.ACTIVE), statuses());
        assertEquals(Call.RemoteType.WEBRTC, call.remoteType);
        assertTrue(ShadowJni.sent.contains("callControl 1 " + call.callId));
        // The message argument prints every sent line on failure; the network type is matched only
        // as a substring of the whole list.
        assertTrue(ShadowJni.sent.toString(), ShadowJni.sent.toString().contains("networkInfo UNKNOWN"));
        Producer producer = new Producer();
        // The producer is attached while the call is already active, so it is bound and started at
        // once.
        call.videoSession.setProducer(producer);

        call.hangup();
        ShadowJni.settle();
        // Index 4 is the first status after the four of the call setup.
        assertEquals(Call.CallStatus.ENDED, statuses().get(4));
        assertEquals(Call.EndReason.LOCAL, call.endReason);
        // A locally ended call is removed from CallEvents.
        assertNull(rtcc.call().call);
        // Ending the call stops the producer before unbinding it, the reverse of the order in
        // which it was attached.
        assertEquals(asList("bind", "start", "stop", "unbind"), producer.calls);
    }

    @Test
    public void incomingCallIsAccepted() {
        connect();
        // The core announces the call, so CallEvents creates the Call itself and the test reads it
        // back from rtcc.call().
        ShadowJni.incomingCall("carol@example");
        ShadowJni.settle();
        Call call = rtcc.call().call;
        assertEquals(Call.CallType.CALL_INBOUND, call.type);
        assertEquals("carol@example", call.participant.displayName);
        // An inbound call stays at RINGING until it is accepted.
        assertEquals(asList(Call.CallStatus.CREATING, Call.CallStatus.RINGING), statuses());

        call.accept();
        ShadowJni.settle();
        // Accept sends two callControl lines, in this order, for the same call id.
        assertEquals(asList("callControl 4 " + call.callId, "callControl 1 " + call.callId), ShadowJni.sent.subList(0, 2));
        assertEquals(Call.CallStatus.ACTIVE, call.status);
    }

    @Test
    public void videoIsControlledAndSent() throws Exception {
        Call call = activeCall();
        Producer producer = new Producer();
        call.videoSession.setProducer(producer);
        // Setting a producer on an active call starts it immediately.
        assertTrue(producer.started);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The send runs on another thread because the sink throws on the main thread, as the rules
        // test shows; get waits for its boolean result.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> call.videoSink.sendBitmap(frame)).get());
        // ShadowJni records a sent frame by its width and height.
        assertTrue(ShadowJni.sent.contains("video 64x48"));

        call.videoSession.stop();
        ShadowJni.settle();
        assertFalse(producer.started);
        // Stopping local video posts a VideoEvent whose sending flag is false.
        assertFalse(of(VideoEvent.class).get(0).sending);

        // The profile change from this quality report must appear both in the posted event and in
        // the call's options.
        ShadowJni.videoQuality(3);
        ShadowJni.settle();
        assertEquals(VideoModule.VideoProfile.HD_720, of(VideoProfileEvent.class).get(0).profile);
        assertEquals(VideoModule.VideoProfile.HD_720, call.options.getProfile());
    }

    @Test
    public void remoteVideoIsShownSizedToItsFrames() {
        Call call = activeCall();
        // Remote video is on before the consumer is attached, so the view starts as soon as it is
        // set.
        ShadowJni.video(true, 37378);
        VideoConsumerView view = new VideoConsumerView(app);
        call.participant.setVideoConsumer(view);
        assertTrue(view.isStarted());

        // A 64 by 48 frame from the main speaker gives the view its own size.
        ShadowJni.videoFrame(Frame.MAIN_SPEAKER_PID, 64, 48);
        // With no constraint the view takes the frame's own width, 64.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(64, view.getMeasuredWidth());
        // Capped at 32 wide, the view keeps the frame's aspect: 32 * 48 / 64 = 24 high.
        view.measure(View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        assertEquals(24, view.getMeasuredHeight());
    }

    @Test
    public void conferenceRosterAndParticipantCommands() {
        connect();
        // Hosting goes through nCreateCallHost in the base helper, keyed by the meeting point.
        Call call = call("mp-1", Call.CallType.CONFERENCE_HOST);
        // Participant 2 joins and is then put on the floor; one settle delivers both.
        ShadowJni.join(2, "bob@example", "Bob", true);
        ShadowJni.floor(2);
        ShadowJni.settle();
        Participant bob = call.participantList.participantsById.get(2);
        // The second roster event lists the joined participant first; the roster, the floor and
        // the id map all hold the same object.
        assertSame(bob, of(ParticipantsEvent.class).get(1).participants[0]);
        assertSame(bob, of(FloorEvent.class).get(0).floor[0]);
        // The local side hosts, so it is an admin; video is enabled with a remote participant
        // present and disabled once it leaves, below.
        assertTrue(call.participantList.localParticipant.isAdmin);
        assertTrue(call.videoSession.isEnabled());

        // Each of the two commands comes back from the core as one ParticipantEvent.
        bob.setMuted(true);
        bob.setLocked(true);
        ShadowJni.settle();
        assertTrue(bob.isMuted && bob.isLocked);
        assertEquals(2, of(ParticipantEvent.class).size());

        // A raw control code sent through the participant's controller; the checks below expect it
        // to tear the participant down and remove it.
        bob.controller.sendControl(11, bob.id);
        ShadowJni.settle();
        assertTrue(bob.tornDown);
        // The third roster event is empty, and with no remote participant left, video is disabled.
        assertEquals(0, of(ParticipantsEvent.class).get(2).participants.length);
        assertFalse(call.videoSession.isEnabled());
    }

    @Test
    public void screenIsSharedBothWays() throws Exception {
        Call call = activeCall();
        ScreenshareProducerView producer = new ScreenshareProducerView(app);
        // Layout gives the producer view its 40 by 30 size, which the sent line must carry.
        producer.layout(0, 0, 40, 30);
        call.shareSession.setProducer(producer);
        // Idling the main looper runs the posted capture, but the line arrives from another
        // thread, so it is polled for instead of asserted at once.
        ShadowJni.share(true, 37377);
        shadowOf(Looper.getMainLooper()).idle();
        awaitSent("share 40x30");
        // Stopping the outgoing share stops the producer without needing a settle.
        ShadowJni.share(false, 37377);
        assertFalse(producer.isStarted());

        ScreenshareConsumerView consumer = new ScreenshareConsumerView(app);
        call.shareSession.setConsumer(consumer);
        // Incoming share frames size the consumer view the way remote video does: 20 wide here.
        ShadowJni.share(true, 37378);
        ShadowJni.shareFrame(20, 10);
        consumer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(20, consumer.getMeasuredWidth());
        ShadowJni.share(false, 37378);
        ShadowJni.settle();
        assertFalse(consumer.isStarted());
        // Both share stops, outgoing and incoming, post a ProgressivexStopEvent, so there are two
        // in all.
        assertEquals(2, of(ProgressivexStopEvent.class).size());
    }

    @Test
    public void dataChannelSendsAndReceives() {
        activeCall();
        // Out-of-band send takes the payload, a code and the target uid; on an active call both
        // sends return true.
        assertTrue(rtcc.dataChannel().send("hello", 0, "bob@example"));
        assertTrue(rtcc.dataChannel().sendInBand("hi"));
        ShadowJni.inBand("ping");
        ShadowJni.outOfBand("offer", 1337, "bob@example");
        ShadowJni.settle();
        // sent holds exactly the two outgoing lines; received messages add nothing to it.
        assertEquals(asList("outOfBand 0 bob@example hello", "inBand hi"), ShadowJni.sent);
        assertEquals("ping", new String(of(DataChannelInBandEvent.class).get(0).payload));
        DataChannelOutOfBandEvent received = of(DataChannelOutOfBandEvent.class).get(0);
        // The payload and code of the received message are checked in one string.
        assertEquals("offer/1337", new String(received.data) + "/" + received.code);
    }

    @Test
    public void meetingPointDetailsJoinAndAccept() {
        connect();
        ShadowJni.meetingPoint("mp-1", "Support");
        // Two MeetingPoint objects are built, one with true and one with false as the last
        // argument, and their states are compared after each step.
        MeetingPoint hosted = new MeetingPoint(rtcc, MeetingPoint.MeetingPointController.DEFAULT, "mp-1", true);
        // Details request and join come first; then the core reports an attendee request, and one
        // settle delivers both details and request.
        hosted.requestDetails();
        hosted.join();
        ShadowJni.attendeeRequest("mp-1", "dave@example", "Dave");
        ShadowJni.settle();
        assertEquals("Support", of(MeetingPoint.DataDetails.class).get(0).title);
        MeetingPoint.DataControl request = of(MeetingPoint.DataControl.class).get(0);
        // No accept policy is set anywhere in the test, and it stays DEFAULT.
        assertEquals(MeetingPoint.AcceptPolicy.DEFAULT, hosted.acceptPolicy);

        MeetingPoint attending = new MeetingPoint(rtcc, MeetingPoint.MeetingPointController.DEFAULT, "mp-2", false);
        hosted.accept(request.uid);
        ShadowJni.settle();
        // After the accept, the first point is HOSTED while the second, not yet joined, is still
        // CREATED.
        assertEquals(asList(MeetingPoint.MeetingPointState.HOSTED, MeetingPoint.MeetingPointState.CREATED), asList(hosted.state, attending.state));
        attending.join();
        ShadowJni.settle();
        assertEquals(MeetingPoint.MeetingPointState.HOSTED, attending.state);
        // Three lines in all: one for the first point, then one control per point, the second with
        // null where the first names the accepted attendee.
        assertEquals(asList("meetingPoint mp-1", "meetingPointControl mp-1 2 dave@example", "meetingPointControl mp-2 2 null"), ShadowJni.sent);
    }

    @Test
    public void audioStartsMutesRoutesAndFollowsTheDriver() {
        connect();
        // With autoAnswer off, the options can be changed before the core answers.
        ShadowJni.autoAnswer = false;
        Call call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        // the call step's options of a muted use case: the audio the core starts once the call is active is muted
        call.options.getExtras().putBoolean("audio", false);
        // The manual answer makes the call active, and audio starts already muted because of the
        // extras.
        ShadowJni.answer();
        ShadowJni.settle();
        AudioModule audio = call.audioSession;
        assertTrue(audio.running && audio.muted);
        // The initial mute reaches the core as a muteRecording true line.
        assertTrue(ShadowJni.sent.contains("muteRecording true"));
        // Cleared so the final list holds only the lines from the steps below.
        ShadowJni.sent.clear();
        List<AudioDriver.AudioDriverMode> modes = new ArrayList<>();
        // The delegate collects each driver mode it is given; exactly one Driven entry is
        // expected.
        call.delegate = modes::add;
        // Unmute and enable send muteRecording false and a startAudio with argument 1; the later
        // mute sends muteRecording true.
        audio.setMuted(false);
        audio.setEnabled(true);
        ShadowJni.settle();
        audio.setMuted(true);
        audio.setRoute(AudioModule.Route.HEADSET);
        // The driver taking over sends a startAudio with argument 0 followed by the mute again,
        // while the route change sends no line.
        ShadowJni.audioDriver(true);
        ShadowJni.settle();
        // a restart re-applies the mute
        String mic = " " + audio.microphonePreference;
        // The microphone preference ends every start line, so it is read from the module instead
        // of written out.
        assertEquals(asList("muteRecording false", "startAudio 1" + mic, "muteRecording true", "startAudio 0" + mic, "muteRecording true"), ShadowJni.sent);
        assertTrue(of(AudioEvent.class).get(0).muted);
        assertEquals(AudioModule.Route.HEADSET, of(AudioRouteEvent.class).get(0).route);
        // The driver change reaches both the delegate and the call's audioDriven flag.
        assertEquals(asList(AudioDriver.AudioDriverMode.Driven), modes);
        assertTrue(call.audioDriven);
    }

    @Test
    public void recordingStateIsPosted() {
        Call call = activeCall();
        // Two recording notifications as raw core codes; after both, the recorder must be paused.
        ShadowJni.recording(29088);
        ShadowJni.recording(29089);
        ShadowJni.settle();
        assertEquals(Recorder.RecordingState.PAUSED, call.participantList.recorder.state);
        // the core measured the active call's network quality
        assertTrue(rtcc.stats().entries().get(0) instanceof Call.StatsHistory.NqiEntry);
        // canPause is asserted true while the recorder is paused.
        assertTrue(call.participantList.recorder.canPause());
        List<RecordingEvent> recording = of(RecordingEvent.class);
        // The first notification posts started true, the second started false.
        assertTrue(recording.get(0).started);
        assertFalse(recording.get(1).started);
        // Recording changes leave the call ACTIVE.
        assertEquals(Call.CallStatus.ACTIVE, call.status);
    }
}
