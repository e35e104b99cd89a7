/*
 * A JSON:API "pincodes" resource: the attributes hold the recipient, reference, delivery media and
 * guest URL, and the relationships point to a use case and a case report. Code builds its flat
 * form from these fields.
 */
package com.lanmezo.universal.agent;

import app.universal.jsonapi.Relationship;
import app.universal.jsonapi.Resource;
import app.universal.jsonapi.ResourceIdentifier;
import com.squareup.moshi.Json;

public class Pincode implements Resource {

    /**
     * A separate enum from Code.Media; Code maps each constant by name, so a constant added here
     * needs a matching case there.
     */
    public enum Media {
        @Json(name = "sms") SMS,
        @Json(name = "email") EMAIL,
        @Json(name = "url") URL
    }

    public static class PincodeAttributes {

        @Json(name = "mpi")
        public String mpi;

        @Json(name = "reference")
        public String reference;

        @Json(name = "recipient")
        public String recipient;

        @Json(name = "country-code")
        public String countryCode;

        /**
         * The JSON key "guest-url" is read into the field url, which Code copies as is.
         */
        @Json(name = "guest-url")
        public String url;

        @Json(name = "media")
        public Media media;

        @Json(name = "action")
        public String action;
    }

    public static class PincodeRelationships {

        @Json(name = "usecase")
        public Relationship<ResourceIdentifier> usecase;

        @Json(name = "case-report")
        public Relationship<ResourceIdentifier> caseReport;

    }

    @Json(name = "type")
    public String type;

    @Override
    public String getType() {
        // A fixed value; the parsed type field does not change what this returns.
        return "pincodes";
    }

    @Json(name = "id")
    public String id;

    @Override
    public String getId() {
        return id;
    }

    @Json(name = "relationships")
    public PincodeRelationships relationships;

    @Json(name = "attributes")
    public PincodeAttributes attributes;

}
