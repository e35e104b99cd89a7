/*
 * Drives the legacy android.hardware.Camera as a call's video producer through the VideoModule
 * lifecycle: onBind, onStart, onStop, onUnbind. onBind copies settings from the call options and
 * opens the camera, and apply sets the preview size, format, zoom, flash and focus. startPreview
 * runs only once the surface exists and the picture is not paused. Frames are sent only between
 * onStart and onStop, one at a time, through a single-thread executor. A static liveCamera,
 * guarded by the class lock, records the open camera so shutdownLiveQr can release it without a
 * view.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.call.Sink;
import app.call.VideoModule;
import app.call.VideoProducer;
import app.call.util.Logger;
import app.core.call.media.video.PausableMediaSource;
import app.universal.device.video.source.VideoSourceCallbacks;
import net.midanex.sdk.Call;

/**
 * The local camera as the call's video: shows its preview and, while the call sends video and the picture is not
 * paused, hands each preview frame (NV21) to the call's video sink on a worker thread. Set with
 * {@link VideoModule#setProducer}: the camera opens at bind, with the call options' source, profile, zoom, flash and
 * focus, and is released at unbind.
 */
@Keep
public class MyVideoProducerCameraView extends SurfaceView implements VideoProducer, PausableMediaSource,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final Logger LOG = Logger.create("Universal", "CameraView");

    /** The camera a view holds open, released when the call ends even if no view unbinds. */
    private static Camera liveCamera;

    /**
     * True while a frame is queued or being sent. onPreviewFrame drops frames while it is set, so
     * at most one frame waits on the worker.
     */
    private final AtomicBoolean sending = new AtomicBoolean();
    private Sink.VideoSink sink;
    private VideoModule.CameraSource source;
    /**
     * Used until onBind reads the call's profile.
     */
    private VideoModule.VideoProfile profile = VideoModule.VideoProfile.VGA;
    private Camera camera;
    /**
     * The preview size the camera actually accepted, read back after apply. Frames are described
     * with it, not with the requested profile.
     */
    private Camera.Size size;
    /**
     * Created in onStart and shut down and cleared in onStop. While it is null, no frame is sent.
     */
    private ExecutorService worker;
    private VideoSourceCallbacks.Callback sourceCallback;
    /**
     * Set by the surface callbacks, because preview can only start on a live surface.
     */
    private boolean surfaceReady;
    private boolean started;
    private boolean paused;
    private boolean flashAvailable;
    private boolean flashEnabled;
    /**
     * Read from the options only in onBind; no setter changes it.
     */
    private boolean autofocus = true;
    /**
     * A fraction from 0 to 1 of the camera's maximum zoom.
     */
    private float zoom;

    public MyVideoProducerCameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MyVideoProducerCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Releases the camera still open at the call's end. */
    public static synchronized void shutdownLiveQr() {
        if (liveCamera == null) return;
        // The callback is cleared before release, so no further frame reaches a view.
        liveCamera.setPreviewCallback(null);
        liveCamera.release();
        liveCamera = null;
    }

    @Override
    public void onBind(Call call, Sink.VideoSink videoSink) {
        LOG.debug("onBind()");
        sink = videoSink;
        final Call.CallOptions options = call.options;
        // A null source in the options falls back to the default camera. If that is null as well,
        // open only logs a warning.
        source = options.getSource() != null ? options.getSource() : VideoModule.CameraSource.defaultCamera();
        profile = options.getProfile();
        zoom = options.getZoom();
        flashEnabled = options.isFlashEnabled();
        autofocus = options.isAutofocus();
        open();
    }

    @Override
    public void onStart() {
        LOG.debug("onStart()");
        // A new executor on each start, because a shut-down executor cannot be reused.
        worker = Executors.newSingleThreadExecutor();
        started = true;
    }

    @Override
    public void onStop() {
        LOG.debug("onStop()");
        started = false;
        // shutdown lets a frame already queued finish. A later execute is rejected, and
        // onPreviewFrame catches the rejection.
        if (worker != null) worker.shutdown();
        worker = null;
    }

    @Override
    public void onUnbind() {
        LOG.debug("onUnbind()");
        // Closing releases the camera and calls the source callback's stop.
        close();
        sink = null;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /** Holds the picture (no frame is sent, the preview stops) or lets it run again. */
    public void setPaused(boolean paused) {
        // The flag is stored even with no camera open, so a camera opened later starts without
        // preview until unpaused.
        this.paused = paused;
        if (camera == null) return;
        if (paused) camera.stopPreview();
        else startPreview();
    }

    @Nullable
    public VideoModule.CameraSource getSource() {
        return source;
    }

    /** Switches to another camera, reopened at once when one is open. */
    public void setSource(VideoModule.CameraSource source) {
        // A null source, or one with the current id, is ignored, so reselecting the same camera
        // does not reopen it.
        if (source == null || (this.source != null && this.source.id == source.id)) return;
        this.source = source;
        // With no camera open, the choice is only stored for the next open.
        if (camera == null) return;
        close();
        open();
    }

    /** Zoom as a fraction (0..1) of the camera's range. */
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        this.zoom = Math.max(0f, Math.min(1f, zoom));
        apply();
    }

    public boolean isFlashAvailable() {
        // flashAvailable is measured at open, so it counts only while a camera is open.
        return camera != null && flashAvailable;
    }

    public boolean isFlashEnabled() {
        return isFlashAvailable() && flashEnabled;
    }

    /** Torch on or off, where the camera has one. */
    public void setFlashEnabled(boolean enabled) {
        // Stored even with no camera open; apply uses it on the next open.
        flashEnabled = enabled;
        apply();
    }

    /** The preview size nearest to the profile, applied at once. */
    public void setProfile(VideoModule.VideoProfile profile) {
        this.profile = profile;
        if (camera == null) return;
        // Preview is stopped before the size changes, as the Camera API requires when changing
        // preview size.
        camera.stopPreview();
        apply();
        startPreview();
    }

    public void setSourceCallback(VideoSourceCallbacks.Callback callback) {
        sourceCallback = callback;
    }

    private void open() {
        // A second open is a no-op, so switching cameras needs close first, as setSource does.
        if (camera != null) return;
        if (source == null) {
            LOG.warn("open() no camera on this device");
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is busy or missing; the view
            // then stays without a camera.
            camera = Camera.open(source.id);
        } catch (RuntimeException e) {
            LOG.error("open(%s) failed: %s", source, e);
            return;
        }
        // The class lock is shared with close and shutdownLiveQr because liveCamera is static
        // across all views.
        synchronized (MyVideoProducerCameraView.class) {
            liveCamera = camera;
        }
        final List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        // Flash counts as available only when torch mode is supported, since torch is the only
        // mode apply turns on.
        flashAvailable = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        // apply runs after flashAvailable is set, because it decides whether to touch the flash
        // mode.
        apply();
        camera.setPreviewCallback(this);
        startPreview();
        // start fires only after a successful open, including the reopen in setSource.
        if (sourceCallback != null) sourceCallback.start();
    }

    private void apply() {
        if (camera == null) return;
        final Camera.Parameters parameters = camera.getParameters();
        Camera.Size nearest = null;
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // The nearest size is chosen by pixel count. For a 640x480 profile (307200 pixels),
            // 720x480 is 38400 off and wins over 640x360, which is 76800 off.
            final int wanted = profile.width * profile.height;
            for (Camera.Size s : sizes) {
                // The strict less-than keeps the earlier size on a tie.
                if (nearest == null || Math.abs(s.width * s.height - wanted) < Math.abs(nearest.width * nearest.height - wanted))
                    nearest = s;
            }
        }
        if (nearest != null) parameters.setPreviewSize(nearest.width, nearest.height);
        // NV21 is the format onPreviewFrame declares when sending each frame.
        parameters.setPreviewFormat(ImageFormat.NV21);
        // For example, zoom 0.5 with a maximum zoom index of 30 sets index 15.
        if (parameters.isZoomSupported()) parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
        if (flashAvailable)
            parameters.setFlashMode(flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        final List<String> focusModes = parameters.getSupportedFocusModes();
        if (autofocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        try {
            // A refused parameter set is only logged, and the camera keeps its earlier parameters.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LOG.error("apply() refused: %s", e);
        }
        // Read back from the camera, so the size stays correct even when setParameters was
        // refused.
        size = camera.getParameters().getPreviewSize();
    }

    private void startPreview() {
        // Any missing condition only defers the start: surfaceCreated, setPaused(false),
        // setProfile and open each call this again.
        if (camera == null || paused || !surfaceReady) return;
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LOG.error("startPreview() failed: %s", e);
        }
    }

    private void close() {
        if (camera == null) return;
        synchronized (MyVideoProducerCameraView.class) {
            // When shutdownLiveQr has already released the camera and cleared liveCamera, the
            // release is not repeated.
            if (liveCamera == camera) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                liveCamera = null;
            }
        }
        // The field is cleared in every case, so the next open creates a new camera.
        camera = null;
        // stop is called on every close, including a source switch, before open calls start again.
        if (sourceCallback != null) sourceCallback.stop();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each field is read once into a local, so the checks and the queued send use the same
        // values.
        final Sink.VideoSink target = sink;
        final ExecutorService executor = worker;
        final Camera.Size frameSize = size;
        if (!started || paused || data == null || target == null || executor == null || frameSize == null) return;
        // A frame is dropped while the previous one is still being sent.
        if (!sending.compareAndSet(false, true)) return;
        // The current source's orientation travels with each frame.
        final int orientation = source.orientation;
        try {
            executor.execute(() -> {
                try {
                    target.sendByteArray(data, frameSize.width, frameSize.height, frameSize.width, orientation, ImageFormat.NV21);
                } finally {
                    // Cleared in finally, so a send that throws does not block every later frame.
                    sending.set(false);
                }
            });
        } catch (RejectedExecutionException e) {
            // The executor rejects the task when it was shut down after the check. Resetting the
            // flag lets sending resume after the next onStart.
            sending.set(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Preview stops with the surface, but the camera stays open, and surfaceCreated restarts
        // preview.
        if (camera != null) camera.stopPreview();
    }
}
