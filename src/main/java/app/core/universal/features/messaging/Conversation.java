/*
 * Maps each call to one shared message list, which is created on first lookup.
 */
package app.core.universal.features.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.lanmezo.universal.internal.messaging.Message;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * The chat messages of one call, kept as long as the call is.
 */
public class Conversation {

    /**
     * Weak keys: once nothing else references a Call, its entry and messages can be collected,
     * which is how a conversation lasts exactly as long as its call.
     */
    private static final Map<Call, Conversation> conversations = new WeakHashMap<>();

    public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    /**
     * Synchronized on the class, so two threads asking for the same call get one instance; e.g.
     * two concurrent first lookups create only one Conversation.
     */
    public static synchronized Conversation of(Rtcc rtcc, Call call) {
        Conversation conversation = conversations.get(call);
        if (conversation == null) conversations.put(call, conversation = new Conversation());
        return conversation;
    }
}
