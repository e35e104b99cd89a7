/*
 * Starts the call by handing the uid from the resolved session's info to CallStep's createCall.
 */
package app.call.step;

import app.core.universal.session.CallSession;

/**
 * A guest's call: it calls the agent the session names.
 */
public class GuestCallStep extends CallStep {

    public GuestCallStep(CallSession session) {
        super(session);
    }

    @Override
    public void startCall() {
        createCall(session.info.uid);
    }
}
