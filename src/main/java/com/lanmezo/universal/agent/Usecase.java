/*
 * Moshi model of a call session's usecase; the nested types mirror the JSON's hyphenated keys.
 * Callers read it through three helpers. getId parses the string id, getMediaSettings picks the
 * media block for the session's role and falls back to an empty one, and buttons looks up a bar's
 * buttons. attributes defaults to an empty Attributes. The other objects stay null when the JSON
 * omits them, so direct readers must check.
 */
package com.lanmezo.universal.agent;

import app.core.universal.session.SessionInfo;
import app.universal.media.MediaSettings;

import com.lanmezo.universal.internal.view.CallButton;
import com.squareup.moshi.Json;

import java.util.Map;

/**
 * The usecase of a call session, as the backend describes it: recording, surveys, active speaker, the media of each
 * role, the buttons of each call bar, and the product, language and location it is about.
 */
public class Usecase {

    public enum VideoProfile {SD, MD, HD}

    public enum VideoCapture {FRONT, REAR}

    public enum ActiveSpeaker {HOST, GUEST}

    /**
     * autoStart is a primitive, so an omitted "auto-start" reads as false.
     */
    public static class Recording {
        public enum Media {AUDIO, VIDEO}

        @Json(name = "media")
        public Media media;
        @Json(name = "auto-start")
        public boolean autoStart;
    }

    /** An end-of-call survey: a web page. */
    public static class Survey {
        @Json(name = "url")
        public String url;
    }

    /**
     * Per-role extras; only the survey is carried so far, and it is null when absent.
     */
    public static class RoleAttributes {
        @Json(name = "survey")
        public Survey survey;
    }

    public static class Attributes {
        @Json(name = "recording")
        public Recording recording;
        @Json(name = "guest")
        public RoleAttributes guest;
        @Json(name = "agent")
        public RoleAttributes agent;
        @Json(name = "active-speaker")
        public ActiveSpeaker activeSpeaker;
    }

    /** How one role takes part in the call; a missing value keeps the media off. */
    public static class Media {
        @Json(name = "video-profile")
        public VideoProfile videoProfile;
        @Json(name = "video-capture")
        public VideoCapture videoCapture;
        /**
         * Boxed Booleans, so an absent value stays null and can be told apart from an explicit
         * false.
         */
        @Json(name = "camera")
        public Boolean camera;
        @Json(name = "muted")
        public Boolean muted;
    }

    /** A product, language or location, by its id. */
    public static class Option {
        /**
         * The id is boxed, so an option without "value" has a null value instead of 0.
         */
        @Json(name = "value")
        public Integer value;
    }

    public static class Bar {
        /**
         * Used only as the key type of bars; Moshi turns the JSON object's key strings into these
         * constants.
         */
        public enum Role {REMOTE, LOCAL, MOBILE, ATTENDEE}
    }

    @Json(name = "id")
    public String id;
    @Json(name = "attributes")
    public Attributes attributes = new Attributes();
    /**
     * Primitive, so it is false when the JSON omits it.
     */
    @Json(name = "sync-capabilities")
    public boolean syncCapabilities;
    @Json(name = "media-settings")
    public MediaSettings mediaSettings;
    @Json(name = "product")
    public Option product;
    @Json(name = "language")
    public Option language;
    @Json(name = "location")
    public Option location;
    /**
     * The buttons of each call bar, keyed by role; null when the JSON has no "bars".
     */
    @Json(name = "bars")
    public Map<Bar.Role, CallButton[]> bars;

    /** The id as a number, null when it is none. */
    public Integer getId() {
        try {
            // For example, "42" gives 42, while "abc" gives null instead of throwing.
            return id == null ? null : Integer.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The media of the role info names (never null). */
    public Media getMediaSettings(SessionInfo info) {
        Media media = null;
        // If any link is missing (no mediaSettings, no info or no role), media stays null and the
        // fallback below applies.
        if (mediaSettings != null && info != null && info.role != null) {
            switch (info.role) {
                case HOST:
                    media = mediaSettings.host;
                    break;
                case ATTENDEE:
                    media = mediaSettings.attendee;
                    break;
                // Every role other than HOST and ATTENDEE reads the guest block.
                default:
                    media = mediaSettings.guest;
            }
        }
        // Each fallback is a new Media with all fields null, which the Media comment reads as
        // media off.
        return media != null ? media : new Media();
    }

    /** The buttons of a call bar, null for none. */
    public CallButton[] buttons(Bar.Role role) {
        // A role absent from the map gives null, the same as having no map at all.
        return bars == null ? null : bars.get(role);
    }
}
