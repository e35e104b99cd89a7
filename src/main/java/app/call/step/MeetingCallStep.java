/*
 * Starts the call by joining a MeetingPoint built from the session's uid with the default
 * controller; the host flag is true only when the session's role is HOST.
 */
package app.call.step;

import app.core.universal.session.CallSession;

import net.midanex.sdk.MeetingPoint;

/**
 * A host's or an attendee's call: it joins the session's meeting point, hosting it as the host.
 */
public class MeetingCallStep extends CallStep {

    public MeetingCallStep(CallSession session) {
        super(session);
    }

    @Override
    public void startCall() {
        createMeetingCall(new MeetingPoint(rtcc, MeetingPoint.MeetingPointController.DEFAULT, session.info.uid,
                session.info.role == CallSession.Role.HOST));
    }
}
