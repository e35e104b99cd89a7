/*
 * Drives a USB camera as a polled video source. onStart starts a handler thread that first sizes
 * the frame buffer from the profile (message 8) and then reads one frame at a time (message 1).
 * Each frame message re-posts itself at the profile's frame rate until the camera is stopped.
 * Pause, resume, autofocus and profile changes arrive as messages on the same handler, so size and
 * buffer changes happen on the camera thread between reads. onBind must come before onStart,
 * because it seeds the profile that message 8 reads.
 */
package app.core.universal.features.usb;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.call.Sink;
import app.call.VideoModule;
import app.call.VideoProducer;
import app.call.util.Logger;
import app.core.universal.session.CallSession;

import com.lanmezo.uvc.Device;
import com.lanmezo.uvc.DeviceManager;

import net.midanex.sdk.Call;

import uvc.standin.VideoStream;

/**
 * The attached USB camera as the call's video producer. While started, its thread reads the
 * camera's stream at the profile's size and sends each frame to the call's video sink. The
 * handler also takes the remote's camera commands: 3 pauses, 4 resumes, 7 runs the autofocus and
 * 8 applies the profile put in {@link #parameters}.
 */
public class UsbCameraView implements VideoProducer, Handler.Callback {

    public static final Logger LOG = Logger.create("UsbCameraView", "UsbCameraView");

    /**
     * Private: only this class schedules frame reads, while the command codes are public for
     * senders.
     */
    private static final int MSG_FRAME = 1;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_RESUME = 4;
    public static final int MSG_AUTOFOCUS = 7;
    public static final int MSG_PROFILE = 8;

    public final Device device;
    /**
     * Holds the profile and frame rate that the camera thread reads; a caller changes the profile
     * here and then sends MSG_PROFILE.
     */
    public final Call.CallOptions parameters = new Call.CallOptions();
    /**
     * Volatile because the camera thread reads these flags while other threads set them.
     */
    public volatile boolean started;
    public volatile boolean paused;
    /** The camera thread's handler, null while stopped. */
    public Handler handler;

    private HandlerThread thread;
    private volatile Sink.VideoSink sink;
    /**
     * Width, height and frame are touched only on the camera thread, by MSG_PROFILE and MSG_FRAME.
     */
    private int width;
    private int height;
    private byte[] frame;

    public UsbCameraView(Context context, Device device, CallSession session) {
        this.device = device;
        // The user answers the system dialog; the answer reaches DeviceManager, which connects.
        if (!device.hasPermission()) {
            // This only asks for permission; until it is granted the device has no stream and
            // frame reads are skipped.
            DeviceManager.instance(context).requestPermission(device.getDevice());
        }
    }

    @Override
    public void onBind(Call call, Sink.VideoSink sink) {
        if (LOG.debug) LOG.debugf("onBind(%s)", device);
        // The view starts with the call's profile; later changes arrive as message 8.
        parameters.getExtras().putSerializable("video.profile", call.options.getProfile());
        this.sink = sink;
    }

    @Override
    public void onStart() {
        if (LOG.debug) LOG.debugf("onStart(%s)", device);
        // Set before the thread starts, so the first MSG_FRAME re-posts itself.
        started = true;
        thread = new HandlerThread("UsbCamera");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        // Both messages are queued on one looper in this order, so the buffer exists before the
        // first read.
        handler.sendEmptyMessage(MSG_PROFILE);
        handler.sendEmptyMessage(MSG_FRAME);
    }

    @Override
    public void onStop() {
        if (LOG.debug) LOG.debugf("onStop(%s)", device);
        started = false;
        // Drops pending frames and commands; a frame read already running sees started as false
        // and does not re-post.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // The looper finishes the message in progress and then stops.
        thread.quitSafely();
        thread = null;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void onUnbind() {
        if (LOG.debug) LOG.debugf("onUnbind(%s)", device);
        sink = null;
    }

    public void setZoom(float zoom) {
        VideoStream stream = device.getStream();
        // With no stream, before permission or after a detach, the zoom request is ignored.
        if (stream != null) stream.setZoom(zoom);
    }

    public float getZoomLevel() {
        VideoStream stream = device.getStream();
        // Reports 0 when there is no stream.
        return stream != null ? stream.getZoom() : 0f;
    }

    @Override
    public boolean handleMessage(Message message) {
        // The stream is null until the permission is granted and after a detach.
        VideoStream stream = device.getStream();
        switch (message.what) {
            case MSG_FRAME:
                Sink.VideoSink videoSink = sink;
                // The read fills frame in place, and a frame is sent only when the read reports
                // success; otherwise the loop simply waits for the next tick.
                if (!paused && stream != null && videoSink != null && stream.read(frame, width, height)) {
                    videoSink.sendByteArray(frame, width, height, width, 0, ImageFormat.NV21);
                }
                if (started) {
                    // The delay counts from the end of this read, so read time adds to each
                    // period; e.g. 30 fps gives 1000 / 30 = 33 ms between reads.
                    message.getTarget().sendEmptyMessageDelayed(MSG_FRAME, 1000 / parameters.getFramerate());
                }
                return true;
            case MSG_PAUSE:
                // Pausing only stops sending; the read loop keeps running, so a resume takes
                // effect at the next tick.
                paused = true;
                return true;
            case MSG_RESUME:
                paused = false;
                return true;
            case MSG_AUTOFOCUS:
                if (stream != null) stream.autofocus();
                return true;
            case MSG_PROFILE:
                // Reads the profile last put into parameters, by onBind or by a caller before it
                // sent this message.
                VideoModule.VideoProfile profile = parameters.getProfile();
                width = profile.width;
                height = profile.height;
                // NV21 uses 12 bits per pixel (full-size luma plus quarter-size interleaved
                // chroma); e.g. 640×480 needs 640 * 480 * 3 / 2 = 460800 bytes.
                frame = new byte[width * height * 3 / 2];
                return true;
            default:
                // Unknown codes are reported to the Handler as not handled.
                return false;
        }
    }
}
