/*
 * Turns a WebView into a screen-share source. Between onStart and onStop, a ViewFrameSender holds
 * this view and the sink given to onBind; onStop stops it and clears the reference. Calls are
 * expected in the order onBind, onStart, onStop, onUnbind. onStop needs a prior onStart because it
 * calls stop on the sender without a null check. isStarted reports the span between onStart and
 * onStop.
 */
package net.midanex.sdk.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.Keep;

import app.universal.Checks;

import app.call.FrameProducer;
import app.call.Sink;
import rtc.call.core.screen.capture.ViewFrameSender;
import app.call.util.Logger;

import net.midanex.sdk.Call;

/**
 * A {@link WebView} that hands itself to a {@link ViewFrameSender} while started.
 *
 * @see ViewFrameSender
 * @see #onBind(Call, Sink.ScreenShareSink)
 */
@Keep
public class ScreenshareProducerWebView extends WebView implements FrameProducer {


    private static final Logger log = Logger.create(12);

    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
    private String who;
    private boolean isStarted;
    private Sink.ScreenShareSink sink;
    private ViewFrameSender sender;

    public ScreenshareProducerWebView(final Context context) {
        super(context);
        init();
    }

    public ScreenshareProducerWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenshareProducerWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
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
        // the caller's thread.
        postInvalidate();
    }

    @Override
    public void onUnbind() {
        if (log.enabled) log.log("onUnbind() %s", who);
        // The sender is not stopped here, so an unbind without a prior onStop leaves it running
        // with the old sink.
        sink = null;
        postInvalidate();
    }
}
