/*
 * A frame producer for screen sharing with two capture paths, chosen in onStart. If startCapture
 * stored a MediaProjection, the screen is mirrored into an ImageReader on a private thread, and
 * each image becomes a bitmap for the sink. Otherwise a ViewFrameSender captures this view's root
 * window. The projection is static and guarded by the class lock, so it outlives any one view. The
 * call drives onBind, onStart, onStop and onUnbind in that order, and onStop tears down whichever
 * path onStart built.
 */
package app.core.universal.features.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Keep;

import app.call.FrameProducer;
import app.call.Sink;
import app.call.util.Logger;
import net.midanex.sdk.Call;
import rtc.call.core.screen.capture.ViewFrameSender;

/**
 * The device's screen as the call's share (screencast), set with {@code call.shareSession.setProducer}: while the
 * share is sent, the screen that a MediaProjection captures goes to the call's screen-share sink. The call screen
 * asks for the projection (MediaProjectionManager.createScreenCaptureIntent()) and hands its result to
 * {@link #startCapture}; without one, the window holding this view is shared. {@link #stopCapture} ends it.
 */
@Keep
public class ScreenShareView extends View implements FrameProducer, ImageReader.OnImageAvailableListener {

    public static final Logger LOG = Logger.create("Universal", "ScreenShare");

    /**
     * Static, so the grant from the capture intent survives view recreation; all reads and writes
     * take the class lock.
     */
    private static MediaProjection projection;

    /**
     * Set between onBind and onUnbind; onImageAvailable reads it on the capture thread and drops
     * the frame when it is null.
     */
    private Sink.ScreenShareSink sink;
    private boolean started;
    private ViewFrameSender windowSender;
    private HandlerThread thread;
    private ImageReader reader;
    private VirtualDisplay display;

    public ScreenShareView(Context context) {
        super(context);
    }

    public ScreenShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the projection granted by the user (the capture intent's result) until {@link #stopCapture}. */
    public static synchronized void startCapture(Context context, int resultCode, Intent data) {
        // Stops any earlier projection first, so at most one is held at a time.
        stopCapture(context);
        final MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Takes effect at the next onStart, which reads the field once when it builds the capture
        // path.
        projection = manager.getMediaProjection(resultCode, data);
    }

    public static synchronized void stopCapture(Context context) {
        // With no projection held, this only clears the field.
        if (projection != null) projection.stop();
        projection = null;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void onBind(Call call, Sink.ScreenShareSink sink) {
        LOG.debug("onBind()");
        this.sink = sink;
    }

    @Override
    public void onStart() {
        LOG.debug("onStart()");
        // Set before either path is built, so isStarted reports true on the window path as well.
        started = true;
        final MediaProjection granted;
        // Copies the field under the class lock, so a concurrent startCapture or stopCapture
        // cannot swap it during setup.
        synchronized (ScreenShareView.class) {
            granted = projection;
        }
        if (granted == null) {
            // Without a projection, only the window that holds this view is captured, not the
            // whole screen.
            windowSender = new ViewFrameSender(getRootView(), sink);
            return;
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Capped at 1, so the capture never exceeds the screen's own size; below that, the factor
        // is whatever Sink.fitScale returns for the screen size and the 1920 * 1080 pixel count,
        // e.g. 0.75 on a 2560×1440 screen gives 1920×1080.
        final double scale = Math.min(1, Sink.fitScale(metrics.widthPixels, metrics.heightPixels, 1920 * 1080));
        // The casts truncate, so scaled sizes round down.
        final int width = (int) (metrics.widthPixels * scale);
        final int height = (int) (metrics.heightPixels * scale);
        // A dedicated thread keeps image conversion off the main thread.
        thread = new HandlerThread("ScreenShareView");
        thread.start();
        // Two images can be buffered, which lets acquireLatestImage skip to the newest one instead
        // of stalling the display.
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(this, new Handler(thread.getLooper()));
        // AUTO_MIRROR makes the virtual display show the device's main screen, rendered into the
        // reader's surface at the scaled size and the screen's density.
        display = granted.createVirtualDisplay("ScreenShareView", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    @Override
    public void onStop() {
        LOG.debug("onStop()");
        started = false;
        // Each resource is released only if its path was built, so this works after either onStart
        // branch and after a second call.
        if (windowSender != null) windowSender.stop();
        windowSender = null;
        // Releasing the display first stops new images from reaching the reader.
        if (display != null) display.release();
        display = null;
        if (thread != null) {
            // The reader is closed on its own thread, after any image callback already queued
            // there, rather than from this thread while a callback may be using it.
            final ImageReader closing = reader;
            new Handler(thread.getLooper()).post(closing::close);
            // quitSafely still runs the close posted just above, because that message was queued
            // before the quit.
            thread.quitSafely();
        }
        thread = null;
        reader = null;
    }

    @Override
    public void onUnbind() {
        LOG.debug("onUnbind()");
        // A frame callback that arrives after this sees null and drops the image.
        sink = null;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // try-with-resources closes the image on every path and returns its buffer to the reader,
        // which holds at most two.
        try (Image image = imageReader.acquireLatestImage()) {
            final Sink.ScreenShareSink target = sink;
            // acquireLatestImage returns null when no new image is ready.
            if (image == null || target == null) return;
            // RGBA_8888 images have a single plane.
            final Image.Plane plane = image.getPlanes()[0];
            // Rows may be padded: the bitmap takes the padding, then is cropped to the screen.
            final Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
            // A raw copy of the whole plane, padding included, which is why the bitmap width
            // follows the row stride.
            padded.copyPixelsFromBuffer(plane.getBuffer());
            // The crop drops the padding columns, so the sink gets a bitmap of exactly the image's
            // width and height.
            target.sendBitmap(Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight()));
        } catch (RuntimeException e) {
            // A failed conversion loses only this frame; the next image is handled as usual.
            LOG.error("frame lost: %s", e);
        }
    }
}
