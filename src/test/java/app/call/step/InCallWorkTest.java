/*
 * Exercises in-call work that goes to the REST API served by AppHost's ApiServer: proposition
 * answers and signatures, call recordings, picture uploads and their deletion by the agent, and
 * case reports. Helpers seed the server store or the media directory, and tests then read
 * server.received and server.store. MediaEvents arrive on this test object once it is registered
 * with Universal. Server failures are injected through failNext, server.on handlers or closing the
 * server.
 */
package app.call.step;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.call.Identity;
import app.call.event.Subscribe;
import app.core.universal.api.ApiServer;
import app.core.universal.session.CallSession;
import app.core.universal.session.SessionInfo;
import app.start.AppHost;
import app.universal.JsonHelper;
import app.universal.Universal;
import app.universal.media.Media;
import app.universal.media.MediaEvent;
import app.universal.media.MediaFiles;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.agent.Recording;
import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.media.UploaderService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.RecordingEvent;
import net.midanex.sdk.event.call.StatusEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import realtime.standin.ShadowJni;

/** The in-call work over the REST API: propositions, recordings, pictures, case reports. */
@RunWith(RobolectricTestRunner.class)
public class InCallWorkTest {

    /**
     * Picture metadata written beside each JPEG; its reference, ref-1, is the one the external
     * upload sends as a header.
     */
    static final String METADATA = "{\"local-group\":\"g1\",\"environment\":\"qualif\",\"reference\":\"ref-1\"}";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onMediaEvent; upload tests pump on its size.
     */
    final List<MediaEvent> media = new ArrayList<>();
    AppHost host;
    ApiServer server;

    @Subscribe
    public void onMediaEvent(MediaEvent event) {
        media.add(event);
    }

    @Before
    public void startProcess() throws Exception {
        host = new AppHost();
        // Set before the test starts; every pump in these tests runs under this one-second tick.
        host.tick = Duration.ofSeconds(1);
        server = host.server;
        // Registers this object, so its @Subscribe method receives MediaEvents.
        Universal.register(this);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    static PropositionDialogFragment dialog(CallActivity activity) {
        // Idles the main looper first so pending fragment transactions commit; returns null once
        // the dialog has been dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        return (PropositionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PropositionDialogFragment.TAG);
    }

    static void click(PropositionDialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    CallActivity propose(String id, boolean signature) {
        // Seeds the proposition as created on the server, so the later answer has a record to
        // update.
        server.store.put("propositions/" + id, new java.util.HashMap<>(Map.of("state", "created")));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        // Sends the proposition out of band from agent-7; the template's signature flag decides
        // whether the guest must sign.
        ShadowJni.outOfBand("PROPOSITION {\"id\":\"" + id + "\",\"state\":\"created\",\"title\":\"Offer\",\"template\":{\"signature\":"
                + signature + "}}", 1337, "agent-7");
        ShadowJni.settle();
        return activity;
    }

    Media picture(String name, String metadata) throws IOException {
        // Files are created in MediaFiles.directory, the directory the delete and the failure
        // checks look at.
        File[] files = {new File(MediaFiles.directory(app), name + ".jpg"), new File(MediaFiles.directory(app), name + ".json")};
        for (int i = 0; i < 2; i++) {
            try (FileWriter writer = new FileWriter(files[i])) {
                // Index 0 gets the image body, index 1 the JSON sidecar.
                writer.write(i == 0 ? "jpeg" : metadata);
            }
        }
        return new Media(files[0], files[1]);
    }

    Map<String, Object> hostSession(String reference) {
        // Turns the server's session for this reference into a host session whose usecase records
        // VIDEO, and sets an agent with recording enabled.
        Map<String, Object> session = server.session(reference, "app-1", "mp-1");
        ((Map<String, Object>) session.get("info")).put("role", "host");
        ((Map<String, Object>) session.get("usecase")).put("attributes", Map.of("recording", Map.of("media", "VIDEO")));
        Universal.instance.agents.set(JsonHelper.fromJson(Agent.class, "{\"token\":\"agent-1\",\"recording\":true,\"env\":\"QUALIF\"}"));
        return session;
    }

    Map<String, Object> attributes(String recording) {
        // Reads the stored attributes of a recording by id; casts without checks, so the record
        // must already exist.
        return (Map<String, Object>) server.store.get("recordings/" + recording).get("attributes");
    }

    ApiServer.Request last(String path) {
        ApiServer.Request found = null;
        // Keeps overwriting found, so the last matching request is returned, or null when none
        // matches.
        for (ApiServer.Request request : server.received) if (request.path.equals(path)) found = request;
        return found;
    }

    @Test
    public void aGuestAcceptsAndSignsTheAgentsProposition() throws Exception {
        host.call();
        CallActivity activity = propose("5", true);
        PropositionDialogFragment dialog = dialog(activity);
        click(dialog, R.id.universal_proposition_accept);
        // Accepting is asynchronous; the server state and the guest authorization header are
        // checked after it.
        host.pump(() -> dialog.proposition.isAccepted);
        assertEquals("accepted", server.find("propositions", "5").get("state"));
        assertEquals("guest-ref-1", server.received.get(server.received.size() - 1).header("X-Authorization"));

        // Clear then sign; signing closes the dialog.
        click(dialog, R.id.universal_proposition_clear);
        click(dialog, R.id.universal_proposition_sign);
        host.pump(() -> dialog(activity) == null);
        // The stored signature starts with the PNG file signature, so it is sent as a PNG image.
        assertTrue(String.valueOf(server.find("propositions", "5").get("signature")).startsWith("\u0089PNG"));
        assertNull(CallSession.current().state.proposition);
    }

    @Test
    public void aHostsCallIsRecordedAndReported() throws Exception {
        Map<String, Object> report = server.find("case-reports", (String) hostSession("ref-2").get("id"));
        host.call("ref-2");
        // The current step's recording handler is a CallRecorder; its recording exists only once
        // created on the server.
        RecordingScenario.CallRecorder recorder = (RecordingScenario.CallRecorder) ((CallStep) Universal.instance.scenarios.getCurrentStep()).recordingHandler;
        host.pump(() -> recorder.recording != null && "call-started".equals(report.get("state")));
        // The recording is created with the call's sipId as reference.
        assertEquals(Rtcc.instance().call().call.sipId, attributes("2").get("reference"));
        ShadowJni.recording(29088);
        host.pump(() -> recorder.recording.attributes.status == Recording.Attributes.Status.STARTED);
        assertEquals("started", attributes("2").get("status"));
        ShadowJni.recording(29089);
        ShadowJni.recording(29088);
        ShadowJni.hangUp();
        // After hangup the recording completes and the report ends with remoteHangup; the last
        // request uses the agent's token header.
        host.pump(() -> "completed".equals(attributes("2").get("status")) && "call-terminated".equals(report.get("state")));
        assertEquals(3, server.received.stream().filter(r -> r.path.startsWith("v1.7/user/recordings")).count());
        assertEquals("remoteHangup", report.get("reason"));
        assertEquals("agent-1", server.received.get(server.received.size() - 1).header("X-Authorization-Token"));
    }

    @Test
    public void aPictureIsUploadedAndTheAgentDeletesTheOthers() throws Exception {
        host.call();
        // With no agent set, the upload takes the external path with the reference header from the
        // metadata.
        Media uploaded = picture("p1", METADATA);
        Universal.instance.uploader.upload(uploaded);
        host.pump(() -> media.size() == 1);
        // With an agent set, the next upload takes the user path with a bearer token.
        Universal.instance.agents.set(JsonHelper.fromJson(Agent.class, "{\"token\":\"agent-1\"}"));
        Universal.instance.uploader.upload(picture("p2", METADATA));
        // Written but not uploaded, so it is still on disk for UHD_DELETE.
        picture("p3", METADATA);
        host.pump(() -> media.size() == 2);
        assertEquals(MediaEvent.UPLOADED, media.get(0).status);
        assertEquals("ref-1", last("v1.7/external/media").header("X-Authorization-Reference"));
        assertEquals(METADATA, last("v1.7/external/media").parts().get("metadata"));
        assertEquals("Bearer agent-1", last("v1.7/user/media").header("Authorization"));
        // A successful upload removes the local image.
        assertFalse(uploaded.imageFile.exists());

        // p4 doesn't exist, so only p3 is reported deleted; with p1 and p2 already removed after
        // upload, the directory ends empty.
        ShadowJni.action("UHD_DELETE", "[\"p3\",\"p4\"]");
        host.pump(() -> ShadowJni.sentAction("UHD_DELETED") != null);
        assertEquals("[\"p3\"]", ShadowJni.sentAction("UHD_DELETED"));
        assertEquals(0, MediaFiles.directory(app).listFiles(File::isFile).length);
    }

    @Test
    public void aRejectedAnswerClosesThePropositionAndAFailedOneKeepsItOpen() throws Exception {
        host.call();
        CallActivity activity = propose("5", false);
        // The failed accept still closes the dialog and clears the proposition.
        server.failNext = 500;
        click(dialog(activity), R.id.universal_proposition_accept);
        host.pump(() -> dialog(activity) == null);
        assertNull(CallSession.current().state.proposition);

        CallActivity again = propose("6", false);
        PropositionDialogFragment dialog = dialog(again);
        // With the server closed, the cancel can't complete; the button is disabled while it runs.
        server.close();
        click(dialog, R.id.universal_proposition_cancel);
        assertFalse(dialog.getView().findViewById(R.id.universal_proposition_cancel).isEnabled());
        // cancelCall goes null when the attempt ends; the dialog stays, not denied, with cancel
        // enabled again.
        host.pump(() -> dialog.cancelCall == null);
        assertNotNull(dialog(again));
        assertFalse(dialog.proposition.isDenied);
        assertTrue(dialog.getView().findViewById(R.id.universal_proposition_cancel).isEnabled());
    }

    @Test
    public void recordingIsUpdatedOnlyOnceCreated() throws Exception {
        Rtcc.instance().connect(new Identity.InternalIdentity.InternalBuilder("app-1", "tok"));
        ShadowJni.settle();
        // Round-trips the server's session map through JSON into a CallSession, as it would be
        // read from the server.
        CallSession session = JsonHelper.fromJson(CallSession.class, JsonHelper.MOSHI.adapter(Object.class).toJson(hostSession("ref-3")));
        RecordingScenario.CallRecorder recorder = (RecordingScenario.CallRecorder) CallStep.of(session).recordingHandler;
        Call call = new Call(Rtcc.instance(), Rtcc.instance().call(), Call.CallExecutor.DEFAULT, "mp-1", Call.CallType.CONFERENCE_HOST, null);
        // Makes the recording creation triggered by ACTIVE fail.
        server.failNext = 500;
        recorder.onCallStatusEvent(new StatusEvent(call, Call.CallStatus.ACTIVE));
        // the creation fails
        host.pump(() -> server.failNext == 0);
        Thread.sleep(100);
        recorder.onRecordingEvent(new RecordingEvent(call, true));
        recorder.onCallStatusEvent(new StatusEvent(call, Call.CallStatus.ENDED));
        // Gives any update time to be sent; only the creation must have reached the server.
        Thread.sleep(200);
        assertEquals(1, server.received.size());
        assertEquals("v1.7/user/recordings", server.received.get(0).path);
    }

    @Test
    public void failedUploadsAreRetriedThenMovedAsideWithUnreadableOnes() throws Exception {
        // Every external media upload fails with 503.
        server.on("POST", "v1.7/external/media", null, r -> {
            throw ApiServer.status(503);
        });
        Universal.instance.uploader.upload(picture("p2", METADATA));
        Universal.instance.uploader.upload(picture("p3", "not json"));
        host.pump(() -> media.size() == 2);
        // The server sees UploaderService.RETRIES requests in all; p3's metadata can't be read and
        // is null in its event.
        assertEquals(UploaderService.RETRIES, server.received.size());
        assertEquals(MediaEvent.FAILED, media.get(0).status);
        assertEquals("ref-1", media.get(0).metadata.reference);
        assertEquals(MediaEvent.FAILED, media.get(1).status);
        assertNull(media.get(1).metadata);
        String[] failed = MediaFiles.subdirectory(app, "universal/pictures/failures/").list();
        // Sorted because File.list returns names in no set order; both pairs are moved into the
        // failures subdirectory.
        Arrays.sort(failed);
        assertArrayEquals(new String[]{"p2.jpg", "p2.json", "p3.jpg", "p3.json"}, failed);
    }

    @Test
    public void theReportFollowsTheRoleAndTheEndReason() throws Exception {
        Universal.instance.agents.set(JsonHelper.fromJson(Agent.class, "{\"token\":\"agent-1\"}"));
        // Rows of expected follow the order of CallSession.Role values; only index 0 uses the user
        // report path.
        CallSession.Role[] roles = CallSession.Role.values();
        Call.EndReason[] reasons = {Call.EndReason.LOCAL, Call.EndReason.REMOTE, Call.EndReason.DEAD_PARTY, null};
        // One column per reason, in the order above; for example, index 0 with DEAD_PARTY reports
        // guest-network-issue, and index 2 always reports attendee-left with no reason.
        String[][] expected = {
                {"localHangup", "remoteHangup", "guest-network-issue", "guest-network-issue"},
                {"localHangup", "remoteHangup", "remoteHangup", "remoteHangup"},
                {null, null, null, null}};
        for (int role = 0; role < roles.length; role++) {
            CallSession session = new CallSession();
            session.info = new SessionInfo();
            session.info.role = roles[role];
            // Read back from the report JSON as 4.0.
            session.info.invitation = 4;
            session.reportUrl = server.url() + (role == 0 ? "v1.7/user/case-reports/" : "v1.7/external/case-reports/")
                    + server.create("case-reports", Map.of()).get("id");
            CallStep step = CallStep.of(session);
            for (int i = 0; i < reasons.length; i++) {
                // A new call per reason, so each ENDED carries only its own endReason.
                Call call = new Call(Rtcc.instance(), Rtcc.instance().call(), Call.CallExecutor.DEFAULT, "x", Call.CallType.CALL_OUTBOUND, null);
                call.endReason = reasons[i];
                int before = server.received.size();
                step.onCallStatusEvent(new StatusEvent(call, Call.CallStatus.ENDED));
                host.pump(() -> server.received.size() > before);
                // The first request after before is this ENDED's report.
                Map<String, Object> report = (Map<String, Object>) server.received.get(before).json().get("case-report");
                assertEquals(role == 2 ? "attendee-left" : "call-terminated", report.get("state"));
                assertEquals(expected[role][i], report.get("reason"));
                if (role == 2) assertEquals(4.0, ((Map<?, ?>) report.get("attendee")).get("invitation"));
            }
        }
    }
}
