package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.call.Sink;
import app.call.VideoProducer;
import app.call.util.Logger;
import app.core.call.media.video.PausableMediaSource;
import net.midanex.sdk.Call;

/**
 * A video file played as the call's video: while the call sends video, the frame at the play position is shown here
 * and handed to the call's video sink, {@link #FPS} times a second, on a worker thread. The sound is not played.
 * The file is set with {@link #setVideoUri(Uri)}; the view is set with {@code call.videoSession.setProducer}.
 */
@Keep
public class MyVideoProducerPlayerView extends AppCompatImageView implements VideoProducer, PausableMediaSource {

    public static final Logger LOG = Logger.create("Universal", "PlayerView");
    public static final int FPS = 10;

    private Uri uri;
    private Sink.VideoSink sink;
    /** Stops the worker and frees the file. */
    private Runnable stopper;
    private long length;
    /** Play position in ms when {@link #since} was taken; the clock only runs while started and not paused. */
    private long position;
    private long since;
    private boolean started;
    private boolean paused;

    public MyVideoProducerPlayerView(Context context) {
        super(context);
    }

    public MyVideoProducerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The file to play, from its start. */
    public synchronized void setVideoUri(Uri uri) {
        this.uri = uri;
        position = 0;
        since = SystemClock.elapsedRealtime();
        if (started) {
            stopPlaying();
            startPlaying();
        }
    }

    @Override
    public void onBind(Call call, Sink.VideoSink videoSink) {
        LOG.debug("onBind()");
        sink = videoSink;
    }

    @Override
    public synchronized void onStart() {
        LOG.debug("onStart()");
        started = true;
        since = SystemClock.elapsedRealtime();
        startPlaying();
    }

    @Override
    public synchronized void onStop() {
        LOG.debug("onStop()");
        position = getDuration();
        started = false;
        stopPlaying();
    }

    @Override
    public void onUnbind() {
        LOG.debug("onUnbind()");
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

    public synchronized void setPaused(boolean paused) {
        if (this.paused == paused) return;
        position = getDuration();
        since = SystemClock.elapsedRealtime();
        this.paused = paused;
    }

    /** The play position in ms, at most the file's length. */
    public synchronized long getDuration() {
        final long now = position + (started && !paused ? SystemClock.elapsedRealtime() - since : 0);
        return length > 0 ? Math.min(now, length) : now;
    }

    private void startPlaying() {
        if (uri == null) return;
        final MediaMetadataRetriever source = new MediaMetadataRetriever();
        try {
            source.setDataSource(getContext(), uri);
            final String duration = source.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            length = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            LOG.error("play(%s) failed: %s", uri, e);
            release(source);
            return;
        }
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.scheduleAtFixedRate(() -> sendFrame(source), 0, 1000 / FPS, TimeUnit.MILLISECONDS);
        // The file is released on the worker, after its last frame.
        stopper = () -> {
            worker.execute(() -> release(source));
            worker.shutdown();
        };
    }

    private void stopPlaying() {
        if (stopper != null) stopper.run();
        stopper = null;
    }

    private static void release(MediaMetadataRetriever source) {
        try {
            source.release();
        } catch (Exception ignored) {
        }
    }

    private void sendFrame(MediaMetadataRetriever source) {
        final Sink.VideoSink target = sink;
        if (paused || target == null) return;
        final Bitmap frame;
        try {
            frame = source.getFrameAtTime(getDuration() * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return;
        }
        if (frame == null) return;
        post(() -> setImageBitmap(frame));
        target.sendBitmap(frame);
    }
}
