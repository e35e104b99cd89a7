/*
 * Keeps the one registered agent in memory and mirrors it as JSON in private preferences. It reads
 * the agent back once in the constructor, so a new process starts with the last stored agent.
 * Reads and writes are synchronized on the instance.
 */
package app.universal.agents;

import android.content.Context;
import android.content.SharedPreferences;

import app.universal.JsonHelper;

import com.lanmezo.universal.agent.Agent;

/**
 * The agent account this device is registered as, kept as JSON in the "universal_agents" preferences.
 */
public class Agents {

    private static final String KEY_CURRENT = "current";

    private final SharedPreferences preferences;
    private Agent current;

    public Agents(Context context) {
        preferences = context.getSharedPreferences("universal_agents", Context.MODE_PRIVATE);
        // Loaded only here; after construction the field changes only through set.
        current = JsonHelper.fromJson(Agent.class, preferences.getString(KEY_CURRENT, null));
    }

    /** The registered agent, or null when this device is not registered. */
    public synchronized Agent current() {
        return current;
    }

    /** Registers agent as the current one (null: none) and stores it. */
    public synchronized void set(Agent agent) {
        current = agent;
        // apply() writes asynchronously, so the field changes at once and the stored copy follows.
        // Putting null removes the key.
        preferences.edit().putString(KEY_CURRENT, agent == null ? null : JsonHelper.toJson(Agent.class, agent)).apply();
    }
}
