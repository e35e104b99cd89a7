/*
 * Parses a proposition message into the object the dialog shows, dropping messages that lack an id
 * or a state. The dialog later records the user's answer in the transient flags, which the JSON
 * neither fills nor writes.
 */
package com.lanmezo.universal.internal.proposition;

import app.universal.JsonHelper;

import com.lanmezo.universal.agent.Usecase;
import com.squareup.moshi.Json;

/**
 * A commercial proposition pushed by the remote party during a call, as the JSON of the
 * PROPOSITION data-channel message: {"id", "state", "title", "text", "template": {"signature"}}.
 * isAccepted and isDenied are the answer given in the dialog; they are not part of the JSON.
 */
public class Proposition {

    public enum State {
        @Json(name = "created") CREATED,
        @Json(name = "accepted") ACCEPTED,
        @Json(name = "canceled") CANCELED,
        @Json(name = "deleted") DELETED
    }

    public static class Template {
        /** Whether an accepted proposition must then be signed. */
        @Json(name = "signature")
        public boolean signatureRequired;
    }

    @Json(name = "id")
    public String id;
    @Json(name = "state")
    public State state;
    @Json(name = "title")
    public String title;
    @Json(name = "text")
    public String text;
    /**
     * Starts non-null, so template.signatureRequired reads false unless the JSON sets it.
     */
    @Json(name = "template")
    public Template template = new Template();

    /**
     * Transient, so Moshi neither reads nor writes these flags.
     */
    public transient boolean isAccepted;
    public transient boolean isDenied;

    /**
     * The proposition of a message, or null when it is not one. The message carries all it
     * needs; usecase is the call's.
     */
    public static Proposition fromJson(String json, Usecase usecase) {
        Proposition proposition = JsonHelper.fromJson(Proposition.class, json);
        // Both an id and a state are required, because the subscriber compares ids and branches on
        // the state.
        return proposition == null || proposition.id == null || proposition.state == null ? null : proposition;
    }

    public String id() {
        return id;
    }

    public boolean is(State state) {
        // Compares enum constants by identity, so a null state matches only null.
        return this.state == state;
    }
}
