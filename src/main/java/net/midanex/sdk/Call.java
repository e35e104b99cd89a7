package net.midanex.sdk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.Keep;

import app.call.AudioModule;
import app.call.CallEvents;
import app.call.CallTask;
import app.call.ConnectivityReceiver;
import app.call.FrameFetcher;
import app.call.ParticipantList;
import app.call.ParticipantTracker;
import app.call.SessionModule;
import app.call.Sink;
import app.call.VideoModule;
import app.call.api.CallDelegate;
import app.call.extension.CallExtension;
import app.call.util.Logger;
import app.universal.Checks;
import app.mapping.AudioStateMapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.event.call.StatusEvent;

/**
 * One call's state and its media modules. The SDK core reports status codes through
 * onStatusChanged. A StatusEvent goes out on rtcc.bus only when the mapped status changes. Any
 * ending code also releases every module.
 */
public class Call {
  public final Rtcc rtcc;
  public final Logger log = Logger.create(4);
  public final CallEvents callEvents;
  public final CallExecutor executor;
  public boolean audioDriven = false;
  /** The SDK core call id. */
  public int callId = -1;
  /** The call key. */
  public String key;
  /** The initial call status. */
  public CallStatus status = CallStatus.CREATING;
  /** SDK Possible call type. */
  public CallType type = CallType.UNKNOWN;
  public CallOptions options = new CallOptions();
  public final ParticipantList participantList;
  public final SessionModule shareSession;
  public final AudioModule audioSession;
  /** Holds the remote sip id when known. */
  public String sipId;
  /**
   * Tracks the type of remote in a 1:1 call after it became active.
   */
  public RemoteType remoteType = RemoteType.UNKNOWN;

  /**
   * Holds the participant in a peer to peer call (1:1 call).
   * @see #isConference()
   */
  public Participant participant;
  /** The connectivity broadcast receiver, registered while the call is active. */
  public BroadcastReceiver networkReceiver;
  /**
   * hangup() requested.
   * <p>
   *   Keep track if we asked for hangup, cause if so, and the call is now disconnected because of our execution of the hangup request,
   *   we update our {@link #endReason} differently: {@link EndReason#LOCAL} instead of {@link EndReason#UNEXPECTED}
   * </p>
   */
  public boolean hangupRequested;
  public final VideoModule videoSession;
  public final FrameFetcher frameFetcher;
  public final Sink.VideoSink videoSink;
  public final Sink.ScreenShareSink screenShareSink;
  public final Sink.DcShareSink dcShareSink;
  /**
   * Set as a field initializer, so the snapshot is taken before either constructor builds a
   * module. The call's traffic is the growth of these counters.
   */
  public final TrafficUsage initialTraffic = new TrafficUsage();
  /**
   * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so durations
   * cannot go backwards.
   */
  public final long createdAt = SystemClock.elapsedRealtime();
  /**
   * 0 means the call never became active; getActiveDuration relies on this.
   */
  public long connectedAt = 0;
  /**
   * 0 while the call runs; the duration getters then measure up to now.
   */
  public long endedAt = 0;
  public EndReason endReason;
  public TrafficUsage trafficUsage;
  public CallExtension extension = null;
  /** Set by the app to hear what the core asks of it during the call (audio driver mode). */
  public CallDelegate delegate;

  public Call(Rtcc aRtcc, CallEvents aCallEvents, CallExecutor aExecutor, String aKey, CallType aType, CallOptions aOptions) {
    rtcc = aRtcc;
    callEvents = aCallEvents;
    executor = aExecutor;
    key = aKey;
    // Only top-level values are copied, so later changes to aOptions do not reach this call.
    options = new CallOptions(aOptions);
    type = aType;

    videoSink = new Sink.VideoSink(rtcc, this);
    screenShareSink = new Sink.ScreenShareSink(rtcc, this);
    dcShareSink = new Sink.DcShareSink(rtcc, this);
    frameFetcher = new FrameFetcher(this);
    videoSession = new VideoModule(rtcc, this, frameFetcher);
    shareSession = new SessionModule(rtcc, this, frameFetcher);
    audioSession = new AudioModule(rtcc, this, AudioModule.Callback.DEFAULT);
    participantList = new ParticipantList(rtcc, this, ParticipantList.Owner.DEFAULT);

    // Posted last so listeners see a call whose modules all exist; the status here is still
    // CREATING.
    rtcc.bus.post(new StatusEvent(this, status));
  }

  /**
   * Constructor for inbound calls.
   * @param aRtcc The RTCC instance
   * @param aCallId The Call id
   * @param aCallKey The call key as String
   */
  public Call(Rtcc aRtcc, CallEvents aCallEvents, CallExecutor aExecutor, int aCallId, String aCallKey) {
    rtcc = aRtcc;
    callEvents = aCallEvents;
    executor = aExecutor;
    key = aCallKey;
    // The core already assigned the id, so hangup can send the close command at once. The options
    // keep their defaults.
    callId = aCallId;
    // already known
    type = CallType.CALL_INBOUND;

    videoSink = new Sink.VideoSink(rtcc, this);
    screenShareSink = new Sink.ScreenShareSink(rtcc, this);
    dcShareSink = new Sink.DcShareSink(rtcc, this);
    frameFetcher = new FrameFetcher(this);
    videoSession = new VideoModule(rtcc, this, frameFetcher);
    shareSession = new SessionModule(rtcc, this, frameFetcher);
    audioSession = new AudioModule(rtcc, this, AudioModule.Callback.DEFAULT);
    participantList = new ParticipantList(rtcc, this, ParticipantList.Owner.DEFAULT);

    rtcc.bus.post(new StatusEvent(this, status));
  }

  /**
   * Example: connectedAt 10 000 and endedAt 70 000 give 60 000 ms. A call that never became active
   * gives 0.
   */
  public long getActiveDuration() {
    if (connectedAt == 0) return 0;
    return (endedAt == 0 ? SystemClock.elapsedRealtime() : endedAt) - connectedAt;
  }

  /**
   * Counted from construction, so ringing and setup time are included.
   */
  public long getDuration() {
    return (endedAt == 0 ? SystemClock.elapsedRealtime() : endedAt) - createdAt;
  }

  /**
   * Frees everything the call owns and finally clears callEvents.call. The participant and receiver
   * steps are skipped when their fields are already null, so a second run does not unregister
   * twice.
   */
  public void release() {
    if (participant != null) {
      participant.teardown();
      participant = null;
    }

    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
    // the field is nulled right after.
    if (networkReceiver != null) {
      rtcc.context().unregisterReceiver(networkReceiver);
      networkReceiver = null;
    }

    ParticipantTracker tracker = participantList.tracker;
    tracker.released = true;
    tracker.mode = ParticipantTracker.Mode.UNDEFINED;
    // Each participant is torn down before clear() drops the references.
    for (int i = 0; i < participantList.participantsById.size(); i++) {
      participantList.participantsById.valueAt(i).teardown();
    }
    participantList.participantsById.clear();
    if (participantList.floorParticipant != null) {
      participantList.floorParticipant = null;
    }
    participantList.floorParticipants = new Participant[0];
    videoSession.tornDown = true;
    videoSession.releaseProducer();
    shareSession.released = true;
    shareSession.stop();
    shareSession.reset();
    audioSession.handler.sendEmptyMessage(8);
    audioSession.released = true;
    audioSession.running = false;
    audioSession.pending = false;
    audioSession.speakerPreference = null;
    audioSession.microphonePreference = null;
    videoSink.tornDown = true;
    screenShareSink.tornDown = true;
    dcShareSink.tornDown = true;
    frameFetcher.tornDown = true;
    frameFetcher.videoFetcher.pause();
    frameFetcher.shareFetcher.pause();
    // Teardown evicts every frame, and FrameCache.entryRemoved recycles each bitmap.
    frameFetcher.videoFrames.teardown();
    frameFetcher.shareFrames.teardown();
    callEvents.call = null;
  }

  /**
   * Hangup a active call.
   *
   * <p>This will issue a request to close the call and the SDK creates a {@link Call} status update.
   * The hangup might succeed or fail depending on the call status but it results in a status update of the given call.</p>
   *
   *
   * @see CallStatus
   * @see EndReason
   */
  public void hangup() {
    if (log.enabled) Log.d(log.tag, "hangup()");
    // The SDK must be CONNECTED or NETWORK_LOST.
    if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED, Rtcc.Status.NETWORK_LOST)) return;
    // ENDED is the only status left out, so a hangup after the call ended is rejected.
    if (status != CallStatus.CREATING && status != CallStatus.PROCEEDING && status != CallStatus.RINGING && status != CallStatus.ACTIVE) {
      log.error("Precondition: The [call] must be [%s] or [%s] or [%s] or [%s] but is [%s]",
          CallStatus.CREATING, CallStatus.PROCEEDING, CallStatus.RINGING, CallStatus.ACTIVE, status);
      return;
    }
    // Set before any command so a later LOCAL_ENDED code maps to EndReason.LOCAL instead of
    // UNEXPECTED.
    hangupRequested = true;
    // -1 means the core has not assigned an id yet, so only the flag is recorded.
    if (callId == -1) {
      if (log.enabled) Log.d(log.tag, "Call not yet created, requesting hangup on next status");
    } else {
      // Any CallExecutor other than SingleThreadExecutor throws ClassCastException here. One
      // thread keeps commands in submission order.
      CallExecutor.SingleThreadExecutor callExecutor = (CallExecutor.SingleThreadExecutor) executor;
      // command 3 closes the call
      callExecutor.service.execute(new CallTask(callExecutor, 3, callId));
    }
  }

  /**
   * Accepts a ringing inbound call (command 4), then asks for video as the options say.
   */
  public void accept() {
    log.debug("accept()");
    if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED) || !Checks.checkCallStatus(log, this, CallStatus.RINGING)) return;
    CallExecutor.SingleThreadExecutor callExecutor = (CallExecutor.SingleThreadExecutor) executor;
    callExecutor.service.execute(new CallTask(callExecutor, 4, callId));
    sendVideoMode();
  }

  /**
   * Check if the call is part of a conference call.
   *
   * <p>Checks if the call is either {@link CallType#CONFERENCE_HOST} or {@link CallType#CONFERENCE_ATTENDEE}.</p>
   */
  public boolean isConference() {
    return type == Call.CallType.CONFERENCE_HOST || type == Call.CallType.CONFERENCE_ATTENDEE;
  }

  public final void sendVideoMode() {
    // When "video" was never set, the value defaults to true and video is started.
    boolean videoEnabled = options.values.getBoolean("video", true);
    CallExecutor.SingleThreadExecutor callExecutor = (CallExecutor.SingleThreadExecutor) executor;
    // command 1 starts the video, command 2 stops it
    if (videoEnabled) {
      callExecutor.service.execute(new CallTask(callExecutor, 1, callId));
    } else {
      callExecutor.service.execute(new CallTask(callExecutor, 2, callId));
    }
  }

  /**
   * Maps raw core codes to CallStatus. Codes missing from the second switch, such as PAUSED or the
   * RECORD codes, return early without an event.
   */
  public void onStatusChanged(int status) {
    CallStatus callStatus = null;

    // Names are used only for the debug log; unknown codes log as null.
    if (log.enabled) {
      String statusName;
      switch (status) {
        case 28944: statusName = "INCOMING"; break;
        case 28960: statusName = "RINGING"; break;
        case 29008: statusName = "PROCEEDING"; break;
        case 28976: statusName = "ACTIVE"; break;
        case 28977: statusName = "ACTIVE_WEBRTC"; break;
        case 28978: statusName = "ACTIVE_DRIVER"; break;
        case 29024: statusName = "PAUSED"; break;
        case 29088: statusName = "RECORD_STARTED"; break;
        case 29089: statusName = "RECORD_PAUSED"; break;
        case 29104: statusName = "RECORD_STOPPED"; break;
        case 28992: statusName = "ENDED"; break;
        case 28993: statusName = "LOCAL_ENDED"; break;
        case 28994: statusName = "DEAD_PARTY"; break;
        default: statusName = null;
      }

      log.debug("updateStatus(status=%s)", statusName);
    }


    switch (status) {
      case 29008:
        callStatus = CallStatus.PROCEEDING;
        break;
      case 28960:
        callStatus = CallStatus.RINGING;
        break;
      case 28976:
        // callStatus stays null, so no event is posted; the call becomes ACTIVE only on
        // ACTIVE_WEBRTC or ACTIVE_DRIVER.
        if (log.enabled) Log.d(log.tag, "Waiting for secondary ACTIVE callback");
        break;
      case 28977:
      case 28978:
        if (status == 28977) {
          remoteType = RemoteType.WEBRTC;
        }
        if (status == 28978) {
          remoteType = RemoteType.DRIVER;
        }
        callStatus = CallStatus.ACTIVE;
        connectedAt = SystemClock.elapsedRealtime();

        // 1: not connected or unknown, 2-5: mobile 2G-5G, 6: wifi, wimax or ethernet
        Context context = rtcc.context();
        boolean hasPermission = context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
            Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        // Starts at 6 and is lowered when the checks fail. A connected non-mobile type other than
        // wifi, wimax or ethernet gives 1.
        int networkClass = 6;
        if (hasPermission) {
          NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
              .getActiveNetworkInfo();
          if (networkInfo != null && networkInfo.isConnected()) {
            int connectionType = networkInfo.getType();
            // Only for TYPE_MOBILE is the radio generation read.
            if (connectionType != ConnectivityManager.TYPE_MOBILE) {
              if (connectionType != ConnectivityManager.TYPE_WIFI && connectionType != ConnectivityManager.TYPE_WIMAX && connectionType != ConnectivityManager.TYPE_ETHERNET) {
                networkClass = 1;
              }
            } else {
              switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                  networkClass = 2;
                  break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                  networkClass = 3;
                  break;
                case 13:
                case 18:
                case 19:
                  networkClass = 4;
                  break;
                case 20:
                  networkClass = 5;
                  break;
                default:
                  // Radio types not listed count as 1.
                  networkClass = 1;
                  break;
              }
            }
          } else {
            networkClass = 1;
          }
        } else {
          // Without ACCESS_NETWORK_STATE the class is 1 and is not guessed.
          networkClass = 1;
        }
        String networkType = AudioStateMapper.fromNetworkType(networkClass);
        String carrier = ((TelephonyManager) rtcc.context().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        log.info("updateNetworkInfo(type:%s, carrier:%s)", networkType, carrier);
        Jni.nSetNetworkInfo(networkType, carrier);
        // Registered once a call, even if the core reports it active again; unregistered in release(),
        // which also nulls the field.
        if (networkReceiver == null) {
          networkReceiver = new ConnectivityReceiver(this);
          rtcc.context().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        break;
      case 28994:
      case 28993:
      case 28992:
        // All three end codes give ENDED; only endReason differs.
        callStatus = CallStatus.ENDED;
        switch (status) {
          case 28994:
            endReason = EndReason.DEAD_PARTY;
            break;
          case 28993:
            // LOCAL_ENDED counts as LOCAL only after hangup() was called.
            endReason = hangupRequested ? EndReason.LOCAL : EndReason.UNEXPECTED;
            break;
          case 28992:
            endReason = EndReason.REMOTE;
            break;
          default:
            endReason = EndReason.UNEXPECTED;
        }

        // measure the call duration
        endedAt = SystemClock.elapsedRealtime();

        // measure the call traffic usage
        trafficUsage = new TrafficUsage(initialTraffic);
        // Logged after endedAt and trafficUsage are set, so the logged duration and traffic are
        // final.
        log.trace(toString());

        // free the connection listener
        release();
        break;
      default:
        log.info("updateStatus(status=%s) Unknown status", status);
        return;
    }
    // Posting only on a real change means a repeated code, such as a second RINGING, produces one
    // event.
    if (callStatus != null && callStatus != this.status) {
      this.status = callStatus;
      rtcc.bus.post(new StatusEvent(this, this.status));
    }
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Call{");
    sb.append("id=").append(callId);
    sb.append(", key='").append(key).append('\'');
    sb.append(", status=").append(status);
    sb.append(", type=").append(type);
    sb.append(", sipId='").append(sipId).append('\'');
    sb.append(", remoteType=").append(remoteType);
    sb.append(", endReason=").append(endReason);
    // Before the call ends, this shows the traffic so far.
    sb.append(", traffic=").append(trafficUsage == null ? new TrafficUsage(initialTraffic) : trafficUsage);
    sb.append(", duration=").append(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(getDuration())));
    sb.append(", activeDuration=").append(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(getActiveDuration())));
    sb.append('}');
    return sb.toString();
  }

  /**
   * Monitoring runtime data.
   */
  @Keep
  public static class Stats {
    public long timestamp;
    public int cpu;
    public float videoGrabRate;
    public float videoRateIn;
    public float videoRateOut;
    public long videoPacketLossIn;
    public long videoIpThroughputIn;
    public long videoIpThroughputOut;
    public long audioPacketLossIn;
    public long audioPacketMissed;
    public int videoWidthIn;
    public int videoHeightIn;
    public int videoWidthOut;
    public int videoHeightOut;
    public int videoJitterIn;
  }

  /**
   * <p>The lists all possible types of a {@link Call}.</p>
   */
  public enum CallType {
    UNKNOWN,
    /** A locally initiated call. */
    CALL_OUTBOUND,
    /** A received call. */
    CALL_INBOUND,
    /** The host side of a meeting. */
    CONFERENCE_HOST,
    /** Attended a meeting. */
    CONFERENCE_ATTENDEE
  }

  /**
   * The possible status of a {@link Call}.
   *
   * @see Call#status
   */
  public enum CallStatus {
    CREATING, RINGING, PROCEEDING, ACTIVE, ENDED
  }

  /** The possible end reasons. */
  public enum EndReason {
    /** The call ended on our side. */
    LOCAL,
    /** The call ended on remote side. */
    REMOTE,
    DEAD_PARTY,
    UNEXPECTED
  }

  public enum RemoteType {
    UNKNOWN,
    WEBRTC,
    DRIVER
  }

  /**
   * Internal command pattern executor
   */
  public interface CallExecutor {
    /**
     * Calls that share DEFAULT run their commands on one thread, in the order they were submitted.
     */
    CallExecutor DEFAULT = new SingleThreadExecutor();

    /** Asks the core to send video in that call (command 1). */
    void startVideo(int callId);

    /** Asks the core to stop sending video in that call (command 2). */
    void stopVideo(int callId);

    /** Runs the call commands on a single thread. */
    class SingleThreadExecutor implements CallExecutor {
      public final ExecutorService service = Executors.newSingleThreadExecutor();

      @Override public void startVideo(int callId) {
        service.execute(new CallTask(this, 1, callId));
      }

      @Override public void stopVideo(int callId) {
        service.execute(new CallTask(this, 2, callId));
      }
    }
  }

  /**
   * Per-uid byte counters. The no-arg constructor takes a snapshot; the copy constructor gives the
   * growth since start. Example: rx 1 000 000 at start and 1 500 000 now give rx 500 000.
   */
  public static class TrafficUsage {
    public final long rxBytes;
    public final long txBytes;

    public TrafficUsage() {
      int uid = Process.myUid();
      rxBytes = TrafficStats.getUidRxBytes(uid);
      txBytes = TrafficStats.getUidTxBytes(uid);
    }

    public TrafficUsage(TrafficUsage start) {
      int uid = Process.myUid();
      rxBytes = (TrafficStats.getUidRxBytes(uid) - start.rxBytes);
      txBytes = (TrafficStats.getUidTxBytes(uid) - start.txBytes);
    }

    @Override public String toString() {
      final StringBuilder sb = new StringBuilder("Traffic{");
      sb.append("rx=").append(formatBytes(rxBytes));
      sb.append(", tx=").append(formatBytes(txBytes));
      sb.append('}');
      return sb.toString();
    }

    /**
     * The unit index is floor(log1024(bytes)). Example: 1 536 gives index 1, so "1.5 KB"; 1 023
     * stays "1,023 B". Long.MAX_VALUE gives index 6 (EB), which stays inside units. Zero or
     * negative values print "0".
     */
    public static String formatBytes(long bytes) {
      if (bytes <= 0) return "0";
      String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
      int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
      return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
  }

  /**
   * Container for the NQI reading of a call.
   */
  @Keep
  public static class QualityIndicator {
    public final int local;
    public final int remote;
    public static QualityIndicator create(int local, int remote) {
      return new QualityIndicator(local, remote);
    }

    private QualityIndicator(int local, int remote) {
      this.local = local;
      this.remote = remote;
    }
  }

  /**
   * <p>Holds the media configuration of a call which comes from the constructor of a {@link Call}.</p>
   */
  public static class CallOptions {
    public static final VideoModule.CameraSource defaultSource = VideoModule.CameraSource.BACK == null ? VideoModule.CameraSource.defaultCamera() : VideoModule.CameraSource.BACK;
    public static final SessionModule.Resolution defaultResolution = SessionModule.Resolution.HD_1080;

    /**
     * All options live in one Bundle; each getter supplies a default for an unset key.
     */
    public final Bundle values = new Bundle();

    public CallOptions() {
    }

    /**
     * @param source The camera which should be used for image capturing
     * @see VideoModule.CameraSource
     */
    public CallOptions setSource(VideoModule.CameraSource source) {
      values.putParcelable("camera.source", source);
      return this;
    }

    /** Set if video should be enabled. */
    public CallOptions setVideo(boolean enabled) {
      values.putBoolean("video", enabled);
      return this;
    }

    public VideoModule.CameraSource getSource() {
      VideoModule.CameraSource source = values.getParcelable("camera.source");
      return source != null ? source : defaultSource;
    }

    public VideoModule.VideoProfile getProfile() {
      // A value of another type stored under "video.profile" throws ClassCastException.
      VideoModule.VideoProfile profile = (VideoModule.VideoProfile) getExtras().get("video.profile");
      return profile != null ? profile : VideoModule.VideoProfile.VGA;
    }

    public int getFramerate() {
      return values.getInt("video.framerate", 30);
    }

    public boolean isAutofocus() {
      return values.getBoolean("camera.autofocus", true);
    }

    public boolean isFlashEnabled() {
      return values.getBoolean("camera.flash", false);
    }

    public Bundle getExtras() {
      // The first call stores an empty bundle, so edits to the returned bundle persist in these
      // options.
      Bundle extras = values.getBundle("extras");
      if (extras == null) {
        extras = new Bundle();
        values.putBundle("extras", extras);
      }
      return extras;
    }

    public float getZoom() {
      return values.getFloat("camera.zoom", 0F);
    }

    @Override
    public String toString() {
      return values.toString();
    }

    /**
     * Create a new instance of {@link CallOptions} This class does not keep a reference to the given options.
     *
     * @param options All the options from the {@link CallOptions} that are included or null.
     */
    public CallOptions(CallOptions options) {
      // Null gives empty options. putAll copies top-level entries only, so a nested "extras"
      // bundle stays shared with the source.
      if (options != null) {
        values.putAll(options.values);
      }
    }
  }

  /**
   * <p>Collects the reported stats entries of a {@link Call}.</p>
   */
  @Keep
  public static class StatsHistory {
    /**
     * 100 is only the initial capacity; the list grows without bound. entries() returns this live
     * list.
     */
    public final List<StatsEntry> entries = new ArrayList<>(100);

    @Keep
    public StatsHistory() {
    }

    /// internal gather stats
    public void add(StatsEntry entry) {
      entries.add(entry);
    }

    @Keep
    public void addFps(int mediaType, int frames, int width, int height) {
      add(new FpsEntry(mediaType, frames, width, height));
    }

    @Keep
    public void addNqi(int mediaType, int audioIn, int audioOut, int frameIn, int frameOut) {
      add(new NqiEntry(mediaType, audioIn, audioOut, frameIn, frameOut));
    }

    /**
     * Provides all the reported entries.
     * @return The list of {@link StatsEntry}
     */
    public List<StatsEntry> entries() {
      return entries;
    }

    /** Base class to identify the history content. */
    public static abstract class StatsEntry {
      public StatsEntry(int mediaType) {
      }
    }

    /** FPS. */
    public static class FpsEntry extends StatsEntry {
      public FpsEntry(int mediaType, int frames, int width, int height) {
        super(mediaType);
      }
    }

    /** NQI. */
    public static class NqiEntry extends StatsEntry {
      public NqiEntry(int mediaType, int audioIn, int audioOut, int videoIn, int videoOut) {
        super(mediaType);
      }
    }
  }
}
