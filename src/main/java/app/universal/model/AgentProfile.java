/*
 * Moshi model of the profile resource, with id at the top level and the profile fields under
 * attributes. Unlike AgentConfiguration, it has no type field and does not implement Resource.
 */
package app.universal.model;

import com.squareup.moshi.Json;

import java.util.Date;

/**
 * The agent's profile (JSON:API "agent-profiles").
 */
public class AgentProfile {

    public static class Attributes {
        @Json(name = "login")
        public String login;
        @Json(name = "display-name")
        public String displayName;
        @Json(name = "language")
        public String language;
        @Json(name = "email")
        public String email;
        @Json(name = "phone-number")
        public String phoneNumber;
        @Json(name = "fcm-token")
        public String fcmToken;
        /**
         * Moshi has no built-in adapter for Date, so parsing these fields depends on one being
         * added to the Moshi instance in use.
         */
        @Json(name = "registered-at")
        public Date registeredAt;
        @Json(name = "connected-at")
        public Date connectedAt;
        /**
         * These flags are boxed Booleans, so an absent key stays null, which is distinct from
         * false.
         */
        @Json(name = "require-consent")
        public Boolean requireConsent;
        @Json(name = "recording")
        public Boolean recording;
        @Json(name = "live-ocr-teacher")
        public Boolean ocrTeacher;
    }

    @Json(name = "id")
    public String id;

    @Json(name = "attributes")
    public Attributes attributes;
}
