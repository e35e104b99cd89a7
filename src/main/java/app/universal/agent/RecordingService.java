/*
 * Supplies what the recording calls need from the current agent: the agent itself, a RecordingApi
 * built for its environment, and an ApiContext wrapping its token. Every method reads the agent
 * again from Universal.instance.agents, so a change of agent applies on the next call.
 */
package app.universal.agent;

import android.content.Context;

import app.core.universal.api.ApiContext;
import app.core.universal.api.ApiFactory;
import app.universal.Universal;

import com.lanmezo.universal.agent.Agent;

/**
 * What the agent's REST calls need: the current agent (the one the agents store keeps), the
 * recording API of its environment and its credentials.
 */
public class RecordingService {

    public final Context context;

    public RecordingService(Context context) {
        this.context = context;
    }

    /**
     * The registered agent, or null.
     */
    public Agent currentAgent() {
        return Universal.instance.agents.current();
    }

    public Agent getAgent() {
        return currentAgent();
    }

    public RecordingApi api(Agent agent) {
        // agent must be non-null, because getEnv is called on it directly.
        return ApiFactory.create(RecordingApi.class, agent.getEnv());
    }

    /**
     * The current agent's token, as the user endpoints take it.
     */
    public ApiContext apiContext() {
        Agent agent = currentAgent();
        // With no agent, the context wraps a null token instead of failing.
        return new ApiContext(agent == null ? null : agent.getToken());
    }
}
