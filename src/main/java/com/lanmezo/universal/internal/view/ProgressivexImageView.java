/*
 * An image view with no behavior of its own, plus three static queries that each return false
 * whatever the state.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture exchanged progressively during a call: one this side sends, one received from the remote side, or
 * the automatic demo. The button bars ask which of these is on screen: none, as nothing in this build shows one.
 */
@Keep
public class ProgressivexImageView extends AppCompatImageView {

    public ProgressivexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always false, so it holds no state to keep in step.
     */
    public static boolean isSending() {
        return false;
    }

    public static boolean isReceiving() {
        return false;
    }

    public static boolean isRunning() {
        return false;
    }
}
