/*
 * Holds an agent's account, profile and configuration data, with Moshi names for its JSON form.
 * create starts an agent from a session id and an environment. applyProfile then copies the
 * profile fields, and applyDocument copies the configuration from the first AgentConfiguration in
 * a resource list. Both return the same instance, so the calls can be chained. The getters read
 * the fields these steps fill; the environment falls back to PROD when none is set.
 */
package com.lanmezo.universal.agent;

import app.universal.model.AgentConfiguration;
import app.universal.model.AgentProfile;
import app.universal.model.Session;
import app.universal.jsonapi.Resource;
import app.universal.rtcc.hap.HapPaths;
import com.squareup.moshi.Json;

import com.lanmezo.universal.api.Environment;

import java.util.Date;

public class Agent {

    /**
     * Only env and token are set here; all other fields keep their Java defaults (null, false, 0)
     * until the apply methods run.
     */
    public static Agent create(final Session session, final Environment env) {
        final Agent agent = new Agent();
        agent.env = env;
        agent.token = session.id;
        return agent;
    }

    @Json(name = "annotations-url")
    private String annotationsUrl;
    public String getAnnotationsUrl() {
        return annotationsUrl;
    }

    @Json(name = "appId")
    private String appId;
    public String getAppId() {
        return appId;
    }

    @Json(name = "chatTranscript")
    private boolean chatTranscript;
    public boolean isChatTranscript() { return chatTranscript; }

    @Json(name = "deadPartyTimeout")
    private int deadPartyTimeout;
    public int getDeadPartyTimeout() { return deadPartyTimeout; }

    @Json(name = "email")
    private String email;
    public String getEmail() {
        return email;
    }

    @Json(name = "env")
    private Environment env;
    public Environment getEnv() {
        // A null environment, whether never set or not parsed, falls back to PROD, so getServerUrl
        // has a base URL to use.
        return env == null ? Environment.PROD : env;
    }

    /** The base URL of the agent's environment API (the API base-URL setting replaces it when the client is made). */
    public String getServerUrl() {
        return getEnv().baseUrl();
    }

    @Json(name = "fcmToken")
    private String fcmToken;
    public String getFcmToken() {
        return fcmToken;
    }
    public void setFcmToken(final String value) {
        this.fcmToken = value;
    }

    @Json(name = "hap")
    private String hap;
    public String getHap() {
        return hap;
    }

    @Json(name = "language")
    private String language;
    public String getLanguage() {
        return language;
    }

    @Json(name = "connection")
    private Date lastConnectionDate;
    public Date getLastConnectionDate() {
        return lastConnectionDate;
    }

    @Json(name = "login")
    private String login;
    public String getLogin() {
        return login;
    }

    @Json(name = "name")
    private String name;
    public String getName() {
        return name;
    }

    @Json(name = "phone")
    private String phone;
    public String getPhone() { return phone; }

    @Json(name = "recording")
    private boolean recording;
    public boolean isRecording() {
        return recording;
    }

    @Json(name = "registration")
    private Date registrationDate;
    public Date getRegistrationDate() {
        return registrationDate;
    }

    @Json(name = "requireConsent")
    private boolean requireConsent;
    public boolean isRequireConsent() { return requireConsent; }

    @Json(name = "token")
    private String token;
    public String getToken() {
        return token;
    }

    @Json(name = "live-ocr-teacher")
    private boolean ocrTeacher;

    /**
     * Overwrites every profile-derived field, including any fcmToken set earlier through
     * setFcmToken, with the profile's values, which may be null. The profile and its attributes
     * must be non-null because both are dereferenced.
     */
    public Agent applyProfile(final AgentProfile profile) {
        final AgentProfile.Attributes attrs = profile.attributes;
        this.login = attrs.login;
        this.name = attrs.displayName;
        this.language = attrs.language;
        this.email = attrs.email;
        this.phone = attrs.phoneNumber;
        this.fcmToken = attrs.fcmToken;
        this.registrationDate = attrs.registeredAt;
        this.lastConnectionDate = attrs.connectedAt;
        // The flags are nullable Booleans in the profile; only an explicit TRUE yields true, and
        // null or FALSE yields false.
        this.requireConsent = Boolean.TRUE.equals(attrs.requireConsent);
        this.recording = Boolean.TRUE.equals(attrs.recording);
        this.ocrTeacher = Boolean.TRUE.equals(attrs.ocrTeacher);
        return this;
    }

    /**
     * Copies only the first AgentConfiguration found; later ones are ignored. A null array, or one
     * without such a resource, leaves the configuration fields unchanged.
     */
    public Agent applyDocument(final Resource[] docs) {
        if(docs != null){
            for(Resource doc : docs){
                if(doc instanceof AgentConfiguration){
                    final AgentConfiguration spec = (AgentConfiguration)doc;
                    this.annotationsUrl = spec.attributes.annotationsUrl;
                    this.appId = spec.attributes.appId;
                    // The hap value is derived from the Rtcc environment and the HAP path together
                    // through HapPaths, not copied directly.
                    this.hap = HapPaths.resolve(spec.attributes.rtccEnv, spec.attributes.hapPath);
                    this.chatTranscript = spec.attributes.chatTranscript;
                    this.deadPartyTimeout = spec.attributes.deadpartyTimeout;
                    break;
                }
            }
        }
        return this;
    }
}
