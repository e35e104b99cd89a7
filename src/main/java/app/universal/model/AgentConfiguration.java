/*
 * Moshi model of one JSON:API resource. type and id sit at the top level, the configuration values
 * are nested under attributes, and the Resource getters expose type and id.
 */
package app.universal.model;

import app.universal.jsonapi.Resource;

import com.squareup.moshi.Json;

/**
 * The agent's app configuration (JSON:API "agent-configurations"): annotations, realtime app and access point.
 */
public class AgentConfiguration implements Resource {

    public static class Attributes {
        @Json(name = "annotations-url")
        public String annotationsUrl;
        @Json(name = "app-id")
        public String appId;
        @Json(name = "rtcc-env")
        public String rtccEnv;
        @Json(name = "hap-path")
        public String hapPath;
        @Json(name = "chat-transcript")
        public boolean chatTranscript;
        /**
         * chatTranscript and deadpartyTimeout are primitives, so when their keys are absent they
         * stay false and 0 rather than null.
         */
        @Json(name = "deadparty-timeout")
        public int deadpartyTimeout;
    }

    @Json(name = "type")
    public String type;

    @Json(name = "id")
    public String id;

    @Json(name = "attributes")
    public Attributes attributes;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }
}
