/*
 * Firebase messaging entry point: it turns push messages into bus events and passes refreshed
 * tokens to the current agent.
 */
package com.lanmezo.universal.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.fcm.messages.Ping;

import java.util.Map;

import app.universal.Universal;
import app.universal.agents.Agents;
import net.midanex.sdk.Bus;
import net.midanex.sdk.Rtcc;

/**
 * Receives the push messages: each is posted on the bus as it came, and as the {@link Ping} or {@link GuestReady} its
 * "type" names. A new push token goes to the registered agent.
 */
public class UniversalMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Initializes Universal first, because a push can start this service in a process where
        // nothing else has run yet.
        Universal.init(this);
        Bus bus = Rtcc.instance().bus();
        // The raw RemoteMessage is posted before parsing, so subscribers see every message,
        // including unknown types.
        bus.post(message);
        Map<String, String> data = message.getData();
        String type = data.get("type");
        if ("ping".equals(type)) {
            bus.post(Ping.from(data));
        } else if ("guest-ready".equals(type)) {
            bus.post(GuestReady.from(data));
        } else {
            // An unknown or missing type is only logged, after the raw message has already been
            // posted.
            Universal.LOG.warn("Unknown push message type [%s]", type);
        }
    }

    @Override
    public void onNewToken(String token) {
        Universal.init(this);
        Agents agents = Universal.instance.agents;
        // With no current agent, the new token is dropped.
        Agent agent = agents.current();
        if (agent != null) {
            agent.setFcmToken(token);
            // After the token changes, the agent is passed back to Agents.set.
            agents.set(agent);
        }
    }
}
