/*
 * Makes a plain View the capture source for screen sharing. onBind stores the sink, onStart
 * creates a ViewFrameSender for this view and that sink, and onStop stops and drops it. Calls are
 * expected in the order onBind, onStart, onStop, onUnbind. onStop relies on a preceding onStart,
 * because it calls stop on the sender created there without a check.
 */
package net.midanex.sdk.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import app.universal.Checks;

import app.call.FrameProducer;
import app.call.Sink;
import rtc.call.core.screen.capture.ViewFrameSender;
import app.call.util.Logger;

import net.midanex.sdk.Call;

/**
 * A {@link View} that hands itself to a {@link ViewFrameSender} while started.
 *
 * @see ViewFrameSender
 * @see #onBind(Call, Sink.ScreenShareSink)
 */
@Keep
public class ScreenshareProducerView extends View implements FrameProducer {


    private static final Logger log = Logger.create(12);

    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
    private String who;
    private boolean isStarted;
    private Sink.ScreenShareSink sink;
    private ViewFrameSender sender;

    public ScreenshareProducerView(final Context context) {
        super(context);
        init();
    }

    public ScreenshareProducerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenshareProducerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // In the layout editor preview, setup is skipped and who stays null.
        if (isInEditMode()) {
            return;
        }
        who = Checks.viewName(this);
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
        // Uses the sink stored by onBind; before onBind or after onUnbind it is null.
        sender = new ViewFrameSender(this, sink);
    }

    @Override
    public void onStop() {
        if (log.enabled) log.log("onStop() %s", who);
        isStarted = false;
        sender.stop();
        sender = null;
        // postInvalidate works from any thread, so the redraw after stopping does not depend on
        // where onStop is called.
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.enabled) log.log("onUnbind() %s", who);
        // A running sender is left alone here; only onStop stops it.
        sink = null;
        postInvalidate();
    }
}
