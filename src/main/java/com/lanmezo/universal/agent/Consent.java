package com.lanmezo.universal.agent;

import app.universal.jsonapi.Resource;
import lib.json.JsonField;

import java.util.Date;

/**
 * Consent text and button labels for an agent, read as a JSON:API resource.
 */
public class Consent implements Resource {

    public static class ConsentAttributes {

        @JsonField(name = "title")
        public String title;

        @JsonField(name = "description")
        public String description;

        @JsonField(name = "copyright")
        public String copyright;

        @JsonField(name = "created-at")
        public Date createdAt;

        @JsonField(name = "updated-at")
        public Date updatedAt;

        @JsonField(name = "accept-label")
        public String acceptLabel;

        @JsonField(name = "decline-label")
        public String declineLabel;

        @JsonField(name = "link-label")
        public String linkLabel;

        /**
         * Names the EULA version the consent refers to. eulaLink and linkLabel describe its link.
         */
        @JsonField(name = "eula-version")
        public String eulaVersion;

        @JsonField(name = "eula-link")
        public String eulaLink;

        @JsonField(name = "language")
        public String language;
    }

    @JsonField(name = "type")
    public String type;

    @Override
    public String getType() {
        // Always reports "agent-consents", whatever the deserialized type field holds.
        return "agent-consents";
    }

    @JsonField(name = "id")
    public String id;

    @Override
    public String getId() {
        return id;
    }

    @JsonField(name = "attributes")
    public ConsentAttributes attributes;

}
