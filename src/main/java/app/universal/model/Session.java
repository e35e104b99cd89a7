/*
 * Minimal session resource. type defaults to "sessions", so an instance built in code already
 * carries it.
 */
package app.universal.model;

import com.squareup.moshi.Json;

/**
 * The agent's authentication session (JSON:API "sessions"); its id is the agent's token.
 */
public class Session {

    @Json(name = "type")
    public String type = "sessions";

    @Json(name = "id")
    public String id;
}
