/*
 * A chat message value: a timestamp and text. Incoming adds the sender's uid, role and name, plus
 * a mutable read flag.
 */
package com.lanmezo.universal.internal.messaging;

/**
 * A chat message of a call (see Conversation).
 */
public class Message {

    public final long time;
    public final String text;

    public Message(long time, String text) {
        this.time = time;
        this.text = text;
    }

    /** A message the remote party sent. */
    public static class Incoming extends Message {

        public final String uid;
        public final String role;
        /** The sender's display name, null when the message does not carry it. */
        public final String name;
        /**
         * The only mutable field; it starts false and changes only when set from outside.
         */
        public boolean read;

        public Incoming(long time, String uid, String text, String role, String name) {
            super(time, text);
            this.uid = uid;
            this.role = role;
            this.name = name;
        }
    }
}
