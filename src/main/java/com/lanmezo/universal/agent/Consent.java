/*
 * A JSON:API resource describing an agent consent: its display texts, button labels, EULA version
 * and link, and language. The parsed type field is kept, but getType always reports
 * "agent-consents".
 */
package com.lanmezo.universal.agent;

import app.universal.jsonapi.Resource;
import com.squareup.moshi.Json;

import java.util.Date;

public class Consent implements Resource {

    /**
     * The consent attributes, mapped from hyphenated JSON keys such as "accept-label" and
     * "eula-version".
     */
    public static class ConsentAttributes {

        @Json(name = "title")
        public String title;

        @Json(name = "description")
        public String description;

        @Json(name = "copyright")
        public String copyright;

        @Json(name = "created-at")
        public Date createdAt;

        @Json(name = "updated-at")
        public Date updatedAt;

        @Json(name = "accept-label")
        public String acceptLabel;

        @Json(name = "decline-label")
        public String declineLabel;

        @Json(name = "link-label")
        public String linkLabel;

        @Json(name = "eula-version")
        public String eulaVersion;

        @Json(name = "eula-link")
        public String eulaLink;

        @Json(name = "language")
        public String language;
    }

    @Json(name = "type")
    public String type;

    @Override
    public String getType() {
        // Returns a constant, not the parsed type field, so callers see this type even when the
        // document's type differs.
        return "agent-consents";
    }

    @Json(name = "id")
    public String id;

    @Override
    public String getId() {
        return id;
    }

    @Json(name = "attributes")
    public ConsentAttributes attributes;

}
