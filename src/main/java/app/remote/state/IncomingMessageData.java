/*
 * Turns a JSON chat payload with the keys msg, from and role into an unread Message.Incoming,
 * stamped with the local time of receipt.
 */
package app.remote.state;

import com.squareup.moshi.Json;
import app.universal.JsonHelper;

import com.lanmezo.universal.internal.messaging.Message;

public final class IncomingMessageData {

    @Json(name = "msg")
    private final String content;

    @Json(name = "from")
    private final String uid;

    @Json(name = "role")
    private final String role;

    public IncomingMessageData(String content, String uid, String role) {
        this.content = content;
        this.uid = uid;
        this.role = role;
    }

    public static Message.Incoming parse(String data) {
        if (data == null)
            return null;
        IncomingMessageData msg = JsonHelper.fromJson(IncomingMessageData.class, data);
        // If JsonHelper yields no object, parse returns null, as it does for null input.
        if (msg == null)
            return null;
        // The timestamp is when parse runs, not a value from the payload, and the last argument is
        // always null.
        Message.Incoming incoming = new Message.Incoming(System.currentTimeMillis(), msg.uid, msg.content, msg.role, null);
        incoming.read = false;
        return incoming;
    }
}
