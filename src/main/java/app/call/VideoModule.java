/*
 * Holds one call's video state: sending says local video goes out, and enabled says incoming video
 * is accepted. Within this class, both AtomicBooleans change only through updateSending and
 * updateEnabled. Those methods act only on a real flip, start or stop the bound producer or the
 * peer's consumer, and post a VideoEvent unless the change is local. start() and stop() leave the
 * flags alone and only send a request to the call's executor. The producer is held by weak
 * reference and bound to the call's VideoSink, and once tornDown is set, producer changes and flag
 * updates are refused.
 */
package app.call;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import app.universal.Checks;
import app.call.util.Logger;
import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.VideoEvent;
import net.midanex.sdk.event.call.VideoProfileEvent;

public class VideoModule {

  public static final Logger log = Logger.get(16);

  /**
   * Width by height in pixels; for example, HD_720 is 1280x720, or 921600 pixels.
   */
  public enum VideoProfile {

    //@formatter:off
    QCIF(176, 144),
    QVGA(320, 240),
    VGA(640, 480),
    WVGA(854, 480),
    HD_720(1280, 720);
    //@formatter:on

    public final int width;
    public final int height;

    VideoProfile(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  public final Rtcc rtcc;
  public final Call call;
  public final FrameFetcher frameFetcher;

  public final AtomicBoolean sending = new AtomicBoolean(false);
  public final AtomicBoolean enabled = new AtomicBoolean(false);

  /**
   * Not reset anywhere in this class. While it is true, setProducer, updateEnabled and
   * updateSending return early, and start and stop log and return.
   */
  public boolean tornDown;
  /**
   * Weak, so the module does not keep a producer alive; the caller must hold it, and once it is
   * collected getProducer returns null and unbindProducer has nothing to stop or unbind.
   */
  public WeakReference<VideoProducer> producer = new WeakReference<>(null);

  public VideoModule(Rtcc rtcc, Call call, FrameFetcher frameFetcher) {
    this.rtcc = rtcc;
    this.call = call;
    this.frameFetcher = frameFetcher;
  }

  public final boolean checkNotTornDown() {
    if (tornDown) {
      if (log.infoEnabled) Log.i(log.tag, "VideoModule must not be [teardown]");
      return false;
    }
    return true;
  }

  /**
   * Whether receiver is allowed to receive video.
   *
   * @return true if allowed, false otherwise
   */
  public boolean isEnabled() {
    return enabled.get();
  }

  /**
   * True if local video can be send to peer. Even if [sending] your peer may not choose to receive your video.
   *
   * @return true if send, false otherwise
   */
  public boolean isSending() {
    return sending.get();
  }

  /**
   * Whether a producer's frames can go out now: the module is not torn down and video is sent.
   */
  public boolean isReady() {
    return !tornDown && sending.get();
  }

  @Nullable
  public VideoProducer getProducer() {
    return producer.get();
  }

  /**
   * Releases producer currently stored in [videoProducer] weak reference.
   */
  public void releaseProducer() {
    if (log.debugEnabled) Log.d(log.tag, "releaseProducer()");
    unbindProducer();
  }

  /**
   * Set new video producer to [Call].
   *
   * @param producer new [VideoProducer] module to bind
   */
  public synchronized void setProducer(@Nullable VideoProducer producer) {
    if (log.debugEnabled) log.debug("producer(%s)", producer);
    if (!checkNotTornDown()) return;
    // Setting the same instance again does nothing, so a bound producer is neither rebound nor
    // restarted.
    if (this.producer.get() == producer) return;
    // The old producer is stopped and unbound before the new one is bound; passing null does only
    // this.
    unbindProducer();
    if (producer == null) return;
    // Bound before onStart so it already has the sink, and started at once only if video is
    // already being sent; otherwise updateSending starts it later.
    producer.onBind(call, call.videoSink);
    if (sending.get()) producer.onStart();
    // Stored last, so getProducer still returns null during onBind and onStart.
    this.producer = new WeakReference<>(producer);
  }

  /**
   * Off/Mute/Stop video communication.
   */
  public void stop() {
    if (log.debugEnabled) Log.d(log.tag, "stop()");
    if (!checkNotTornDown()) return;
    if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
    if (!Checks.checkCallStatus(log, call, Call.CallStatus.ACTIVE)) return;
    // The request is sent even when video is not being sent; this line only logs that case.
    if (!sending.get() && log.infoEnabled) Log.i(log.tag, "Call must be [sending] video");
    // Only asks the executor; sending itself changes when updateSending is called.
    call.executor.stopVideo(call.callId);
  }

  /**
   * On/Unmute/Start video communication.
   */
  public void start() {
    if (log.debugEnabled) Log.d(log.tag, "start()");
    if (!checkNotTornDown()) return;
    if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED)) return;
    if (!Checks.checkCallStatus(log, call, Call.CallStatus.ACTIVE)) return;
    if (sending.get() && log.infoEnabled) Log.i(log.tag, "Call is already [sending] video");
    call.executor.startVideo(call.callId);
  }

  public final void unbindProducer() {
    // Read once into a local so the producer cannot be collected between the checks below.
    final VideoProducer videoProducer = producer.get();
    if (videoProducer != null) {
      // onStop runs only if the producer is started and always comes before onUnbind, so a
      // producer sees stop before unbind.
      if (videoProducer.isStarted()) videoProducer.onStop();
      videoProducer.onUnbind();
      producer.clear();
    }
  }

  public final synchronized void setVideoProfile(@NonNull VideoProfile videoProfile) {
    // Stored in the call options under video.profile and announced on the bus; this runs even
    // after teardown.
    call.options.getExtras().putSerializable("video.profile", videoProfile);
    rtcc.bus.post(new VideoProfileEvent(call, videoProfile));
  }

  /**
   * Set whether peer/receiver is allowed to receive video.
   *
   * @param enabled true if receive is allowed, false otherwise
   */
  public synchronized void setEnabled(boolean enabled) {
    updateEnabled(enabled, false);
  }

  public final synchronized void updateEnabled(boolean enabled, boolean isLocal) {
    if (tornDown) return;
    // compareAndSet(!enabled, enabled) succeeds only on a real flip: if enabled is already true,
    // setEnabled(true) finds true where it expects false and returns with no side effects and no
    // event.
    if (!this.enabled.compareAndSet(!enabled, enabled)) return;

    if (enabled) {
      // The video fetcher is only paused or resumed while the frame fetcher runs.
      if (frameFetcher.isRunning()) frameFetcher.videoFetcher.resume();
    }
    else {
      if (frameFetcher.isRunning()) frameFetcher.videoFetcher.pause();
    }

    // Only non-conference calls sync the single participant's consumer and its sendingVideo flag.
    if (!call.isConference()) {
      final Participant participant = call.participant;
      if (participant != null) {
        final VideoConsumer consumer = participant.getVideoConsumer();
        // The consumer is started or stopped only when its state differs, so it is never started
        // twice.
        if (consumer != null && consumer.isStarted() != enabled) {
          if (enabled) consumer.onStart();
          else consumer.onStop();
        }

        participant.sendingVideo.set(enabled);
      }
    }

    // isLocal true suppresses the event; setEnabled always passes false, so every flip it causes
    // posts one.
    if (!isLocal) rtcc.bus.post(new VideoEvent(call, sending.get(), this.enabled.get()));
  }

  public final synchronized void updateSending(boolean sending, boolean isLocal) {
    if (tornDown) return;
    // Same flip-only rule as updateEnabled, so a repeated value changes nothing.
    if (!this.sending.compareAndSet(!sending, sending)) return;

    final VideoProducer producer = this.producer.get();
    if (producer != null) {
      // Starts the producer on true and stops it on false; with no producer bound, or one already
      // collected, only the flag changes.
      if (sending) producer.onStart();
      else producer.onStop();
    }

    // The event carries both current flags, not only the one that changed.
    if (!isLocal) rtcc.bus.post(new VideoEvent(call, this.sending.get(), enabled.get()));
  }

  @SuppressWarnings("WeakerAccess")
  public static class CameraSource implements Parcelable {

    public final int id;
    public final int facing;
    public final int orientation;

    /**
     * Looked up once when the class loads; null if the device has no camera with that facing.
     */
    public static final CameraSource BACK = findByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    public static final CameraSource FRONT = findByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);

    public CameraSource(int id, int facing, int orientation) {
      this.id = id;
      this.facing = facing;
      this.orientation = orientation;
    }

    @Nullable
    public static CameraSource findByFacing(int facing) {
      final Camera.CameraInfo info = new Camera.CameraInfo();
      // Returns the first camera id with the requested facing; a camera whose info lookup throws
      // is skipped.
      for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
        try {
          Camera.getCameraInfo(i, info);
        } catch (Exception e) {
          e.printStackTrace();
          continue;
        }
        if (info.facing == facing) return new CameraSource(i, info.facing, info.orientation);
      }
      return null;
    }

    @Nullable
    public static CameraSource defaultCamera() {
      final int numberOfCameras = Camera.getNumberOfCameras();
      {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns camera 0 whatever its facing, or null when the device reports no cameras.
        if (numberOfCameras == 0) return null; //no camera on device
        Camera.getCameraInfo(0, info);
        return new CameraSource(0, info.facing, info.orientation);
      }
    }

    public boolean isBack() {
      return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public boolean isFront() {
      return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public String toString() {
      return "CameraSource{" +
              "id=" + id +
              ", facing=" + (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back") +
              ", orientation=" + orientation +
              '}';
    }

    public static final Creator<CameraSource> CREATOR = new Creator<CameraSource>() {

      @Override
      public CameraSource createFromParcel(Parcel in) {
        return new CameraSource(in);
      }

      @Override
      public CameraSource[] newArray(int size) {
        return new CameraSource[size];
      }
    };

    /**
     * Reads id, facing and orientation in the order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    public CameraSource(Parcel in) {
      this.id = in.readInt();
      this.facing = in.readInt();
      this.orientation = in.readInt();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeInt(facing);
      dest.writeInt(orientation);
    }
  }
}
