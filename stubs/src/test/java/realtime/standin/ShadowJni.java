// Stand-in for the realtime media core and its server behind net.midanex.sdk.Jni (a native library that can't be had here).
package realtime.standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.call.DataChannel;
import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.FrameCache;
import net.midanex.sdk.Jni;
import net.midanex.sdk.MeetingPoint;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;

/**
 * Stand-in for the realtime media core and its server behind {@link Jni} (a native library that can't be had here):
 * a Robolectric shadow of Jni. It takes a connect and an authentication (refusing one without an app id) and reports
 * through Rtcc's entry points; it creates calls and walks them through the status codes the SDK maps (an active call's
 * audio starts), answers the call controls (video on/off, accept, hang-up with LOCAL_ENDED), participant and meeting-point
 * controls, and keeps, as text in {@link #sent}, every command and message the app sends. Its public static methods play the remote party.
 * Answers to the app's commands come on the main looper; {@link #settle()} lets everything pending run.
 */
@Implements(Jni.class)
public class ShadowJni {

    /** What the app sent, in order: "callControl 3 101", "outOfBand 0 bob@x hello", "share 40x30"... */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /** While set, an outgoing call is answered once it rings; else it rings until {@link #answer()}. */
    public static boolean autoAnswer = true;

    private static final int LOCAL_ID = 1;
    /** The call quality both sides measure, and the round trip to the server in ms. */
    private static final int QUALITY = 4;
    private static final long LATENCY_MS = 40;
    private static Rtcc rtcc;
    private static String uid;
    private static String displayName;
    private static int sessions;
    private static int nextCallId = 100;
    private static int callId = -1;
    private static final Map<Integer, Remote> remotes = new LinkedHashMap<>();
    private static final Map<String, String> meetingPoints = new HashMap<>();
    private static int[] videoFrame;
    private static int[] shareFrame;

    /** A remote conference participant as the server knows it. */
    private static final class Remote {
        final int id;
        final String uid;
        final String name;
        boolean muted;
        boolean locked;
        boolean video;

        Remote(int id, String uid, String name, boolean video) {
            this.id = id;
            this.uid = uid;
            this.name = name;
            this.video = video;
        }
    }

    /** Forgets everything: done when another Rtcc (a new app) connects. */
    private static void reset() {
        sent.clear();
        autoAnswer = true;
        rtcc = null;
        uid = displayName = null;
        callId = -1;
        remotes.clear();
        meetingPoints.clear();
        videoFrame = shareFrame = null;
    }

    private static void record(String line) {
        sent.add(line);
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Runs what is queued: the SDK's command threads, then the main looper (answers, bus), until all is done. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            flush(((Call.CallExecutor.SingleThreadExecutor) Call.CallExecutor.DEFAULT).service);
            flush(((DataChannel.ExecutorHolder.DataChannelOwner) DataChannel.ExecutorHolder.DEFAULT).executor);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void flush(ExecutorService service) {
        try {
            service.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- connection

    @Implementation
    protected static void nConnect(Rtcc owner, int audioPort, int videoPort, int codec, boolean dataChannel, boolean ed25519, boolean stun, boolean logs) {
        if (owner != rtcc) reset();
        rtcc = owner;
        record("connect");
    }

    @Implementation
    protected static void nAuthenticateInternal(String appId, String jwt, int region, int keySize, int version) {
        authenticate(appId, "agent-" + jwt);
    }

    @Implementation
    protected static void nAuthenticateExternal(String appId, String jwt, String name, int region, int keySize, int version) {
        displayName = name;
        authenticate(appId, jwt);
    }

    @Implementation
    protected static void nAuthenticateSixDigits(String appId, String jwt, String name, int region, int keySize, int version) {
        displayName = name;
        authenticate(appId, "guest-" + jwt);
    }

    private static void authenticate(String appId, String user) {
        record("authenticate " + appId + " " + user);
        later(() -> {
            if (appId == null || appId.isEmpty()) {
                rtcc.onError(Rtcc.Error.AUTHENTICATION_FAILED.ordinal());
                rtcc.onConnectionStatus(Rtcc.Status.IDLE.ordinal());
                return;
            }
            uid = user;
            sessions++;
            rtcc.onConnectionStatus(Rtcc.Status.CONNECTED.ordinal());
            // the server sees this machine's user from the loopback address
            rtcc.onRegistration(true, InetAddress.getLoopbackAddress().getHostAddress());
        });
    }

    @Implementation
    protected static void nDisconnect() {
        record("disconnect");
        later(() -> {
            if (callId != -1) status(28993);
            uid = null;
            rtcc.onConnectionStatus(Rtcc.Status.IDLE.ordinal());
        });
    }

    @Implementation
    protected static String nGetUid() {
        return uid;
    }

    @Implementation
    protected static String nGetSid() {
        return uid == null ? null : "session-" + sessions;
    }

    @Implementation
    protected static void nSetDisplayName(String name) {
        displayName = name;
        record("displayName " + name);
    }

    @Implementation
    protected static void nSetNetworkInfo(String type, String carrier) {
        record("networkInfo " + type + " " + carrier);
    }

    @Implementation
    protected static String nGetRealtimePlatformName() {
        return "standin";
    }

    @Implementation
    protected static Call.QualityIndicator nGetCallQualityIndicator() {
        return Call.QualityIndicator.create(QUALITY, QUALITY);
    }

    // ---- calls

    @Implementation
    protected static boolean nCreateCall(String uid) {
        return create(uid);
    }

    @Implementation
    protected static boolean nCreateCallExternal(String name) {
        return create(name);
    }

    @Implementation
    protected static boolean nCreateCallSixDigits(String pin) {
        return create(pin);
    }

    @Implementation
    protected static boolean nCreateCallHost(String mpid) {
        return create(mpid);
    }

    @Implementation
    protected static boolean nCreateCallAttendee(String mpid) {
        return create(mpid);
    }

    @Implementation
    protected static boolean nCreateCallMirroring() {
        return create("mirroring");
    }

    private static boolean create(String key) {
        record("createCall " + key);
        callId = ++nextCallId;
        later(() -> {
            event(24832, 0, key);
            event(29440, 0, "sip-" + callId); // the server names the call
            status(29008);
            status(28960);
            if (autoAnswer) answer();
        });
        return true;
    }

    private static void event(int id, int code, String key) {
        rtcc.call().dispatchCallEvent(id, callId, code, key);
    }

    private static void status(int code) {
        event(28928, code, null);
        if (code == 28977 || code == 28978) {
            // an active call's audio runs, and the core samples its network quality
            rtcc.call().setAudioStarted(true);
            rtcc.stats().addNqi(1, QUALITY, QUALITY, QUALITY, QUALITY);
        }
        if (code >= 28992 && code <= 28994) {
            callId = -1;
            remotes.clear();
        }
    }

    private static Call call() {
        return rtcc.call().call;
    }

    /** 1 start video, 2 stop video, 3 close, 4 accept. */
    @Implementation
    protected static void nSendCallControl(int command, int id) {
        record("callControl " + command + " " + id);
        later(() -> {
            if (id != callId) return;
            if (command == 1 || command == 2) video(command == 1, 37377);
            else if (command == 3) status(28993);
            else if (command == 4) status(28977);
        });
    }

    /** 7 mute, 8 unmute, 14 lock, 15 unlock, 11 kick. */
    @Implementation
    protected static void nSendParticipantControl(int command, int id) {
        record("participantControl " + command + " " + id);
        later(() -> {
            Remote remote = remotes.get(id);
            if (remote == null) return;
            if (command == 11) {
                leave(id);
                return;
            }
            if (command == 7 || command == 8) remote.muted = command == 7;
            if (command == 14 || command == 15) remote.locked = command == 14;
            update(remote);
        });
    }

    // ---- media

    @Implementation
    protected static void nStartAudio(int speaker, int microphone) {
        record("startAudio " + speaker + " " + microphone);
        later(() -> rtcc.call().setAudioStarted(true));
    }

    @Implementation
    protected static void nStopAudio() {
        record("stopAudio");
        later(() -> rtcc.call().setAudioStarted(false));
    }

    @Implementation
    protected static void nMuteRecording(boolean mute) {
        record("muteRecording " + mute);
    }

    @Implementation
    protected static boolean nSendVideoBitmap(Bitmap bitmap, int rotation, int width, int height) {
        return frameSent("video", bitmap.getWidth(), bitmap.getHeight());
    }

    @Implementation
    protected static boolean nSendVideoByteArray(byte[] bytes, int width, int height, int format, int rotation, int degrees) {
        return frameSent("video", width, height);
    }

    @Implementation
    protected static boolean nSendVideoByteBuffer(ByteBuffer buffer, int width, int height, int format, int rotation, int degrees) {
        return frameSent("video", width, height);
    }

    @Implementation
    protected static boolean nSendShareBitmap(Bitmap bitmap, int rotation, int width, int height) {
        return frameSent("share", bitmap.getWidth(), bitmap.getHeight());
    }

    @Implementation
    protected static boolean nSendShareByteBuffer(ByteBuffer data, int width, int height, int format, int rotation, int degrees) {
        return frameSent("share", width, height);
    }

    @Implementation
    protected static boolean nDCShareSend(byte[] data, int width, int height, int format, int rotation, int degrees) {
        return frameSent("dcShare", width, height);
    }

    private static boolean frameSent(String what, int width, int height) {
        record(what + " " + width + "x" + height);
        return true;
    }

    @Implementation
    protected static Frame nCallGetVideoFrame(FrameCache cache) {
        int[] next = videoFrame;
        videoFrame = null;
        return next == null ? null : fill(cache.acquire(next[0], next[1], next[2]), Color.GREEN);
    }

    @Implementation
    protected static Frame nCallGetShareFrame(FrameCache cache) {
        int[] next = shareFrame;
        shareFrame = null;
        return next == null ? null : fill(cache.acquire(Frame.MAIN_SPEAKER_PID, next[0], next[1]), Color.BLUE);
    }

    private static Frame fill(Frame frame, int color) {
        frame.bitmap.eraseColor(color);
        return frame;
    }

    // ---- data channel

    @Implementation
    protected static boolean nDataChannelSendInBand(byte[] packet) {
        String text = new String(packet);
        record("inBand " + text);
        // told that this side's screencast started or stopped, the server opens or closes its share
        boolean started = text.equals("STARTED_SCREENCAST");
        if (started || text.equals("STOPPED_SCREENCAST")) later(() -> share(started, 37377));
        return true;
    }

    @Implementation
    protected static boolean nDataChannelSendOutOfBand(byte[] data, int flags, String label) {
        record("outOfBand " + flags + " " + label + " " + new String(data));
        return true;
    }

    // ---- meeting points

    @Implementation
    protected static void nGetMeetingPoint(String mpid) {
        record("meetingPoint " + mpid);
        later(() -> {
            String title = meetingPoints.get(mpid);
            if (title != null) rtcc.onMeetingPointDetails(new MeetingPoint.DataDetails(mpid, 2, title, "", 0, 0));
        });
    }

    /** 2 with no attendee: this user joins, and the host lets it in; 2 with one: the host lets it in, the links follow. */
    @Implementation
    protected static void nControlMeetingPoint(String mpid, int control, String attendee) {
        record("meetingPointControl " + mpid + " " + control + " " + attendee);
        later(() -> {
            if (control != 2) return;
            if (attendee == null) rtcc.onMeetingPointControl(new MeetingPoint.DataControl(mpid, uid, displayName));
            else rtcc.onMeetingPointUrl(new MeetingPoint.DataUrl(mpid, "https://meeting.invalid/" + mpid + "?host", "https://meeting.invalid/" + mpid));
        });
    }

    // ---- the remote party

    /** The server knows this ad-hoc meeting point. */
    public static void meetingPoint(String mpid, String title) {
        meetingPoints.put(mpid, title);
    }

    /** A remote user asks to join a meeting point. */
    public static void attendeeRequest(String mpid, String attendeeUid, String name) {
        rtcc.onMeetingPointControl(new MeetingPoint.DataControl(mpid, attendeeUid, name));
    }

    /** The remote side answers the ringing outgoing call; a conference then gets its roster. */
    public static void answer() {
        status(28977);
        if (call() != null && call().isConference()) roster();
    }

    public static void incomingCall(String from) {
        callId = ++nextCallId;
        event(24832, 0, from);
        status(28960);
    }

    public static void hangUp() {
        status(28992);
    }

    public static void deadParty() {
        status(28994);
    }

    /** RECORD_STARTED 29088, RECORD_PAUSED 29089, RECORD_STOPPED 29104. */
    public static void recording(int code) {
        status(code);
    }

    public static void audioDriver(boolean driven) {
        event(29952, driven ? 0x400 : 0, null);
    }

    /** media: 37377 this side's video, 37378 the received video, 37379 both. */
    public static void video(boolean on, int media) {
        rtcc.call().setVideoEnabled(on ? 37424 : 37440, media);
    }

    /** -1 QCIF, 0 QVGA, 1 VGA, 2 WVGA, 3 HD_720. */
    public static void videoQuality(int quality) {
        rtcc.call().setVideoQuality(quality);
    }

    /** media: 37377 this side shares, 37378 the remote side shares, 37379 both. */
    public static void share(boolean on, int media) {
        rtcc.call().onMediaStatus(on ? 37635 : 37636, media);
    }

    public static void videoFrame(int pid, int width, int height) {
        videoFrame = new int[]{pid, width, height};
        rtcc.onVideoFrameReady();
    }

    public static void shareFrame(int width, int height) {
        shareFrame = new int[]{width, height};
        rtcc.onShareFrameReady();
    }

    public static void inBand(String message) {
        rtcc.onDataChannelInBand(message.getBytes());
    }

    public static void outOfBand(String message, int code, String from) {
        rtcc.onDataChannelOutOfBand(message.getBytes(), code, from);
    }

    // ---- data-channel actions, as DataChannelAction writes them: "NAME" or "NAME argument"

    /** The remote party sends the action `name` in band, with `argument` (null for none). */
    public static void action(String name, String argument) {
        inBand(argument == null ? name : name + " " + argument);
    }

    /** Settles, then gives the argument of the last action `name` the app sent in band: "" without one, null if none. */
    public static String sentAction(String name) {
        settle();
        String found = null;
        synchronized (sent) {
            for (String line : sent) {
                if (line.equals("inBand " + name)) found = "";
                else if (line.startsWith("inBand " + name + " ")) found = line.substring(name.length() + 8);
            }
        }
        return found;
    }

    /** The network is lost for good: the call dies with it and the core reports the drop, then IDLE. */
    public static void networkDropped() {
        rtcc.onConnectionStatus(Rtcc.Status.NETWORK_LOST.ordinal());
        if (callId != -1) status(28994);
        uid = null;
        rtcc.onError(Rtcc.Error.DISCONNECTED.ordinal());
        rtcc.onConnectionStatus(Rtcc.Status.IDLE.ordinal());
    }

    /** A remote participant joins the conference. */
    public static void join(int id, String remoteUid, String name, boolean video) {
        remotes.put(id, new Remote(id, remoteUid, name, video));
        roster();
    }

    public static void leave(int id) {
        remotes.remove(id);
        roster();
    }

    public static void remoteVideo(int id, boolean on) {
        Remote remote = remotes.get(id);
        remote.video = on;
        update(remote);
    }

    /** The floor, remote ids first shown first. */
    public static void floor(int... remoteIds) {
        int[] ids = new int[remoteIds.length + 1];
        ids[0] = LOCAL_ID;
        System.arraycopy(remoteIds, 0, ids, 1, remoteIds.length);
        call().participantList.setFloor(ids);
    }

    private static void roster() {
        List<Participant> list = new ArrayList<>();
        list.add(Participant.createTemporary(LOCAL_ID, uid, displayName, false, false, call().type == Call.CallType.CONFERENCE_HOST, false, false, false));
        for (Remote r : remotes.values()) {
            list.add(Participant.createTemporary(r.id, r.uid, r.name, false, r.muted, false, r.video, false, r.locked));
        }
        call().participantList.setParticipants(LOCAL_ID, list.toArray(new Participant[0]));
    }

    private static void update(Remote r) {
        call().participantList.updateParticipant(r.id, false, r.muted, false, r.video, false, r.locked);
    }

    // ---- what the QoS audit's network check and the debug module's statistics dump read

    @Implementation
    protected static long nGetNetworkLatency() {
        return uid == null ? 0 : LATENCY_MS;
    }

    @Implementation
    protected static ByteBuffer nDumpStats() {
        return ByteBuffer.wrap(("uid=" + uid + "\nquality=" + QUALITY + "/" + QUALITY + "\nlatency=" + LATENCY_MS + "\n").getBytes());
    }
}
