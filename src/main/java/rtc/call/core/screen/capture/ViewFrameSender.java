/*
 * The constructor starts a self-rescheduling loop on the main looper, and each tick queues the
 * captured bitmap on a single worker thread that sends it and then recycles it. The loop runs
 * until stop sets the volatile flag, removes the pending tick and shuts the worker down. A bitmap
 * still queued on the worker when stop runs is recycled without being sent.
 */
package rtc.call.core.screen.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.call.Sink;

/**
 * Shares a view until stopped: every {@link #PERIOD_MS} the view is drawn into a bitmap on the UI thread, and the bitmap
 * goes to the screen-share sink on a worker thread (the sink refuses the UI thread).
 */
public class ViewFrameSender implements Runnable {

    public static final long PERIOD_MS = 200;

    public final View view;
    public final Sink.ScreenShareSink sink;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean stopped;

    public ViewFrameSender(View view, Sink.ScreenShareSink sink) {
        this.view = view;
        this.sink = sink;
        handler.post(this);
    }

    @Override
    public void run() {
        if (stopped) return;
        // A view not yet laid out has zero width or height, and createBitmap throws on that, so
        // the tick is skipped but the loop keeps polling.
        if (sink != null && view.getWidth() > 0 && view.getHeight() > 0) {
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            worker.execute(() -> {
                // The flag is read again here because stop may run between capture and send.
                if (!stopped) sink.sendBitmap(bitmap);
                bitmap.recycle();
            });
        }
        handler.postDelayed(this, PERIOD_MS);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(this);
        worker.shutdown();
    }
}
