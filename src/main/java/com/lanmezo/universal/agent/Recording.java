/*
 * An outgoing JSON:API "recordings" resource that callers build from an id, attributes and
 * relationships. The type is fixed in the constructor. RecordingRelationships turns plain ids for
 * a use case, a product and a case report into typed relationships through ResourceIdentifier.of
 * and Checks.relationshipOf. Attributes carry a reference, a realtime value and a lifecycle
 * status.
 */
package com.lanmezo.universal.agent;

import app.universal.Checks;
import app.universal.jsonapi.Relationship;
import app.universal.jsonapi.ResourceIdentifier;
import com.squareup.moshi.Json;

public class Recording {

    public Recording(final String id, final Attributes attributes, final RecordingRelationships relationships) {
        // The type is set here, not passed in, so every instance serializes as "recordings".
        this.type = "recordings";
        this.id = id;
        this.attributes = attributes;
        this.relationships = relationships;
    }

    public static class RecordingRelationships {

        /**
         * Each id is paired with its JSON:API type ("usecases", "products", "case-reports") before
         * Checks.relationshipOf wraps it, so the argument order must match these types.
         */
        public RecordingRelationships(final String usecaseId, final String productId, final String caseReportId) {
            this.usecase = Checks.relationshipOf(ResourceIdentifier.of(usecaseId, "usecases"));
            this.product = Checks.relationshipOf(ResourceIdentifier.of(productId, "products"));
            this.caseReport = Checks.relationshipOf(ResourceIdentifier.of(caseReportId, "case-reports"));
        }

        @Json(name = "usecase")
        public final Relationship<ResourceIdentifier> usecase;

        @Json(name = "product")
        public final Relationship<ResourceIdentifier> product;

        @Json(name = "case-report")
        public final Relationship<ResourceIdentifier> caseReport;

    }

    public static class Attributes {

        /**
         * Serialized in lowercase, e.g. COMPLETED is written as "completed".
         */
        public enum Status {
            @Json(name = "started") STARTED,
            @Json(name = "requested") REQUESTED,
            @Json(name = "completed") COMPLETED
        }

        public Attributes(final String reference, final String realtime, final Status status) {
            this.reference = reference;
            this.realtime = realtime;
            this.status = status;
        }

        @Json(name = "reference")
        public final String reference;

        @Json(name = "realtime")
        public final String realtime;

        @Json(name = "status")
        public final Status status;

    }

    @Json(name = "type")
    public final String type;

    @Json(name = "id")
    public final String id;

    /**
     * Private and without a getter, but Moshi's field-based adapter still writes it under
     * "relationships".
     */
    @Json(name = "relationships")
    private final RecordingRelationships relationships;

    @Json(name = "attributes")
    public final Attributes attributes;

}
