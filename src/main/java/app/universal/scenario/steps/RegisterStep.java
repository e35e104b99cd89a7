/*
 * A scenario Step that registers off the main thread and reports back on it. run() hands the work
 * to AsyncTask's thread pool. register() makes three blocking calls in order: create a session
 * from the token, then fetch the profile and then the configurations, both authenticated with the
 * session's token. It builds the Agent from their results. The outcome is posted to the main
 * handler, which either fails the step or stores the agent in Universal.instance.agents and calls
 * proceed().
 */
package app.universal.scenario.steps;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.IOException;

import app.core.universal.api.ApiContext;
import app.core.universal.api.ApiFactory;
import app.universal.Payloads;
import app.universal.Universal;
import app.universal.agent.AgentApi;
import app.universal.model.Session;
import app.universal.params.CallParams;

import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.scenario.Step;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers this device as the agent a registration token names, in the link's environment, and keeps the agent as
 * the current one ({@link app.universal.agents.Agents}).
 */
public class RegisterStep extends Step {

    public final String token;
    public final CallParams params;

    public RegisterStep(String token, CallParams params) {
        this.token = token;
        this.params = params;
    }

    @Override
    public void run() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Agent agent = null;
            String error = null;
            try {
                agent = register();
            } catch (IOException e) {
                error = e.toString();
            }
            // Copied into effectively final locals so the posted lambda can capture them.
            Agent registered = agent;
            String failure = error;
            // Posting at the current uptime runs the callback as soon as the main thread is free.
            // The step itself is the token, so the pending callback can be cancelled by it.
            Universal.MAIN_HANDLER.postAtTime(() -> {
                if (registered == null) {
                    fail("Registration failed: " + failure);
                    return;
                }
                LOG.debug("registered(%s)", registered.getLogin());
                Universal.instance.agents.set(registered);
                proceed();
            }, this, SystemClock.uptimeMillis());
        });
    }

    private Agent register() throws IOException {
        AgentApi api = ApiFactory.create(AgentApi.class, params.environment);
        Session session = body(api.createSession(token));
        Agent agent = Agent.create(session, params.environment);
        // The profile and configuration requests need the new session's token, so the session call
        // must come first.
        ApiContext context = new ApiContext(agent.getToken());
        agent.applyProfile(body(api.getProfile(context)));
        agent.applyDocument(body(api.getConfigurations(context)));
        return agent;
    }

    private static <T> T body(Call<Payloads.Payload<T>> call) throws IOException {
        Response<Payloads.Payload<T>> response = call.execute();
        // A non-2xx status, an empty body or a body with null data becomes an IOException naming
        // the status and URL, which run() turns into a failed step.
        if (!response.isSuccessful() || response.body() == null || response.body().data == null) {
            throw new IOException("HTTP " + response.code() + " " + call.request().url());
        }
        return response.body().data;
    }
}
