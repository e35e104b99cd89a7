/*
 * Pushes locally made images into an active call through Jni, as video, screen share or a DC
 * share. Each send first requires a non-main thread, then the shared canSend check (not torn down,
 * Rtcc connected, call active), then the readiness and size checks for its stream, and only then
 * hands the frame to the native call and returns that call's result. A failed check returns false,
 * while VideoSink and DcShareSink throw on a null image. tornDown is volatile, so a flag set on
 * one thread is seen by senders on another. fitScale computes a resize factor for a pixel budget.
 */
package app.call;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.universal.Checks;
import app.call.util.Logger;
import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public abstract class Sink {

  public static final Logger log = Logger.get(18);

  @NonNull
  public final Rtcc rtcc;
  @NonNull
  public final Call call;

  public volatile boolean tornDown;

  public Sink(@NonNull Rtcc rtcc, @NonNull Call call) {
    this.rtcc = rtcc;
    this.call = call;
  }

  // Throws on the main looper's thread after reporting the exception; threads without a looper get
  // null from myLooper and pass.
  public void assertBackground() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      final IllegalStateException exception = new IllegalStateException("[Sink] must be use from a background thread");
      Checks.reportException(exception);
      throw exception;
    }
  }

  // tornDown is checked first, so a torn-down sink answers false without querying Rtcc. A
  // non-CONNECTED Rtcc returns false without logging, while the call status check goes through
  // Checks with this logger.
  public boolean canSend() {
    //noinspection ConstantConditions
    if (tornDown) {
      if (log.infoEnabled) Log.i(log.tag, "Sink must not be [teardown]");
      return false;
    }
    if (rtcc.status() != Rtcc.Status.CONNECTED) {
      return false;
    }
    return Checks.checkCallStatus(log, call, Call.CallStatus.ACTIVE);
  }

  public static class VideoSink extends Sink {

    public VideoSink(@NonNull Rtcc rtcc, @NonNull Call call) {
      super(rtcc, call);
    }

    public boolean sendByteArray(@Nullable byte[] data, int width, int height, int rowStride, @IntRange(from = 0, to = 360) int orientation, int format) {
      assertBackground();
      // The null check comes before canSend, so a null frame throws even when sending would have
      // failed anyway.
      if (data == null) throw Checks.illegalArgument("[data] must not be null");
      if (!canSend()) return false;
      if (!call.videoSession.isReady()) {
        if (log.errorEnabled) Log.e(log.tag, "[Call] is not ready to send video");
        return false;
      }
      if (!Checks.checkVideoSize(log, width, height)) return false;
      // Both ends are inclusive: 0 and 360 pass, while -90 or 450 return false.
      if (orientation < 0 || orientation > 360) {
        log.error("[orientation] must be in range [0 - 360] but is [%d]", orientation);
        return false;
      }
      return Jni.nSendVideoByteArray(data, width, height, rowStride, orientation, format);
    }

    public boolean sendByteBuffer(@Nullable ByteBuffer data, int width, int height, int rowStride, @IntRange(from = 0, to = 360) int orientation, int format) {
      assertBackground();
      if (data == null) throw Checks.illegalArgument("[data] must not be null");
      if (!canSend()) return false;
      if (!call.videoSession.isReady()) {
        if (log.errorEnabled) Log.e(log.tag, "[Call] is not ready to send video");
        return false;
      }
      if (!Checks.checkVideoSize(log, width, height)) return false;
      if (orientation < 0 || orientation > 360) {
        log.error("[orientation] must be in range [0 - 360] but is [%d]", orientation);
        return false;
      }
      return Jni.nSendVideoByteBuffer(data, width, height, rowStride, orientation, format);
    }

    public boolean sendBitmap(@Nullable Bitmap bitmap) {
      assertBackground();
      if (bitmap == null) throw Checks.illegalArgument("[bitmap] must not be null");
      if (!canSend()) return false;
      if (!call.videoSession.isReady()) {
        if (log.errorEnabled) Log.e(log.tag, "[Call] is not ready to send video");
        return false;
      }
      if (bitmap.isRecycled()) {
        if (log.errorEnabled) Log.e(log.tag, "[bitmap] must not be recycled");
        return false;
      }
      final int width = bitmap.getWidth();
      final int height = bitmap.getHeight();
      if (!Checks.checkVideoSize(log, width, height)) return false;
      // Width and height are read only for the size check, because the native call takes the
      // bitmap itself.
      return Jni.nSendVideoBitmap(bitmap, 0, 0, 3);
    }
  }

  public static class ScreenShareSink extends Sink {

    public ScreenShareSink(@NonNull Rtcc rtcc, @NonNull Call call) {
      super(rtcc, call);
    }

    public boolean sendBitmap(@Nullable Bitmap bitmap) {
      assertBackground();
      if (!canSend()) return false;
      if (!call.shareSession.isReady()) {
        if (log.errorEnabled) Log.e(log.tag, "[Call] is not ready to send screenshare");
        return false;
      }
      if (bitmap.isRecycled()) {
        if (log.errorEnabled) Log.e(log.tag, "[bitmap] must not be recycled");
        return false;
      }
      final int width = bitmap.getWidth();
      final int height = bitmap.getHeight();
      if (!Checks.checkShareSize(log, width, height)) return false;
      return Jni.nSendShareBitmap(bitmap, 0, 0, 3);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean sendByteBuffer(@Nullable ByteBuffer data, int width, int height, int rowStride, @IntRange(from = 0, to = 360) int orientation, int format) {
      assertBackground();
      if (!canSend()) return false;
      if (!call.shareSession.isReady()) {
        if (log.errorEnabled) Log.e(log.tag, "[Call] is not ready to send screenshare");
        return false;
      }
      // Unlike VideoSink, orientation is passed on without a range check.
      if (!Checks.checkShareSize(log, width, height)) return false;
      return Jni.nSendShareByteBuffer(data, width, height, rowStride, orientation, format);
    }
  }

  public static class DcShareSink extends Sink {

    public DcShareSink(@NonNull Rtcc rtcc, @NonNull Call call) {
      super(rtcc, call);
    }

    public boolean sendBitmap(@Nullable Bitmap bitmap) {
      assertBackground();
      if (!canSend()) return false;
      if (bitmap == null) throw Checks.illegalArgument("[bitmap] must not be null");
      if (bitmap.isRecycled()) {
        if (log.errorEnabled) Log.e(log.tag, "[bitmap] must not be recycled");
        return false;
      }
      // A heap buffer sized to the bitmap's byte count, so array() below returns its backing
      // array.
      final ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
      // The copy advances the position and the rewind that follows resets it to 0; the Buffer cast
      // binds the call to Buffer.rewind(), which exists on every Java version.
      bitmap.copyPixelsToBuffer(buffer);
      ((Buffer) buffer).rewind();
      // The row stride is width * 4, e.g. 400 for a 100-pixel-wide bitmap, which takes four bytes
      // per pixel.
      return Jni.nDCShareSend(buffer.array(), bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 4, 3, -1);
    }
  }

  // Returns the factor to apply to both sides so the area comes to maxPixels with the aspect ratio
  // kept. For 1920x1080 with 921600, the aspect is 1.778, the shorter edge is sqrt(921600/1.778) =
  // 720, and the scale is 720/1080 = 0.667, giving 1280x720. The factor can also enlarge: 640x480
  // at 921600 gives about 1.73. A non-positive side returns 1.0.
  public static double fitScale(int width, int height, int maxPixels) {
    if (width <= 0 || height <= 0) return 1.0;
    final double aspectRatio = (double) Math.max(width, height) / Math.min(width, height);
    final double targetShorterEdge = Math.sqrt(maxPixels / aspectRatio);
    // Both terms are equal in exact arithmetic, and taking the minimum keeps the smaller one when
    // rounding makes them differ.
    return Math.min(targetShorterEdge / Math.min(width, height), aspectRatio * targetShorterEdge / Math.max(width, height));
  }
}
