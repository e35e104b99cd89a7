package app.internal.extras.ar;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import app.call.Sink;
import app.call.VideoProducer;
import app.call.util.Logger;

import com.google.ar.sceneform.ArSceneView;

import net.midanex.sdk.Call;

/**
 * The call's video producer while AR runs: it copies the rendered scene about 15 times a second and sends it as
 * the outgoing video.
 */
public class ArRenderer implements VideoProducer {

    public static final Logger LOG = Logger.create("ArRenderer", "ArRenderer");

    public static final long FRAME_INTERVAL_MILLIS = 66;

    private static final HandlerThread THREAD = new HandlerThread("ArRenderer");

    static {
        THREAD.start();
    }

    public final SurfaceView surfaceView;
    public final SensorListener sensorListener;
    /**
     * The capture thread, shared by every renderer.
     */
    public final Handler handler = new Handler(THREAD.getLooper());
    private final Runnable capture = this::capture;
    private volatile Sink.VideoSink sink;
    private volatile boolean started;

    public ArRenderer(ArSceneView sceneView, SensorListener sensorListener) {
        this.surfaceView = sceneView;
        this.sensorListener = sensorListener;
    }

    public int getRotation() {
        return sensorListener.rotation;
    }

    @Override
    public void onBind(Call call, Sink.VideoSink videoSink) {
        sink = videoSink;
    }

    @Override
    public void onUnbind() {
        onStop();
        sink = null;
    }

    @Override
    public void onStart() {
        started = true;
        handler.post(capture);
    }

    @Override
    public void onStop() {
        started = false;
        handler.removeCallbacks(capture);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    private void capture() {
        final int width = surfaceView.getWidth();
        final int height = surfaceView.getHeight();
        if (!started) {
            return;
        }
        if (width == 0 || height == 0 || !surfaceView.getHolder().getSurface().isValid()) {
            handler.postDelayed(capture, FRAME_INTERVAL_MILLIS);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            PixelCopy.request(surfaceView, bitmap, result -> {
                final Sink.VideoSink videoSink = sink;
                if (result == PixelCopy.SUCCESS && started && videoSink != null) {
                    videoSink.sendBitmap(bitmap);
                }
                handler.postDelayed(capture, FRAME_INTERVAL_MILLIS);
            }, handler);
        } catch (Exception e) {
            LOG.error(e);
            handler.postDelayed(capture, FRAME_INTERVAL_MILLIS);
        }
    }
}
