package com.lanmezo.universal.agent;

import app.universal.model.AgentConfiguration;
import app.universal.model.AgentProfile;
import app.universal.model.Session;
import app.universal.jsonapi.Resource;
import app.universal.rtcc.hap.HapPaths;
import lib.json.JsonField;

import com.lanmezo.universal.api.Environment;

import java.util.Date;

/**
 * Starts from create() with only env and token set; applyProfile and applyDocument then fill the
 * remaining fields.
 */
public class Agent {

    public static Agent create(final Session session, final Environment env) {
        final Agent agent = new Agent();
        agent.env = env;
        // The agent token is the session id.
        agent.token = session.id;
        return agent;
    }

    @JsonField(name = "annotations-url")
    private String annotationsUrl;
    public String getAnnotationsUrl() {
        return annotationsUrl;
    }

    @JsonField(name = "appId")
    private String appId;
    public String getAppId() {
        return appId;
    }

    @JsonField(name = "chatTranscript")
    private boolean chatTranscript;
    public boolean isChatTranscript() { return chatTranscript; }

    @JsonField(name = "deadPartyTimeout")
    private int deadPartyTimeout;
    public int getDeadPartyTimeout() { return deadPartyTimeout; }

    @JsonField(name = "email")
    private String email;
    public String getEmail() {
        return email;
    }

    @JsonField(name = "env")
    private Environment env;
    public Environment getEnv() {
        // A missing env falls back to PROD, so callers never get null.
        return env == null ? Environment.PROD : env;
    }

    @JsonField(name = "fcmToken")
    private String fcmToken;
    public String getFcmToken() {
        return fcmToken;
    }
    public void setFcmToken(final String value) {
        this.fcmToken = value;
    }

    @JsonField(name = "hap")
    private String hap;
    public String getHap() {
        return hap;
    }

    @JsonField(name = "language")
    private String language;
    public String getLanguage() {
        return language;
    }

    @JsonField(name = "connection")
    private Date lastConnectionDate;
    public Date getLastConnectionDate() {
        return lastConnectionDate;
    }

    @JsonField(name = "login")
    private String login;
    public String getLogin() {
        return login;
    }

    @JsonField(name = "name")
    private String name;
    public String getName() {
        return name;
    }

    @JsonField(name = "phone")
    private String phone;
    public String getPhone() { return phone; }

    @JsonField(name = "recording")
    private boolean recording;
    public boolean isRecording() {
        return recording;
    }

    @JsonField(name = "registration")
    private Date registrationDate;
    public Date getRegistrationDate() {
        return registrationDate;
    }

    @JsonField(name = "requireConsent")
    private boolean requireConsent;
    public boolean isRequireConsent() { return requireConsent; }

    @JsonField(name = "token")
    private String token;
    public String getToken() {
        return token;
    }

    @JsonField(name = "live-ocr-teacher")
    private boolean ocrTeacher;

    /**
     * Overwrites every profile-backed field, copying nulls as they are. Returns this for chaining.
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
        // Boolean.TRUE.equals turns an absent flag into false rather than throwing on unboxing.
        this.requireConsent = Boolean.TRUE.equals(attrs.requireConsent);
        this.recording = Boolean.TRUE.equals(attrs.recording);
        this.ocrTeacher = Boolean.TRUE.equals(attrs.ocrTeacher);
        return this;
    }

    /**
     * Only the first AgentConfiguration in the array is applied, and later ones are ignored. A
     * null array, or one with no configuration, leaves the fields unchanged.
     */
    public Agent applyDocument(final Resource[] docs) {
        if(docs != null){
            for(Resource doc : docs){
                if(doc instanceof AgentConfiguration){
                    final AgentConfiguration spec = (AgentConfiguration)doc;
                    this.annotationsUrl = spec.attributes.annotationsUrl;
                    this.appId = spec.attributes.appId;
                    // The hap value depends on both rtccEnv and hapPath.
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
