package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import app.call.event.Subscribe;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.ProgressivexStopEvent;

/**
 * Shows a picture exchanged progressively during a call: one this side sends, one received from the remote side, or
 * the automatic demo. The button bars ask which of these is on screen; it ends when the view leaves the screen, is
 * cleared, or the remote side stops sharing ({@link ProgressivexStopEvent}).
 */
@Keep
public class ProgressivexImageView extends AppCompatImageView {

    public enum Mode {
        SENDING, RECEIVING, AUTODEMO
    }

    private static volatile Mode shown;

    public ProgressivexImageView(Context context) {
        super(context);
    }

    public ProgressivexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isSending() {
        return shown == Mode.SENDING;
    }

    public static boolean isReceiving() {
        return shown == Mode.RECEIVING;
    }

    public static boolean isRunning() {
        return shown == Mode.AUTODEMO;
    }

    public void show(Bitmap picture, Mode mode) {
        setImageBitmap(picture);
        setVisibility(VISIBLE);
        shown = mode;
    }

    public void clear() {
        setImageDrawable(null);
        setVisibility(GONE);
        shown = null;
    }

    @Subscribe
    public void onProgressivexStop(ProgressivexStopEvent event) {
        clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) Rtcc.instance().bus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) Rtcc.instance().bus().unregister(this);
        clear();
        super.onDetachedFromWindow();
    }
}
