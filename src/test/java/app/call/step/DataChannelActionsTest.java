/*
 * Runs inbound data-channel actions from the remote party through a call step and checks what
 * comes out: in-band replies captured by ShadowJni, session state changes, toasts, started or
 * stopped activities and services, and which actions reach a CallStepListener. One test runs a
 * whole call through AppHost. The others build a bare step with activeCall and feed it text with
 * receive. Each of those helpers clears ShadowJni.sent and dispatched first, so every assertion
 * sees only the effect of the latest action.
 */
package app.call.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.call.CallEvents;
import app.call.Identity;
import app.core.annotation.CallUiController;
import app.core.universal.features.capabilities.Capabilities;
import app.core.universal.features.share.ScreenShareView;
import app.core.universal.features.messaging.Conversation;
import app.core.universal.session.CallSession;
import app.core.universal.session.SessionInfo;
import app.start.AppHost;
import app.universal.Universal;

import com.lanmezo.universal.ar.ArConfig;
import com.lanmezo.universal.internal.location.LocationService;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.ui.CallActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import realtime.standin.ShadowJni;

/** The remote party drives the device over the data channel during a call; and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataChannelActionsTest {

    /**
     * The Robolectric application, read through shadowOf for the activities and services the step
     * starts or stops.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /** What the listener of the step under test was handed. */
    final List<DataChannelAction> dispatched = new ArrayList<>();

    /**
     * A fresh AppHost per test; closing it in tearDown keeps one test's process out of the next.
     */
    AppHost host;

    @Before
    public void startProcess() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theAgentDrivesTheGuestsDeviceDuringACall() throws Exception {
        // Brings up a full call with the agent, so Rtcc's current call is ACTIVE and
        // CallSession.current() is set.
        host.call();
        Call call = Rtcc.instance().call().call;
        assertEquals(Call.CallStatus.ACTIVE, call.status);
        CallSession session = CallSession.current();
        // The annotation layer follows who drives the audio.
        ShadowJni.audioDriver(true);
        // Once ShadowJni reports this device as audio driver, the current step's controller must
        // be in Driven mode.
        assertEquals(CallUiController.Mode.Driven, ((CallStep) Universal.instance.scenarios.getCurrentStep()).controller.mode);

        // The agent asks for the device's state and properties and turns its collimator on.
        ShadowJni.action("GET_STATE", null);
        // sentAction returns the argument of the last in-band line with that action; STATE carries
        // a JSON body whose role follows the session.
        assertEquals("guest", new JSONObject(ShadowJni.sentAction("STATE")).getString("role"));
        ShadowJni.action("GET_PROPERTIES", null);
        assertEquals("mobileApp", new JSONObject(ShadowJni.sentAction("PROPERTIES")).getString("clientMode"));
        ShadowJni.action("START_COLLIMATOR", null);
        // A bare reply with no argument reads back as the empty string, which is not the same as
        // null (nothing sent).
        assertEquals("", ShadowJni.sentAction("STARTED_COLLIMATOR"));
        assertTrue(session.state.collimator);

        // It writes; the call screen being away, the message shows in a toast.
        ShadowJni.action("MESSAGE", "{\"msg\":\"Hello\",\"from\":\"agent-7\",\"role\":\"host\"}");
        // settle lets the queued main-thread work run before the toast is read.
        ShadowJni.settle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The same text is stored as the first entry of the call's Conversation, so the message is
        // kept as well as shown.
        assertEquals("Hello", Conversation.of(Rtcc.instance(), call).messages.get(0).text);

        // It asks for the location, then no more.
        ShadowJni.action("START_LOCATION", null);
        ShadowJni.settle();
        assertTrue(session.state.locationRequested);
        ShadowJni.action("STOP_LOCATION", null);
        ShadowJni.settle();
        assertFalse(session.state.locationRequested);
        // Stopping location also stops LocationService, seen as the next stopped service of the
        // application.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // What it tells of its own side is mirrored for the remote bar.
        ShadowJni.action("STARTED_MUTE", null);
        // STARTED_* actions report the remote side's own state; they land in session.remoteState,
        // not in session.state.
        ShadowJni.action("STARTED_LOCATION", null);
        ShadowJni.settle();
        assertTrue(session.remoteState.muted);
        assertTrue(session.remoteState.getGpsRequest().active);

        // It asks for the screen: the call screen comes up and asks the user, who shares it in place of the camera (told
        // it started, the server opens the share and the core receives its frames); then it stops the share, and the
        // camera resumes.
        ShadowJni.action("START_SCREENCAST", null);
        ShadowJni.settle();
        // A screencast request made while the call screen is away starts CallActivity; the test
        // then builds that activity from the same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, next).setup().get();
        // Idling the main looper lets the activity launch its screen-capture permission request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        // RESULT_OK stands for the user's consent; STARTED_SCREENCAST is sent only after it.
        shadowOf(screen).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("", ShadowJni.sentAction("STARTED_SCREENCAST"));
        assertTrue(call.shareSession.getProducer() instanceof ScreenShareView);
        // Waits until a line starting with "share " has been sent; only then does the share
        // producer report itself started.
        host.pump(() -> ShadowJni.sent.stream().anyMatch(line -> line.startsWith("share ")));
        assertTrue(call.shareSession.getProducer().isStarted());
        // While sharing, the camera's video session sends nothing; the share takes its place.
        assertFalse(call.videoSession.isSending());
        ShadowJni.action("STOP_SCREENCAST", null);
        ShadowJni.settle();
        assertNull(call.shareSession.getProducer());
        assertFalse(call.shareSession.isSending());
        assertNull(session.state.shareMode);
        // After the stop, the camera video starts sending again.
        host.pump(() -> call.videoSession.isSending());

        // With the call screen up, its messages show there.
        ShadowJni.action("MESSAGE", "{\"msg\":\"Still there?\",\"from\":\"agent-7\",\"role\":\"host\"}");
        ShadowJni.settle();
        assertEquals("Still there?", ShadowToast.getTextOfLatestToast());

        // The agent hangs up: the step ends, its USB watch with it.
        ShadowJni.hangUp();
        // hangUp ends the call asynchronously, so the test pumps until the scenario is gone.
        host.pump(() -> Universal.instance.scenarios.scenario == null);
        assertNull(Universal.instance.scenarios.scenario);
    }

    /** A step of this role in an active call with the agent, its listener recording what it is handed. */
    CallStep activeCall(CallSession.Role role) {
        // Connects Rtcc with an internal identity; settle completes the connection before the call
        // is created.
        Rtcc rtcc = Rtcc.instance();
        rtcc.connect(new Identity.InternalIdentity.InternalBuilder("app-1", "tok"));
        ShadowJni.settle();
        // A hand-built session: the role under test, the agent "agent-7" as uid, and usecase id
        // "12", which the STATE reply reports as 12.
        CallSession session = new CallSession();
        session.info = new SessionInfo();
        session.info.role = role;
        session.info.uid = "agent-7";
        session.usecase.id = "12";
        CallStep step = CallStep.of(session);
        CallEvents calls = rtcc.call();
        // Installs an outbound call to agent-7 as Rtcc's current call, so the step's replies have
        // a call to travel on.
        calls.call = new Call(rtcc, calls, Call.CallExecutor.DEFAULT, "agent-7", Call.CallType.CALL_OUTBOUND, new Call.CallOptions());
        Jni.nCreateCall("agent-7");
        ShadowJni.settle();
        // Drops connection and call-creation traffic, so receive returns only the replies to the
        // action.
        ShadowJni.sent.clear();
        step.addListener(new CallStep.CallStepListener() {
            @Override public void onStateChanged() { }
            // Records only the action; the json argument is ignored, so tests compare action
            // lists.
            @Override public void onDataChannelAction(DataChannelAction action, String json) { dispatched.add(action); }
        });
        return step;
    }

    /** The remote party sends this text in band; what the device sent in return. */
    List<String> receive(CallStep step, String text) {
        ShadowJni.sent.clear();
        dispatched.clear();
        // Delivers the text as raw bytes, as an in-band event would arrive.
        step.onDataChannelInbandEvent(new DataChannelInBandEvent(text.getBytes()));
        ShadowJni.settle();
        // Returns a copy, so the next receive clearing ShadowJni.sent leaves this result
        // unchanged.
        return new ArrayList<>(ShadowJni.sent);
    }

    @Test
    public void attendeesKeepOnlyChatCapabilitiesAnnotationsAndTheirFewActions() {
        CallStep step = activeCall(CallSession.Role.ATTENDEE);
        // For an attendee, START_COLLIMATOR gets no reply, is not dispatched and leaves collimator
        // off.
        assertEquals(List.of(), receive(step, "START_COLLIMATOR"));
        assertEquals(List.of(), dispatched);
        assertFalse(step.session.state.collimator);
        receive(step, "SNAPSHOT");
        assertEquals(List.of(DataChannelAction.SNAPSHOT), dispatched);
        // Capabilities still get exactly one reply line for an attendee.
        assertEquals(1, receive(step, "CAPABILITIES_REQUEST {\"id\":\"r1\"}").size());
    }

    @Test
    public void actionsTheStepAnswersStayThereTheOthersReachTheListeners() {
        CallStep step = activeCall(CallSession.Role.GUEST);
        // the address the server saw at registration: the stand-in's loopback
        assertEquals(List.of("inBand IP_ADDRESS 127.0.0.1"), receive(step, "GET_IP_ADDRESS"));
        // GET_IP_ADDRESS is answered by the step and not handed to listeners.
        assertEquals(List.of(), dispatched);
        receive(step, "START_LOCATION");
        assertTrue(step.session.state.locationRequested);
        assertEquals(List.of(), dispatched);
        // A MESSAGE whose argument is not JSON is dropped without dispatch.
        receive(step, "MESSAGE not json");
        assertEquals(List.of(), dispatched);

        // Answered and handed on
        assertEquals(List.of("inBand STARTED_COLLIMATOR"), receive(step, "START_COLLIMATOR"));
        assertEquals(List.of(DataChannelAction.START_COLLIMATOR), dispatched);
        receive(step, "LOCATION_DENIED");
        assertEquals("The location request was denied or the location is unavailable.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(DataChannelAction.LOCATION_DENIED), dispatched);
        // Only handed on: no USB camera to zoom, a torch for the call screen
        receive(step, "ZOOM_CAMERA 0032");
        assertEquals(List.of(DataChannelAction.ZOOM_CAMERA), dispatched);
        receive(step, "START_LIGHT");
        assertEquals(List.of(DataChannelAction.START_LIGHT), dispatched);
        // With the call screen away, a screencast request brings it up
        assertEquals(List.of(), receive(step, "START_SCREENCAST"));
        assertTrue(step.session.state.screenshareRequested);
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No action in it
        receive(step, "hello there");
        // Text that names no action is ignored.
        assertEquals(List.of(), dispatched);
    }

    @Test
    public void theStateReplyCarriesEveryKeyOfTheSessionState() throws Exception {
        CallStep step = activeCall(CallSession.Role.GUEST);
        receive(step, "GET_STATE");
        JSONObject state = new JSONObject(ShadowJni.sentAction("STATE"));
        Set<String> keys = new HashSet<>();
        // Collects every key of the STATE object, so an added or missing key fails the set
        // comparison.
        for (Iterator<String> it = state.keys(); it.hasNext(); ) keys.add(it.next());
        assertEquals(new HashSet<>(Arrays.asList("id", "role", "usecase", "product", "camera", "micro", "player", "share",
                "os", "app", "ar", "live_qr")), keys);
        // getInt accepts the usecase whether it is sent as a number or as the numeric string "12".
        assertEquals(12, state.getInt("usecase"));
        assertEquals("guest", state.getString("role"));
        assertTrue(state.getJSONObject("micro").getBoolean("started"));
        assertEquals(app.getPackageName(), state.getJSONObject("app").getString("id"));
        assertEquals("android", state.getJSONObject("os").getString("name"));
    }

    @Test
    public void capabilitiesAnswerTheRequesterAndUpdateItWhileSubscribed() throws Exception {
        CallStep step = activeCall(CallSession.Role.GUEST);
        Capabilities capabilities = Capabilities.get();
        capabilities.supported.clear();
        // A request naming another uid gets no reply; an empty uid at the next line is answered.
        assertEquals(List.of(), receive(step, "CAPABILITIES_REQUEST {\"id\":\"r1\",\"uid\":\"someone-else\"}"));
        receive(step, "CAPABILITIES_REQUEST {\"id\":\"r1\",\"uid\":\"\"}");
        // The reply echoes the request id and lists the caps even though supported was cleared, so
        // these entries come from elsewhere; the request also subscribes the device for updates.
        assertEquals("{\"requestId\":\"r1\",\"caps\":[\"gs\",\"ts\",\"pe\"]}", ShadowJni.sentAction("CAPABILITIES_RESPONSE"));
        assertTrue(capabilities.subscribed);

        // Stopping AR drops its capabilities and tells the subscriber.
        capabilities.supported.add("sn");
        step.session.state.arConfig = new ArConfig(null);
        // AR_STOP sends the updated capabilities to the subscriber (requestId r1) before
        // AR_STOPPED, and clears arConfig.
        assertEquals(List.of("inBand CAPABILITIES_RESPONSE {\"requestId\":\"r1\",\"caps\":[\"gs\",\"ts\",\"pe\"]}", "inBand AR_STOPPED"), receive(step, "AR_STOP"));
        assertNull(step.session.state.arConfig);

        receive(step, "CAPABILITIES_UNSUBSCRIBE");
        assertFalse(capabilities.subscribed);
        // update set to false answers the request without subscribing.
        receive(step, "CAPABILITIES_REQUEST {\"id\":\"r2\",\"update\":false}");
        assertEquals("{\"requestId\":\"r2\",\"caps\":[\"gs\",\"ts\",\"pe\"]}", ShadowJni.sentAction("CAPABILITIES_RESPONSE"));
        assertFalse(capabilities.subscribed);
        // A request without its argument is answered all the same, and subscribes nothing.
        receive(step, "CAPABILITIES_REQUEST");
        // With no argument, the reply has no requestId.
        assertEquals("{\"caps\":[\"gs\",\"ts\",\"pe\"]}", ShadowJni.sentAction("CAPABILITIES_RESPONSE"));
        assertFalse(capabilities.subscribed);
    }
}
