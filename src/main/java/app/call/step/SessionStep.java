/*
 * Turns a call link into a running call step. run() shows the loading screen and resolves the
 * link's reference over the session API, passing the current agent's token when there is an agent.
 * resolved() then connects the realtime client unless it is already connected, and onRtccStatus
 * waits for the outcome. connected() appends the call step for the session to the scenario and
 * proceeds. Both resolved() and connected() check that the step is still ACTIVE, so a cancel
 * during the lookup or the connection stops the chain.
 */
package app.call.step;

import app.call.Identity;
import app.call.event.Subscribe;
import app.core.universal.api.ApiContext;
import app.core.universal.api.ApiFactory;
import app.core.universal.session.CallSession;
import app.core.universal.session.SessionApi;
import app.universal.Payloads;
import app.universal.Universal;
import app.universal.params.CallParams;

import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.scenario.Step;
import com.lanmezo.universal.ui.UniversalLoadingActivity;

import net.midanex.sdk.Rtcc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The first step of a call link ({@link CallStep#from(CallParams)}): resolves the link's reference into its call session
 * (as the current agent, if there is one), connects to the realtime server as the session says (the agent with its
 * token, anyone else with the session's uid), then hands over to the call step of the session's role.
 */
public class SessionStep extends Step {

    public final CallParams params;
    public CallSession session;

    public SessionStep(CallParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        show();
        Agent agent = Universal.instance.agents.current();
        ApiFactory.create(SessionApi.class, params.environment)
                .resolve(agent == null ? null : new ApiContext(agent.getToken()), params.reference)
                .enqueue(new Callback<Payloads.Payload<CallSession>>() {
                    @Override
                    public void onResponse(Call<Payloads.Payload<CallSession>> call, Response<Payloads.Payload<CallSession>> response) {
                        // Retrofit calls onResponse for HTTP errors too, and their body is null,
                        // so a 404 fails with "No session for reference <ref>: HTTP 404".
                        CallSession resolved = response.body() == null ? null : response.body().data;
                        if (resolved == null || resolved.info == null) {
                            fail("No session for reference " + params.reference + ": HTTP " + response.code());
                        } else {
                            resolved(resolved, agent);
                        }
                    }

                    @Override
                    public void onFailure(Call<Payloads.Payload<CallSession>> call, Throwable t) {
                        // Transport or parsing errors end the step with the throwable's text.
                        fail("Session lookup failed: " + t);
                    }
                });
    }

    private void resolved(CallSession resolved, Agent agent) {
        // Ignored once the step is no longer ACTIVE, for example after it was cancelled while the
        // lookup was in flight.
        if (status != Status.ACTIVE) return;
        LOG.debug("resolved(%s)", resolved);
        resolved.parameters = params;
        session = resolved;
        Rtcc rtcc = Rtcc.instance();
        if (rtcc.status() == Rtcc.Status.CONNECTED) {
            connected();
            return;
        }
        // Registered before connect() so the status event it triggers is not missed; onRtccStatus
        // unregisters on CONNECTED or IDLE and ignores other statuses.
        Universal.register(this);
        rtcc.connect(agent != null ? new Identity.InternalIdentity.InternalBuilder(resolved.info.appId, agent.getToken())
                : new Identity.ExternalIdentity.ExternalBuilder(resolved.info.appId, resolved.info.uid));
    }

    @Subscribe
    public void onRtccStatus(Rtcc.Status status) {
        if (status == Rtcc.Status.CONNECTED) {
            Universal.unregister(this);
            connected();
        } else if (status == Rtcc.Status.IDLE) {
            Universal.unregister(this);
            fail("Connection refused");
        }
    }

    private void connected() {
        if (status != Status.ACTIVE) return;
        // Appended before proceed(), so it is already in the scenario's steps when the scenario
        // moves on.
        scenario.steps.add(CallStep.of(session));
        proceed();
    }

    @Override
    public void show() {
        UniversalLoadingActivity.start(Universal.instance.context);
    }

    @Override
    public void cancel() {
        // Unregisters first so a late status event cannot reach the step, then disconnects the
        // realtime client whatever its state.
        Universal.unregister(this);
        Rtcc.instance().disconnect();
        finish();
    }
}
