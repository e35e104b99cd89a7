package com.lanmezo.universal.internal.report;

import a.f.a.q;

import app.universal.core.session.CallSession;

import android.location.Location;

import com.lanmezo.universal.agent.Usecase;

/**
 * A report wraps one Data whose state is fixed at construction. Every other field starts null and
 * is filled by the factory or by callers.
 */
public class CaseReport {

    @q(name = "case-report")
    public final Data data;

    public CaseReport(Data.State state) {
        this.data = new Data(state);
    }

    /**
     * Replaces any earlier actions with a one-entry array. The generic return keeps the caller's
     * type, so an Attendee stays an Attendee for chaining.
     */
    public static <U extends Data.Party> U addAction(U party, String name, String value) {
        party.action = new Data.Party.KeyValue[]{
                new Data.Party.KeyValue(name, value)
        };
        return party;
    }

    /**
     * Requires callSession.usecase and callSession.guest to be non-null, since both are
     * dereferenced. Product, language and location are null when the usecase lacks them, and host
     * and attendee stay null.
     */
    public static CaseReport createGuestReport(
            CallSession callSession) {
        CaseReport caseReport = new CaseReport(Data.State.GUEST_REFERENCE_FETCHED);
        Usecase usecase = callSession.usecase;
        caseReport.data.usecase = usecase.getId();
        caseReport.data.product = usecase.product != null ? usecase.product.value : null;
        caseReport.data.language = usecase.language != null ? usecase.language.value : null;
        caseReport.data.location = usecase.location != null ? usecase.location.value : null;

        caseReport.data.reference = callSession.getReference();
        caseReport.data.guest = new Data.Party();
        caseReport.data.guest.url = callSession.guest.url;

        return caseReport;
    }


    /**
     * Only parties already set receive the location, so call this after adding them. All present
     * parties share the same array instance, and location must be non-null.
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

        public enum State {
            @q(name = "pincode-created") PINCODE_CREATED,
            @q(name = "pincode-resent") PINCODE_RESENT,
            @q(name = "pincode-deleted") PINCODE_DELETED,
            @q(name = "agent-mobileapp") AGENT_REFERENCE_FETCHED,
            @q(name = "guest-mobileapp") GUEST_REFERENCE_FETCHED,
            @q(name = "attendee-mobileapp") ATTENDEE_REFERENCE_FETCHED,
            @q(name = "received-notification") GUEST_READY_NOTIFICATION,

            @q(name = "host-connected") HOST_CONNECTED,
            @q(name = "guest-connected") GUEST_CONNECTED,
            @q(name = "attendee-connected") ATTENDEE_CONNECTED,
            @q(name = "call-accepted") AGENT_CALL_ACCEPTED,
            @q(name = "call-declined") AGENT_CALL_DECLINED,
            @q(name = "call-started") CALL_STARTED,
            @q(name = "attendee-joined") ATTENDEE_JOINED,
            @q(name = "action-pushed") ACTION,
            @q(name = "call-terminated") CALL_TERMINATED,
            @q(name = "attendee-left") ATTENDEE_LEFT,
            @q(name = "chat-message-sent") CHAT_MESSAGE_SENT,
            @q(name = "consent-accepted") CONSENT_ACCEPTED,
            @q(name = "consent-denied") CONSENT_DENIED,
            @q(name = "gps-sent") USER_LOCATION,
        }

        public enum Reason {
            @q(name = "localHangup") LOCAL,
            @q(name = "remoteHangup") REMOTE,
            @q(name = "guest-network-issue") DEAD_PARTY,
            @q(name = "canceled") CANCELED,
        }

        public Data(State state) {
            this.state = state;
        }

        /**
         * Final and set only by the constructor, so a report cannot change state after creation.
         */
        @q(name = "state")
        public final State state;

        @q(name = "call")
        public String call;
        @q(name = "reference")
        public String reference;
        /**
         * Boxed types let these fields stay null when a report does not carry them.
         */
        @q(name = "invitation")
        public Integer invitation;
        @q(name = "usecase")
        public Integer usecase;
        @q(name = "product")
        public Integer product;
        @q(name = "language")
        public Integer language;
        @q(name = "location")
        public Integer location;
        @q(name = "reason")
        public Reason reason;
        @q(name = "consent")
        public Integer consent;
        @q(name = "display_consent")
        public Boolean showConsent;
        @q(name = "chat-message")
        public String message;
        @q(name = "pincode")
        public Pincode pincode;
        @q(name = "display_name_mode")
        public String displayNameMode;
        @q(name = "display_name")
        public String displayName;

        @q(name = "id")
        public String id;

        @q(name = "host")
        public Party host;
        @q(name = "guest")
        public Party guest;
        /**
         * Typed as Attendee so it can also carry an invitation value.
         */
        @q(name = "attendee")
        public Party.Attendee attendee;

        /**
         * addAction and withLocation replace these arrays whole rather than appending to them.
         */
        public static class Party {
            @q(name = "sid")
            public String sid;
            @q(name = "url")
            public String url;
            @q(name = "gps")
            public GpsLocation[] locations;
            @q(name = "consent")
            public Integer consent;
            @q(name = "actions")
            public KeyValue[] action;

            public static class KeyValue {
                public KeyValue(String key, String value) {
                    this.key = key;
                    this.value = value;
                }
                @q(name = "name")
                public String key;
                @q(name = "value")
                public String value;
            }

            public static class GpsLocation {

                public GpsLocation(double latitude, double longitude, float accuracy) {
                    this.latitude = latitude;
                    this.longitude = longitude;
                    // Math.round rounds half up to an int: accuracy 12.5 becomes 13, and 12.4
                    // becomes 12.
                    this.accuracy = Math.round(accuracy);
                }

                @q(name = "latitude")
                public double latitude;
                @q(name = "longitude")
                public double longitude;
                @q(name = "accuracy")
                public int accuracy;
            }

            public static class Attendee extends Party {
                @q(name = "invitation")
                public Integer invitation;

            }
        }

        public static class Pincode {

            /**
             * The notification stays null unless it is set separately.
             */
            public Pincode(String value) {
                this.value = value;
            }

            @q(name = "value")
            public String value;
            @q(name = "notification")
            public Notification notification;

            public static class Notification {

                public enum Media {
                    @q(name = "sms") SMS,
                    @q(name = "email") EMAIL,
                    @q(name = "url") URL,
                    @q(name = "code") CODE,
                }

                @q(name = "media")
                public Media media;
                @q(name = "contact")
                public String contact;
            }
        }
    }
}
