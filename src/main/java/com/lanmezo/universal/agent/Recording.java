package com.lanmezo.universal.agent;

import app.universal.Checks;
import app.universal.jsonapi.Relationship;
import app.universal.jsonapi.ResourceIdentifier;
import lib.json.JsonField;

/**
 * The type is always "recordings", because the constructor sets it.
 */
public class Recording {

    public Recording(final String id, final Attributes attributes, final RecordingRelationships relationships) {
        this.type = "recordings";
        this.id = id;
        this.attributes = attributes;
        this.relationships = relationships;
    }

    public static class RecordingRelationships {

        /**
         * Each id is paired with its JSON:API type, "usecases", "products" or "case-reports",
         * before it is wrapped as a relationship.
         */
        public RecordingRelationships(final String usecaseId, final String productId, final String caseReportId) {
            this.usecase = Checks.relationshipOf(ResourceIdentifier.of(usecaseId, "usecases"));
            this.product = Checks.relationshipOf(ResourceIdentifier.of(productId, "products"));
            this.caseReport = Checks.relationshipOf(ResourceIdentifier.of(caseReportId, "case-reports"));
        }

        @JsonField(name = "usecase")
        public final Relationship<ResourceIdentifier> usecase;

        @JsonField(name = "product")
        public final Relationship<ResourceIdentifier> product;

        @JsonField(name = "case-report")
        public final Relationship<ResourceIdentifier> caseReport;

    }

    public static class Attributes {

        /**
         * Lowercase names are the JSON values; the constant names never appear in the JSON.
         */
        public enum Status {
            @JsonField(name = "started") STARTED,
            @JsonField(name = "requested") REQUESTED,
            @JsonField(name = "completed") COMPLETED
        }

        public Attributes(final String reference, final String realtime, final Status status) {
            this.reference = reference;
            this.realtime = realtime;
            this.status = status;
        }

        @JsonField(name = "reference")
        public final String reference;

        @JsonField(name = "realtime")
        public final String realtime;

        @JsonField(name = "status")
        public final Status status;

    }

    @JsonField(name = "type")
    public final String type;

    @JsonField(name = "id")
    public final String id;

    /**
     * Private and without a getter, unlike the other fields; it is set only through the
     * constructor.
     */
    @JsonField(name = "relationships")
    private final RecordingRelationships relationships;

    @JsonField(name = "attributes")
    public final Attributes attributes;

}
