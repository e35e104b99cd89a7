/*
 * Checks how CallStep picks a step from a session's role and how a step turns an ended call into a
 * toast. Sessions are built by hand with only role and uid set, AppHost.startProcess runs before
 * each test, and the tests reach Rtcc through Rtcc.instance directly. Toasts are read only after
 * the main looper is idled.
 */
package app.call.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.call.Identity;
import app.core.universal.session.CallSession;
import app.core.universal.session.SessionInfo;
import app.start.AppHost;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import realtime.standin.ShadowJni;

/** The rules the guest call rests on: the call step of each role, the end-of-call toast of each end reason. */
@RunWith(RobolectricTestRunner.class)
public class CallStepRulesTest {

    @Before
    public void startProcess() {
        AppHost.startProcess();
    }

    /**
     * Only role and uid are set; everything else in SessionInfo keeps its defaults.
     */
    static CallSession session(CallSession.Role role, String uid) {
        CallSession session = new CallSession();
        session.info = new SessionInfo();
        session.info.role = role;
        session.info.uid = uid;
        return session;
    }

    @Test
    public void aGuestCallsTheAgentAHostHostsAndAnAttendeeJoinsTheMeetingPoint() {
        Rtcc.instance().connect(new Identity.InternalIdentity.InternalBuilder("app-1", "tok"));
        ShadowJni.settle();
        CallStep guest = CallStep.of(session(CallSession.Role.GUEST, "agent-7"));
        assertTrue(guest instanceof GuestCallStep);
        // A session without a role also gets the guest step.
        assertTrue(CallStep.of(session(null, "agent-7")) instanceof GuestCallStep);

        CallSession.Role[] roles = {CallSession.Role.HOST, CallSession.Role.ATTENDEE};
        Call.CallType[] types = {Call.CallType.CONFERENCE_HOST, Call.CallType.CONFERENCE_ATTENDEE};
        // Host and attendee both get a MeetingCallStep whose call type follows the role; each call
        // is hung up from the core side so the next one starts clean.
        for (int i = 0; i < 2; i++) {
            CallStep step = CallStep.of(session(roles[i], "mp-1"));
            assertTrue(step instanceof MeetingCallStep);
            step.startCall();
            assertEquals(types[i], Rtcc.instance().call().call.type);
            ShadowJni.settle();
            ShadowJni.hangUp();
            ShadowJni.settle();
        }
        guest.startCall();
        assertEquals(Call.CallType.CALL_OUTBOUND, Rtcc.instance().call().call.type);
        // The guest calls the session uid directly, and its create is the last sent line.
        assertEquals("createCall agent-7", ShadowJni.sent.get(ShadowJni.sent.size() - 1));
    }

    @Test
    public void theEndToastFollowsTheEndReason() {
        CallStep step = CallStep.of(session(CallSession.Role.GUEST, "agent-7"));
        // The arrays pair by index: DEAD_PARTY shares the unexpected text, and a null reason gets
        // the could-not-be-established text.
        String[] toasts = {"You ended the call.", "The call was ended by the other party.",
                "The call ended unexpectedly.", "The call ended unexpectedly.", "The call could not be established."};
        Call.EndReason[] reasons = {Call.EndReason.LOCAL, Call.EndReason.REMOTE, Call.EndReason.UNEXPECTED, Call.EndReason.DEAD_PARTY, null};
        for (int i = 0; i < reasons.length; i++) {
            Rtcc rtcc = Rtcc.instance();
            Call call = new Call(rtcc, rtcc.call(), Call.CallExecutor.DEFAULT, "agent-7", Call.CallType.CALL_OUTBOUND, new Call.CallOptions());
            call.endReason = reasons[i];
            // Ending 1000 ms after creation gives the call a duration, so the reason alone picks
            // the text.
            call.endedAt = call.createdAt + 1000;
            step.onCallStatusEvent(new StatusEvent(call, Call.CallStatus.ENDED));
            // The toast is posted to the main looper, so the looper is idled before the toast is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // A call that ended as soon as it was created never took place.
        Call call = new Call(Rtcc.instance(), Rtcc.instance().call(), Call.CallExecutor.DEFAULT, "agent-7", Call.CallType.CALL_OUTBOUND, null);
        call.endReason = Call.EndReason.REMOTE;
        // Equal times give a zero duration, which overrides the REMOTE reason.
        call.endedAt = call.createdAt;
        step.onCallStatusEvent(new StatusEvent(call, Call.CallStatus.ENDED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The call could not be established.", ShadowToast.getTextOfLatestToast());
    }
}
