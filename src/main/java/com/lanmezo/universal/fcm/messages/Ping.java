/*
 * Holds a ping push message's title and body, taken from the message data; a missing key leaves
 * its field null.
 */
package com.lanmezo.universal.fcm.messages;

import java.util.Map;

/**
 * A push message ("type": "ping") that Universal shows as a notification: its "title" and "body".
 */
public class Ping {

    public final String title;
    public final String body;

    public Ping(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public static Ping from(Map<String, String> data) {
        return new Ping(data.get("title"), data.get("body"));
    }
}
