package com.lanmezo.universal.agent;

import app.universal.jsonapi.Relationship;
import app.universal.jsonapi.Resource;
import app.universal.jsonapi.ResourceIdentifier;
import lib.json.JsonField;

public class Pincode implements Resource {

    /**
     * Must stay in step with Code.Media, whose constructor switches on each of these values.
     */
    public enum Media {
        @JsonField(name = "sms") SMS,
        @JsonField(name = "email") EMAIL,
        @JsonField(name = "url") URL
    }

    public static class PincodeAttributes {

        @JsonField(name = "mpi")
        public String mpi;

        @JsonField(name = "reference")
        public String reference;

        @JsonField(name = "recipient")
        public String recipient;

        @JsonField(name = "country-code")
        public String countryCode;

        /**
         * JSON "guest-url" is stored as url, and Code copies it.
         */
        @JsonField(name = "guest-url")
        public String url;

        @JsonField(name = "media")
        public Media media;

        @JsonField(name = "action")
        public String action;
    }

    public static class PincodeRelationships {

        @JsonField(name = "usecase")
        public Relationship<ResourceIdentifier> usecase;

        /**
         * Code reads the id from here as caseReportId, and it stays null when this is absent.
         */
        @JsonField(name = "case-report")
        public Relationship<ResourceIdentifier> caseReport;

    }

    @JsonField(name = "type")
    public String type;

    @Override
    public String getType() {
        // Always reports "pincodes", whatever the deserialized type field holds.
        return "pincodes";
    }

    @JsonField(name = "id")
    public String id;

    @Override
    public String getId() {
        return id;
    }

    @JsonField(name = "relationships")
    public PincodeRelationships relationships;

    @JsonField(name = "attributes")
    public PincodeAttributes attributes;

}
