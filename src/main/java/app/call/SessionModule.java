/*
 * Keeps the screen-share state of a call and drives the bound producer and consumer from it. The
 * core's reports flip sending and receiving through compareAndSet, so a repeated report changes
 * nothing. A flip starts or stops whichever side is bound, and a receiving flip also resumes or
 * pauses the call's share fetcher. Binding a new producer or consumer first stops and unbinds the
 * old one, then starts the new one at once if the matching flag is set. Every mutator is
 * synchronized on the module, so binding and starting never interleave.
 */
package app.call;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import app.call.util.Logger;
import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * The screen share of a call. The core reports when this side shares (setSending, the sending side) and when the
 * remote side does (setReceiving, the receiving side); the bound producer and consumer are started and stopped to match.
 * Like the video module, it holds them weakly.
 */
public class SessionModule {

    public static final Logger log = Logger.get(17);

    public final Rtcc rtcc;
    public final Call call;
    public final FrameFetcher frameFetcher;
    /**
     * Flipped by setSending and cleared by stop(); a producer bound later reads it to decide
     * whether to start at once.
     */
    public final AtomicBoolean sending = new AtomicBoolean(false);
    public final AtomicBoolean receiving = new AtomicBoolean(false);
    public volatile boolean released;
    /**
     * Weak, so a producer the app drops can be collected; get() then returns null and the core's
     * reports only flip the flags.
     */
    public WeakReference<FrameProducer> producer = new WeakReference<>(null);
    public WeakReference<FrameConsumer> consumer = new WeakReference<>(null);

    public SessionModule(Rtcc rtcc, Call call, FrameFetcher frameFetcher) {
        this.rtcc = rtcc;
        this.call = call;
        this.frameFetcher = frameFetcher;
    }

    public boolean isSending() {
        return sending.get();
    }

    public boolean isReceiving() {
        return receiving.get();
    }

    /** This side shares now. */
    public boolean isActive() {
        return isSending();
    }

    /** Whether the producer's frames can go out now. */
    public boolean isReady() {
        return !released && sending.get();
    }

    @Nullable
    public FrameProducer getProducer() {
        return producer.get();
    }

    @Nullable
    public FrameConsumer getConsumer() {
        return consumer.get();
    }

    /** Binds the producer to the call's screen-share sink; it starts at once while this side shares. Null unbinds. */
    public synchronized void setProducer(@Nullable FrameProducer producer) {
        log.debug("producer(%s)", producer);
        // Rebinding the bound producer does nothing; any other value first stops and unbinds the
        // current one through release().
        if (released || this.producer.get() == producer) return;
        release();
        if (producer == null) return;
        producer.onBind(call, call.screenShareSink);
        if (sending.get()) producer.onStart();
        this.producer = new WeakReference<>(producer);
    }

    /** Binds the consumer; it starts at once while the remote side shares. Null unbinds. */
    public synchronized void setConsumer(@Nullable FrameConsumer consumer) {
        log.debug("consumer(%s)", consumer);
        if (released || this.consumer.get() == consumer) return;
        unbindConsumer();
        if (consumer == null) return;
        consumer.onBind(call);
        if (receiving.get()) consumer.onStart();
        this.consumer = new WeakReference<>(consumer);
    }

    /** The core reports whether this side shares. */
    public synchronized void setSending(boolean on) {
        if (released || !sending.compareAndSet(!on, on)) return;
        FrameProducer producer = this.producer.get();
        if (producer == null) return;
        // onStart is called without checking isStarted, while onStop only reaches a started
        // producer.
        if (on) producer.onStart();
        else if (producer.isStarted()) producer.onStop();
    }

    /** The core reports whether the remote side shares. */
    public synchronized void setReceiving(boolean on) {
        if (released || !receiving.compareAndSet(!on, on)) return;
        // The fetcher is switched before the consumer, so frames are pulled only while the remote
        // side shares; a paused fetcher leaves them in the core.
        if (on) frameFetcher.shareFetcher.resume();
        else frameFetcher.shareFetcher.pause();
        FrameConsumer consumer = this.consumer.get();
        if (consumer == null) return;
        if (on) consumer.onStart();
        else if (consumer.isStarted()) consumer.onStop();
    }

    /** Stops this side's share: the producer stops sending. */
    public synchronized void stop() {
        // The producer stays bound, so a later setSending(true) from the core starts it again.
        sending.set(false);
        FrameProducer producer = this.producer.get();
        if (producer != null && producer.isStarted()) producer.onStop();
    }

    /** Stops and unbinds the producer. */
    public synchronized void release() {
        FrameProducer producer = this.producer.get();
        if (producer == null) return;
        if (producer.isStarted()) producer.onStop();
        producer.onUnbind();
        // Clearing the reference makes the next setProducer bind anew; the sending flag keeps its
        // value.
        this.producer.clear();
    }

    /** Unbinds producer and consumer, before the call's frames are recycled. */
    public synchronized void reset() {
        release();
        unbindConsumer();
        // Clearing receiving lets a later setReceiving(true) count as a change and start the next
        // consumer.
        receiving.set(false);
    }

    private void unbindConsumer() {
        FrameConsumer consumer = this.consumer.get();
        if (consumer == null) return;
        if (consumer.isStarted()) consumer.onStop();
        consumer.onUnbind();
        this.consumer.clear();
    }

    /** The resolution a screen is shared at. */
    public enum Resolution {
        HD_1080
    }
}
