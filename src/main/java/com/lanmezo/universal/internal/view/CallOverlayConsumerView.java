/*
 * A video consumer view that sizes itself to the last frame's bitmap and hides while it has none.
 * Visibility is updated through a posted runnable. onFrame posts that runnable only on the first
 * frame after start or stop, and onStop clears the bitmap so the view hides and the next frame
 * shows it again.
 */
package com.lanmezo.universal.internal.view;

import app.universal.Checks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import rtc.call.core.util.Size;

import net.midanex.sdk.Frame;
import net.midanex.sdk.internal.view.VideoConsumerView;

@Keep
public class CallOverlayConsumerView extends VideoConsumerView {

    private Bitmap bitmap;

    private final Runnable updateVisibility = new Runnable() {
        @Override
        public void run() {
            updateVisibility();
        }
    };

    public CallOverlayConsumerView(Context context) {
        super(context);
        init();
    }

    public CallOverlayConsumerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallOverlayConsumerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        isInEditMode();
    }

    private void updateVisibility() {
        setVisibility(bitmap == null ? GONE: VISIBLE);
    }

    @Override
    public void onFrame(Frame frame) {
        super.onFrame(frame);
        if(bitmap == null) {
            post(updateVisibility);
        }
        bitmap = frame.bitmap;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(bitmap == null) {
            setMeasuredDimension(0, 0);
        } else {
            final Size size = Checks.measure(widthMeasureSpec, heightMeasureSpec, bitmap.getWidth(), bitmap.getHeight());
            setMeasuredDimension(size.width, size.height);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        post(updateVisibility);
    }

    @Override
    public void onStop() {
        super.onStop();
        bitmap = null;
        post(updateVisibility);
    }
}
