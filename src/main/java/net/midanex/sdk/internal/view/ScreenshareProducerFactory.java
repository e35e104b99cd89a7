/*
 * Wraps an arbitrary View as a FrameProducer. from rejects null and returns a ViewProducer that
 * holds the view only through a WeakReference, so the producer does not keep it alive. onBind
 * stores the sink, and onStart creates a ViewFrameSender for the view and that sink. onStop stops
 * and discards the sender, and onUnbind clears the sink. onBind therefore has to come before
 * onStart for the sender to get a sink.
 */
package net.midanex.sdk.internal.view;

import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

import app.universal.Checks;

import app.call.FrameProducer;
import app.call.Sink;
import rtc.call.core.screen.capture.ViewFrameSender;
import app.call.util.Logger;

import java.lang.ref.WeakReference;

import net.midanex.sdk.Call;

@Keep
public final class ScreenshareProducerFactory {

    /**
     * Fails fast with the exception from Checks.nullArgument instead of building a producer around
     * nothing.
     */
    public static FrameProducer from(View view) {
        if (view == null) {
            throw Checks.nullArgument("[view] must not be null");
        }
        return new ViewProducer(view);
    }

    public static final Logger log = Logger.create(12);

    public static class ViewProducer implements FrameProducer {

        public final WeakReference<View> viewRef;
        public final String who;

        public Sink.ScreenShareSink sink;
        public ViewFrameSender sender;
        public boolean started;

        ViewProducer(View view) {
            this.viewRef = new WeakReference<>(view);
            who = Checks.viewName(view);
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public void onBind(Call call, Sink.ScreenShareSink sink) {
            if (log.enabled) log.log("onBind() %s", who);
            this.sink = sink;
        }

        @Override
        public void onStart() {
            if (log.enabled) log.log("onStart() %s", who);
            // If the view has been garbage collected, nothing is captured and started stays false.
            if (viewRef.get() == null) {
                if (log.errorEnabled) Log.e(log.tag, "[view] reference is null");
                return;
            }
            started = true;
            // The sink is whatever onBind stored; before onBind or after onUnbind it is null.
            sender = new ViewFrameSender(viewRef.get(), sink);
        }

        @Override
        public void onStop() {
            if (log.enabled) log.log("onStop() %s", who);
            started = false;
            // sender stays null when onStart returned early, hence the check.
            if (sender != null) {
                sender.stop();
                sender = null;
            }
        }

        @Override
        public void onUnbind() {
            if (log.enabled) log.log("onUnbind() %s", who);
            // Only the sink is dropped; a running sender is stopped by onStop, not here.
            sink = null;
        }

    }
}
