/*
 * Moshi-mapped role, credentials and call target that the backend returns inside a CallSession,
 * with every field keyed by its JSON name.
 */
package app.core.universal.session;

import com.squareup.moshi.Json;

/**
 * What this device is in a call session and how it reaches the call.
 */
public class SessionInfo {

    /**
     * Maps the backend's host, guest or attendee string onto CallSession.Role.
     */
    @Json(name = "role")
    public CallSession.Role role;
    /** The guest's token (X-Authorization of the guest endpoints). */
    @Json(name = "token")
    public String token;
    /** The realtime app id to connect with. */
    @Json(name = "app-id")
    public String appId;
    /** Where the call goes: the agent's uid for a guest, the meeting point's id for a host or an attendee. */
    @Json(name = "uid")
    public String uid;
    /** The annotation settings of a session without an agent. */
    @Json(name = "settings-url")
    public String settingsUrl;
    /** Opened when the agent declines the call. */
    @Json(name = "redirect-url")
    public String redirectUrl;
    /** An attendee's invitation number. */
    @Json(name = "invitation")
    public Integer invitation;
}
