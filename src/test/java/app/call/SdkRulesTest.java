/*
 * Each test builds an exact state through the base helpers or by calling Jni and CallEvents
 * directly, flushes queued work with ShadowJni.settle, and asserts on bus events, call fields and
 * the lines in ShadowJni.sent. Two nested subscriber classes check that the bus finds handlers
 * declared in a superclass. Tests that clear autoAnswer keep calls short of ACTIVE so that
 * preconditions and end reasons can be checked before an answer.
 */
package app.call;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call.event.Subscribe;
import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.FloorEvent;
import net.midanex.sdk.event.util.DeadEvent;
import realtime.standin.ShadowJni;

/** The rules the SDK flows rest on: bus delivery, status mapping and end reasons, preconditions, roster and floor. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends SdkTestBase {

    static class Base {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onStatus(Rtcc.Status status) {
            got.add(status);
        }
    }

    static class Listener extends Base {
        @Subscribe
        public void onDead(DeadEvent<?> dead) {
            // Unwraps the dead event, so the list records the original object, here the string
            // nobody handles.
            got.add(dead.event);
        }
    }

    @Test
    public void busDeliversToInheritedMethodsOnMainLooperWithDeadAndStickyEvents() {
        // The test itself subscribes to every Object in the base; without unregistering it, the
        // string would find a subscriber and never become a DeadEvent.
        rtcc.bus().unregister(this);
        Listener listener = new Listener();
        rtcc.bus().register(listener);
        // Registering twice must not double deliveries: each posted event appears once below.
        rtcc.bus().register(listener);
        rtcc.bus().post(Rtcc.Status.CONNECTED);
        rtcc.bus().post("nobody");
        rtcc.bus().postSticky(Rtcc.Status.IDLE);
        // Nothing is delivered during post; delivery waits for the main looper.
        assertTrue(listener.got.isEmpty());
        ShadowJni.settle();
        // Post order is kept, the unmatched string arrives through the DeadEvent handler, and the
        // sticky status is delivered like any other.
        assertEquals(asList(Rtcc.Status.CONNECTED, "nobody", Rtcc.Status.IDLE), listener.got);

        Base late = new Base();
        // A subscriber registered after postSticky still gets the last sticky status, before the
        // later post.
        rtcc.bus().register(late);
        rtcc.bus().unregister(listener);
        rtcc.bus().post(Rtcc.Status.CONNECTING);
        ShadowJni.settle();
        assertEquals(asList(Rtcc.Status.IDLE, Rtcc.Status.CONNECTING), late.got);
        // Unregistered, the listener gets nothing more and stays at three entries.
        assertEquals(3, listener.got.size());
    }

    @Test
    public void refusedIdentityPostsAnErrorAndStaysIdle() {
        // The core refuses this identity: one AUTHENTICATION_FAILED error, and the status stays
        // IDLE.
        rtcc.connect(new Identity.SixDigitsIdentity.SixDigitsBuilder("", "123456"));
        ShadowJni.settle();
        assertEquals(asList(Rtcc.Error.AUTHENTICATION_FAILED), of(Rtcc.Error.class));
        assertEquals(Rtcc.Status.IDLE, rtcc.status());
        // Without a connection the data channel returns false instead of sending.
        assertFalse(rtcc.dataChannel().send("hello", 0, "bob@example"));
    }

    @Test
    public void endCodesGiveTheirReasonsAndRepeatsPostOnce() {
        connect();
        Call call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        // The core answers, then the remote side hangs up, giving REMOTE without a settle.
        ShadowJni.answer();
        ShadowJni.hangUp();
        assertEquals(Call.EndReason.REMOTE, call.endReason);
        // the network receiver of a call reported active twice is gone with the call
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        // Hanging up a call that already ended sends nothing; callControl 3 is what a local hangup
        // sends, as the next test asserts.
        call.hangup();
        ShadowJni.settle();
        assertFalse(ShadowJni.sent.toString().contains("callControl 3"));

        ShadowJni.autoAnswer = false;
        call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        // Raw core codes fed straight into dispatchCallEvent; the call stays RINGING, and the
        // RINGING count at the end shows none of them posted a repeat.
        for (int code : new int[]{28960, 28944, 29024, 28976}) rtcc.call().dispatchCallEvent(28928, call.callId, code, null);
        assertEquals(Call.CallStatus.RINGING, call.status);
        // A dead-party report ends the unanswered call with DEAD_PARTY.
        ShadowJni.deadParty();
        assertEquals(Call.EndReason.DEAD_PARTY, call.endReason);

        call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        // Disconnecting while the third call is unanswered ends it as UNEXPECTED.
        rtcc.disconnect();
        ShadowJni.settle();
        assertEquals(Call.EndReason.UNEXPECTED, call.endReason);
        // events is never cleared between calls, so the first five statuses are the whole first
        // call.
        assertEquals(asList(Call.CallStatus.CREATING, Call.CallStatus.PROCEEDING, Call.CallStatus.RINGING, Call.CallStatus.ACTIVE, Call.CallStatus.ENDED), statuses().subList(0, 5));
        // Each of the three calls rang once; repeated core events posted no extra RINGING.
        assertEquals(3, Collections.frequency(statuses(), Call.CallStatus.RINGING));
    }

    @Test
    public void hangupBeforeTheCoreAnswersClosesTheCallOnCreation() {
        connect();
        ShadowJni.autoAnswer = false;
        CallEvents calls = rtcc.call();
        // The Call sits in CallEvents and is hung up before the core is asked to create it.
        Call call = calls.call = new Call(rtcc, calls, Call.CallExecutor.DEFAULT, "bob@example", Call.CallType.CALL_OUTBOUND, null);
        call.hangup();
        // The hangup waits for the create; once the core creates the call, the close goes out
        // right after, as the first two sent lines show.
        Jni.nCreateCall("bob@example");
        ShadowJni.settle();
        assertEquals(Call.EndReason.LOCAL, call.endReason);
        assertEquals(asList("createCall bob@example", "callControl 3 " + call.callId), ShadowJni.sent.subList(0, 2));
    }

    @Test
    public void preconditionsRefuseWithoutSending() throws Exception {
        connect();
        ShadowJni.autoAnswer = false;
        Call call = call("bob@example", Call.CallType.CALL_OUTBOUND);
        ShadowJni.sent.clear();
        // Video start on an unanswered call and in-band data are both refused, and no command is
        // sent.
        call.videoSession.start();
        assertFalse(rtcc.dataChannel().sendInBand("hi"));
        ShadowJni.settle();
        // The message shows any lines that were sent.
        assertTrue(ShadowJni.sent.toString(), ShadowJni.sent.isEmpty());
        try {
            // An over-long out-of-band payload throws instead of returning false.
            rtcc.dataChannel().send(new String(new char[1537]), 0, "bob@example");
            fail();
        } catch (IllegalArgumentException expected) {
            // too long
        }
        try {
            // The video sink throws on the main thread, which is where the test runs.
            call.videoSink.sendBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            fail();
        } catch (IllegalStateException expected) {
            // main thread
        }
    }

    @Test
    public void rosterAndFloorKeepTheirContract() {
        connect();
        Call call = call("mp-1", Call.CallType.CONFERENCE_HOST);
        ShadowJni.join(2, "bob@example", "Bob", false);
        ShadowJni.join(3, "eve@example", "Eve", true);
        // The core's floor puts participant 3 first, then 2.
        ShadowJni.floor(3, 2);
        // Neither local setFloor call changes the floor participant or posts a FloorEvent, as the
        // checks below show.
        call.participantList.setFloor(new int[]{1, 2});
        call.participantList.setFloor(new int[]{1, 2, 9});
        // A frame from participant 3 is stored under its id in frameFetcher.
        ShadowJni.videoFrame(3, 8, 8);
        Participant eve = call.participantList.participantsById.get(3);
        assertEquals(eve, call.participantList.floorParticipant);
        assertTrue(call.videoSession.isEnabled());
        assertTrue(call.frameFetcher.videoFrames.get(3) != null);

        ShadowJni.leave(3);
        ShadowJni.remoteVideo(2, true);
        ShadowJni.settle();
        // Only the core's floor produced a FloorEvent; the leave moves the floor without posting
        // another.
        assertEquals(1, of(FloorEvent.class).size());
        // Leaving tears participant 3 down, drops its stored frame and moves the floor to
        // participant 2.
        assertTrue(eve.tornDown);
        assertEquals(null, call.frameFetcher.videoFrames.get(3));
        assertEquals("Bob", call.participantList.floorParticipant.displayName);
        // With participant 2 remaining and its remote video on, video stays enabled.
        assertTrue(call.videoSession.isEnabled());
    }
}
