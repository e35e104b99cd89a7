/*
 * Keeps a play position on the elapsed-realtime clock without decoding or sending frames: onBind
 * and onUnbind do nothing. State changes only in onStart, onStop and setPaused. Each change first
 * folds the running time into position and then restarts since, so getDuration is position plus
 * the time elapsed since the last change while running.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import app.call.Sink;
import app.call.VideoProducer;
import app.core.call.media.video.PausableMediaSource;
import net.midanex.sdk.Call;

/**
 * A video file played as the call's video, set with {@code call.videoSession.setProducer} (nothing in this build plays
 * one): the state reply reads whether it plays, whether it is paused and its play position.
 */
@Keep
public class MyVideoProducerPlayerView extends AppCompatImageView implements VideoProducer, PausableMediaSource {

    /** Play position in ms when {@link #since} was taken; the clock only runs while started and not paused. */
    private long position;
    /**
     * elapsedRealtime in ms at the last start, pause or resume.
     */
    private long since;
    private boolean started;
    private boolean paused;

    public MyVideoProducerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBind(Call call, Sink.VideoSink videoSink) {
    }

    @Override
    public synchronized void onStart() {
        started = true;
        // position is not reset, so a restart continues where onStop left off.
        since = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onStop() {
        // The position is read before started goes false; otherwise the time since the last change
        // would be lost.
        position = getDuration();
        started = false;
    }

    @Override
    public void onUnbind() {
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
        // The time is folded using the old paused flag, before the flag changes.
        position = getDuration();
        since = SystemClock.elapsedRealtime();
        this.paused = paused;
    }

    /** The play position in ms. */
    public synchronized long getDuration() {
        // For example, start and let 3000 ms pass, then pause: position is 3000. Resume, and 2000
        // ms later this returns 5000.
        return position + (started && !paused ? SystemClock.elapsedRealtime() - since : 0);
    }
}
