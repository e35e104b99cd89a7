/*
 * Holds the single SDK instance and its connection state. connect() records the user, moves to
 * CONNECTING and calls the native core, which later reports back through the @Keep on... methods.
 * Those methods turn ordinal codes into Status or Error values, update the user and the meeting
 * points, and post everything on the bus. Status changes go only through setStatus(), which
 * ignores repeats.
 */
package net.midanex.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.call.CallEvents;
import app.call.DataChannel;
import app.call.Identity;
import app.call.util.Logger;
import app.universal.Checks;
import net.midanex.sdk.event.datachannel.DataChannelInBandEvent;
import net.midanex.sdk.event.datachannel.DataChannelOutOfBandEvent;
import net.midanex.sdk.event.presence.RegistrationEvent;

/**
 * The SDK's entry point: one connection of one user to the realtime core, its bus, its calls and its data channel.
 * <p>
 * Each {@link Status} change and {@link Error} is posted on the bus as the value itself. The native core calls back the
 * {@code on...} methods below (connection status, errors, registration, data-channel messages, frames ready and
 * meeting-point answers); call events go straight to {@link #call()}.
 */
public class Rtcc {

    public static final Logger log = Logger.create(2);

    /**
     * Guarded by the class lock through init() and instance().
     */
    private static Rtcc instance;

    public final Context context;
    public final Bus bus = new Bus();
    public final CallEvents callEvents = new CallEvents(this, CallEvents.Owner.DEFAULT);
    public final DataChannel dataChannel = new DataChannel(this, DataChannel.ExecutorHolder.DEFAULT);
    /** The meeting points made on this connection; the core's answers go to them by mpid. */
    public final List<MeetingPoint> meetingPoints = new CopyOnWriteArrayList<>();
    /** Filled by the core during calls. */
    public final Call.StatsHistory stats = new Call.StatsHistory();

    /**
     * Volatile, so a status set by one thread is seen by others without locking.
     */
    public volatile Status status = Status.IDLE;
    /** The connected (or connecting) user, null when idle. */
    @Nullable
    public volatile Identity user;

    private Rtcc(Context context) {
        this.context = context;
    }

    /** Builds the instance for the application of this context; a later call for the same application keeps it. */
    public static synchronized void init(Context context) {
        // Falls back to the given context when it has no application context.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A second init() with the same application keeps the existing instance and its state; a
        // different application replaces it.
        if (instance == null || instance.context != application) instance = new Rtcc(application);
    }

    public static synchronized Rtcc instance() {
        if (instance == null) throw new IllegalStateException("Rtcc.init(Context) must be called first");
        return instance;
    }

    public Bus bus() {
        return bus;
    }

    public Status status() {
        return status;
    }

    public CallEvents call() {
        return callEvents;
    }

    @Nullable
    public Identity user() {
        return user;
    }

    public DataChannel dataChannel() {
        return dataChannel;
    }

    public Context context() {
        return context;
    }

    public Call.StatsHistory stats() {
        return stats;
    }

    /**
     * Connects the user the builder describes: the app id and its credential (token, uid or six-digit pin) go to the core,
     * which answers through {@link #onConnectionStatus(int)} or {@link #onError(int)}.
     */
    public void connect(Identity.IdentityBuilder<?, ?> builder) {
        log.debug("connect(%s)", builder);
        if (builder == null) throw Checks.nullArgument("[builder] must not be null");
        // Connecting is allowed only from IDLE; when the check fails, the call returns without
        // touching the user.
        if (!Checks.checkRtccStatus(log, this, Status.IDLE)) return;
        Identity identity = builder.build();
        identity.rtcc = this;
        // The user is set before CONNECTING is posted, so subscribers to that status already see
        // it through user().
        user = identity;
        setStatus(Status.CONNECTING);
        Jni.nConnect(this, 0, 0, 0, true, false, true, false);
        if (identity instanceof Identity.InternalIdentity) {
            Jni.nAuthenticateInternal(identity.appId, ((Identity.InternalIdentity) identity).token, 0, 0, 0);
        } else if (identity instanceof Identity.ExternalIdentity) {
            Jni.nAuthenticateExternal(identity.appId, ((Identity.ExternalIdentity) identity).uid, identity.displayName, 0, 0, 0);
        } else {
            // Any identity that is neither internal nor external is taken as a six-digit pin
            // identity.
            Jni.nAuthenticateSixDigits(identity.appId, ((Identity.SixDigitsIdentity) identity).pin, identity.displayName, 0, 0, 0);
        }
    }

    /** The core ends a running call and reports IDLE when the connection is closed. */
    public void disconnect() {
        log.debug("disconnect()");
        // Accepted from CONNECTING, CONNECTED or NETWORK_LOST; IDLE and DISCONNECTING return
        // early.
        if (!Checks.checkRtccStatus(log, this, Status.CONNECTING, Status.CONNECTED, Status.NETWORK_LOST)) return;
        // DISCONNECTING is posted before the native call, and the core's later IDLE report
        // completes the disconnect.
        setStatus(Status.DISCONNECTING);
        Jni.nDisconnect();
    }

    private void setStatus(Status status) {
        // A repeated status is neither logged nor posted.
        if (this.status == status) return;
        log.info("status(%s -> %s)", this.status, status);
        this.status = status;
        // Posted as the enum value itself, so subscribers take a Status parameter.
        bus.post(status);
    }

    /** @param status a {@link Status} ordinal */
    @Keep
    public void onConnectionStatus(int status) {
        // The code is used as an ordinal, e.g. 2 gives CONNECTED; a value outside 0 to 4 throws.
        Status next = Status.values()[status];
        Identity identity = user;
        // On IDLE, the user is cleared before the post, so subscribers see user() as null; the
        // local copy keeps the identity for the registration reset.
        if (next == Status.IDLE && identity != null) {
            identity.registration = Identity.RegistrationState.NOT_REGISTERED;
            user = null;
        }
        setStatus(next);
        // The display name is pushed only after CONNECTED has been posted.
        if (next == Status.CONNECTED && identity != null) identity.pushDisplayName();
    }

    /** @param error an {@link Error} ordinal */
    @Keep
    public void onError(int error) {
        // For example, 1 gives AUTHENTICATION_FAILED; the connection status is left unchanged
        // here.
        Error value = Error.values()[error];
        log.error("error(%s)", value);
        bus.post(value);
    }

    /** @param ipAddress the address the server sees the user from */
    @Keep
    public void onRegistration(boolean registered, String ipAddress) {
        Identity identity = user;
        // A registration report with no user is dropped.
        if (identity == null) return;
        identity.ipAddress = ipAddress;
        // The fields are set before the event is posted, so the event and the identity agree.
        identity.registration = registered ? Identity.RegistrationState.REGISTERED : Identity.RegistrationState.NOT_REGISTERED;
        bus.post(new RegistrationEvent(identity, identity.registration));
    }

    @Keep
    public void onDataChannelInBand(byte[] payload) {
        bus.post(new DataChannelInBandEvent(payload));
    }

    @Keep
    public void onDataChannelOutOfBand(byte[] data, int code, String uid) {
        bus.post(new DataChannelOutOfBandEvent(data, code, uid));
    }

    /** A video frame of the current call can be fetched. */
    @Keep
    public void onVideoFrameReady() {
        Call call = callEvents.call;
        // Ignored when no call is running.
        if (call != null) call.frameFetcher.videoFetcher.fetch();
    }

    /** A screen-share frame of the current call can be fetched. */
    @Keep
    public void onShareFrameReady() {
        Call call = callEvents.call;
        if (call != null) call.frameFetcher.shareFetcher.fetch();
    }

    /** The urls of a meeting point; given to it, then posted on the bus. */
    @Keep
    public void onMeetingPointUrl(MeetingPoint.DataUrl data) {
        // Matching points are updated before the post, so subscribers to the data see their
        // meeting point already changed.
        for (MeetingPoint point : meetingPoints) if (data.mpid.equals(point.mpid)) point.apply(data);
        bus.post(data);
    }

    /** The details asked by {@link MeetingPoint#requestDetails()}; posted on the bus. */
    @Keep
    public void onMeetingPointDetails(MeetingPoint.DataDetails data) {
        // Unlike the other answers, details are not applied to any meeting point.
        bus.post(data);
    }

    /** A user asks to join a meeting point, or is let in; given to it, then posted on the bus. */
    @Keep
    public void onMeetingPointControl(MeetingPoint.DataControl data) {
        for (MeetingPoint point : meetingPoints) if (data.mpid.equals(point.mpid)) point.apply(data);
        bus.post(data);
    }

    /** Connection status, in the order of the core's codes (onConnectionStatus). */
    public enum Status {
        /**
         * The order is the core's numbering: reordering or inserting constants changes what each
         * code means.
         */
        IDLE,
        CONNECTING,
        CONNECTED,
        NETWORK_LOST,
        DISCONNECTING
    }

    /**
     * Indexed by the core's error codes, so its order must stay as it is.
     */
    public enum Error {
        /** The connection was closed by the server or the network. */
        DISCONNECTED,
        /** The server refused the user's credentials. */
        AUTHENTICATION_FAILED
    }
}
