/*
 * Models a case-report event serialized to JSON with Moshi. The outer object nests a Data under
 * the key case-report, and the Json annotations fix the wire names. Data carries a required State
 * plus optional call, usecase, pincode and party fields. createGuestReport fills the fields for
 * one event type from a CallSession. withLocation and addAction change an existing report or party
 * in place and return it for chaining.
 */
package com.lanmezo.universal.internal.report;

import com.squareup.moshi.Json;

import app.core.universal.session.CallSession;

import android.location.Location;

import com.lanmezo.universal.agent.Usecase;

public class CaseReport {

    @Json(name = "case-report")
    public final Data data;

    public CaseReport(Data.State state) {
        this.data = new Data(state);
    }

    /**
     * Replaces any existing actions with a one-element array holding this name/value pair. The
     * generic type hands back the same object typed as passed, so an Attendee stays an Attendee.
     */
    public static <U extends Data.Party> U addAction(U party, String name, String value) {
        party.action = new Data.Party.KeyValue[]{
                new Data.Party.KeyValue(name, value)
        };
        return party;
    }

    public static CaseReport createGuestReport(
            CallSession callSession) {
        // The state serializes as guest-mobileapp. callSession.usecase must be non-null, since
        // getId is called on it unconditionally.
        CaseReport caseReport = new CaseReport(Data.State.GUEST_REFERENCE_FETCHED);
        Usecase usecase = callSession.usecase;
        caseReport.data.usecase = usecase.getId();
        // product, language and location are each optional on the use case, and an absent one
        // leaves the report field null.
        caseReport.data.product = usecase.product != null ? usecase.product.value : null;
        caseReport.data.language = usecase.language != null ? usecase.language.value : null;
        caseReport.data.location = usecase.location != null ? usecase.location.value : null;

        caseReport.data.reference = callSession.getReference();
        // Only the guest party is created, carrying just the url. Host and attendee stay null, so
        // a later withLocation call sets coordinates on the guest alone.
        caseReport.data.guest = new Data.Party();
        caseReport.data.guest.url = callSession.guest.url;

        return caseReport;
    }


    /**
     * Builds one GpsLocation and attaches the same array instance to every non-null party. If no
     * party is set, the location is dropped and the report comes back unchanged.
     */
    public CaseReport withLocation(Location location) {
        Data.Party.GpsLocation[] locations = new Data.Party.GpsLocation[]{
                new Data.Party.GpsLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy())
        };
        if (data.host != null) {
            data.host.locations = locations;
        }
        if (data.guest != null) {
            data.guest.locations = locations;
        }
        if (data.attendee != null) {
            data.attendee.locations = locations;
        }
        return this;
    }

    public static class Data {

        /**
         * Constant names are used only in code, while the Json names are the values written out,
         * so changing a Json name changes the report format.
         */
        public enum State {
            @Json(name = "pincode-created") PINCODE_CREATED,
            @Json(name = "pincode-resent") PINCODE_RESENT,
            @Json(name = "pincode-deleted") PINCODE_DELETED,
            @Json(name = "agent-mobileapp") AGENT_REFERENCE_FETCHED,
            @Json(name = "guest-mobileapp") GUEST_REFERENCE_FETCHED,
            @Json(name = "attendee-mobileapp") ATTENDEE_REFERENCE_FETCHED,
            @Json(name = "received-notification") GUEST_READY_NOTIFICATION,

            @Json(name = "host-connected") HOST_CONNECTED,
            @Json(name = "guest-connected") GUEST_CONNECTED,
            @Json(name = "attendee-connected") ATTENDEE_CONNECTED,
            @Json(name = "call-accepted") AGENT_CALL_ACCEPTED,
            @Json(name = "call-declined") AGENT_CALL_DECLINED,
            @Json(name = "call-started") CALL_STARTED,
            @Json(name = "attendee-joined") ATTENDEE_JOINED,
            @Json(name = "action-pushed") ACTION,
            @Json(name = "call-terminated") CALL_TERMINATED,
            @Json(name = "attendee-left") ATTENDEE_LEFT,
            @Json(name = "chat-message-sent") CHAT_MESSAGE_SENT,
            @Json(name = "consent-accepted") CONSENT_ACCEPTED,
            @Json(name = "consent-denied") CONSENT_DENIED,
            @Json(name = "gps-sent") USER_LOCATION,
        }

        /**
         * Values written to the reason field to say why a call ended.
         */
        public enum Reason {
            @Json(name = "localHangup") LOCAL,
            @Json(name = "remoteHangup") REMOTE,
            @Json(name = "guest-network-issue") DEAD_PARTY,
            @Json(name = "canceled") CANCELED,
        }

        public Data(State state) {
            this.state = state;
        }

        /**
         * Fixed at construction, while every other field is optional and stays null until set.
         */
        @Json(name = "state")
        public final State state;

        @Json(name = "call")
        public String call;
        @Json(name = "reference")
        public String reference;
        @Json(name = "invitation")
        public Integer invitation;
        @Json(name = "usecase")
        public Integer usecase;
        @Json(name = "product")
        public Integer product;
        @Json(name = "language")
        public Integer language;
        @Json(name = "location")
        public Integer location;
        @Json(name = "reason")
        public Reason reason;
        @Json(name = "consent")
        public Integer consent;
        @Json(name = "display_consent")
        public Boolean showConsent;
        @Json(name = "chat-message")
        public String message;
        @Json(name = "pincode")
        public Pincode pincode;
        @Json(name = "display_name_mode")
        public String displayNameMode;
        @Json(name = "display_name")
        public String displayName;

        @Json(name = "id")
        public String id;

        @Json(name = "host")
        public Party host;
        @Json(name = "guest")
        public Party guest;
        @Json(name = "attendee")
        public Party.Attendee attendee;

        /**
         * Per-party details shared by host, guest and attendee. Actions and gps are arrays, though
         * the helpers in this class set a single entry.
         */
        public static class Party {
            @Json(name = "sid")
            public String sid;
            @Json(name = "url")
            public String url;
            @Json(name = "gps")
            public GpsLocation[] locations;
            @Json(name = "consent")
            public Integer consent;
            @Json(name = "actions")
            public KeyValue[] action;

            public static class KeyValue {
                public KeyValue(String key, String value) {
                    this.key = key;
                    this.value = value;
                }
                @Json(name = "name")
                public String key;
                @Json(name = "value")
                public String value;
            }

            public static class GpsLocation {

                /**
                 * Accuracy is rounded to the nearest whole number with halves going up: 12.5f
                 * becomes 13 and 12.4f becomes 12.
                 */
                public GpsLocation(double latitude, double longitude, float accuracy) {
                    this.latitude = latitude;
                    this.longitude = longitude;
                    this.accuracy = Math.round(accuracy);
                }

                @Json(name = "latitude")
                public double latitude;
                @Json(name = "longitude")
                public double longitude;
                @Json(name = "accuracy")
                public int accuracy;
            }

            /**
             * Adds an invitation number to the common party fields; only Data.attendee uses this
             * type.
             */
            public static class Attendee extends Party {
                @Json(name = "invitation")
                public Integer invitation;

            }
        }

        public static class Pincode {

            /**
             * The pincode value is required here, while the notification describing how it was
             * delivered is optional.
             */
            public Pincode(String value) {
                this.value = value;
            }

            @Json(name = "value")
            public String value;
            @Json(name = "notification")
            public Notification notification;

            public static class Notification {

                public enum Media {
                    @Json(name = "sms") SMS,
                    @Json(name = "email") EMAIL,
                    @Json(name = "url") URL,
                    @Json(name = "code") CODE,
                }

                @Json(name = "media")
                public Media media;
                @Json(name = "contact")
                public String contact;
            }
        }
    }
}
