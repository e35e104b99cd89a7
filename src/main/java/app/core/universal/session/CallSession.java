/*
 * The Moshi-mapped body of a reference resolution, plus per-call state that JSON never touches.
 * SessionApi fills the JSON fields, while parameters is set on the device. getEnvironment,
 * getServerUrl and getToken derive their results from parameters and info, with null fallbacks.
 * current() finds the live session through the running scenario's current step.
 */
package app.core.universal.session;

import app.call.step.CallStep;
import app.remote.state.RemoteState;
import app.universal.Universal;
import app.universal.params.CallParams;

import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.scenario.Step;
import com.squareup.moshi.Json;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * The call session a reference resolves into ({@link SessionApi}): who this device is in the call ({@link #info}), the
 * usecase and the case report, as the backend tells them; and, kept on the device for the call, its state and the
 * mirror of the remote party's state. The current session is the one of the scenario's current step.
 */
public class CallSession {

    public enum Role {
        @Json(name = "host") HOST,
        @Json(name = "guest") GUEST,
        @Json(name = "attendee") ATTENDEE
    }

    public static class Guest {
        /** The guest's page of the session. */
        @Json(name = "url")
        public String url;
    }

    /** The session id, which is also the id of its case report. */
    @Json(name = "id")
    public String id;
    @Json(name = "reference")
    public String reference;
    /** Where the call's case reports go (relative to the API's base URL, or absolute); empty for none. */
    @Json(name = "report-url")
    public String reportUrl;
    @Json(name = "info")
    public SessionInfo info;
    /**
     * Starts non-null, so a response that lacks the key leaves this default in place.
     */
    @Json(name = "usecase")
    public Usecase usecase = new Usecase();
    @Json(name = "guest")
    public Guest guest;

    /** The link's parameters, with the environment the session was resolved in. */
    public transient CallParams parameters;
    /**
     * transient: Moshi skips these fields, so each parsed session starts with fresh state that is
     * never sent to the backend.
     */
    public final transient CallState state = new CallState();
    public final transient RemoteState remoteState = new RemoteState();

    /** The session of the running scenario's current step, or null. */
    public static CallSession current() {
        // Null when the app singleton is absent or the current step is not a CallStep.
        Step step = Universal.instance == null ? null : Universal.instance.scenarios.getCurrentStep();
        return step instanceof CallStep ? ((CallStep) step).getSession() : null;
    }

    /**
     * sessionId and caseReportId return the same field, because the report is keyed by the session
     * id.
     */
    public String sessionId() {
        return id;
    }

    public String caseReportId() {
        return id;
    }

    /** The id the realtime server gave the current call (its SIP id), or null. */
    public String callId() {
        // Reads the realtime SDK's active call, not anything stored on this session.
        Call call = Rtcc.instance().call().call;
        return call == null ? null : call.sipId;
    }

    public String getReference() {
        return reference;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /** The guest's token. */
    public String getToken() {
        // Null until info has been received.
        return info == null ? null : info.token;
    }

    public Environment getEnvironment() {
        // Falls back to PROD when no parameters were attached or they name no environment.
        return parameters == null || parameters.environment == null ? Environment.PROD : parameters.environment;
    }

    /** The base URL of the session's environment API (the API base-URL setting replaces it when a client is made). */
    public String getServerUrl() {
        return getEnvironment().baseUrl();
    }

    @Override
    public String toString() {
        // The role is read through info with a null check, so printing works before info is filled
        // in.
        return "CallSession{id=" + id + ", reference=" + reference + ", role=" + (info == null ? null : info.role) + "}";
    }
}
