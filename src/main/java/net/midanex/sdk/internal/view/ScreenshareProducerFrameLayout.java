/*
 * Lets a FrameLayout and its children be captured for screen sharing. The call binds a sink,
 * onStart hands this layout and that sink to a new ViewFrameSender, and onStop stops and releases
 * that sender. Calls are expected in the order onBind, onStart, onStop, onUnbind. onStop assumes
 * onStart has run, since it calls stop on the sender onStart created. isStarted reports the span
 * between onStart and onStop.
 */
package net.midanex.sdk.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.universal.Checks;

import app.call.FrameProducer;
import app.call.Sink;
import rtc.call.core.screen.capture.ViewFrameSender;
import app.call.util.Logger;

import net.midanex.sdk.Call;

/**
 * A {@link FrameLayout} that hands itself to a {@link ViewFrameSender} while started.
 *
 * @see ViewFrameSender
 * @see #onBind(Call, Sink.ScreenShareSink)
 */
@Keep
public class ScreenshareProducerFrameLayout extends FrameLayout implements FrameProducer {


    private static final Logger log = Logger.create(12);

    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
    private String who;

    private boolean isStarted;

    private Sink.ScreenShareSink sink;
    private ViewFrameSender sender;

    public ScreenshareProducerFrameLayout(final Context context) {
        super(context);
        init();
    }

    public ScreenshareProducerFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenshareProducerFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // In the layout editor preview, setup is skipped and who stays null.
        if (isInEditMode()) {
            return;
        }
        who = Checks.viewName(this);
        // ViewGroups skip their own drawing by default; clearing the flag lets invalidation redraw
        // the layout itself, not only its children.
        setWillNotDraw(false);
    }


    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onBind(Call call, Sink.ScreenShareSink sink) {
        if (log.enabled) log.log("onBind() %s", who);
        this.sink = sink;
    }

    @Override
    public void onStart() {
        if (log.enabled) log.log("onStart() %s", who);
        isStarted = true;
        // Uses the sink stored by onBind; if onBind has not run, or onUnbind has cleared it, the
        // sender receives null.
        sender = new ViewFrameSender(this, sink);
    }

    @Override
    public void onStop() {
        if (log.enabled) log.log("onStop() %s", who);
        isStarted = false;
        sender.stop();
        sender = null;
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.enabled) log.log("onUnbind() %s", who);
        // A running sender is not stopped here; that is left to onStop.
        sink = null;
        postInvalidate();
    }
}
