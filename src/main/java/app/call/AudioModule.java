/*
 * Keeps a call's audio state and turns requests into native calls. Start and stop requests are
 * queued as messages on a handler bound to the main looper, so the native start and stop calls run
 * on the main thread in the order they were asked. Every setter returns early once released is
 * set. A setter posts its bus event only when the value really changes.
 */
package app.call;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.call.util.Logger;
import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.AudioEvent;
import net.midanex.sdk.event.call.AudioRouteEvent;

/**
 * The audio of a call: start and stop requests go to the core through the handler (1 start, 2 stop, 8 shut down at
 * release); the core reports audio running through {@link #onStart()} / {@link #onStop()}. Mute and route changes are
 * posted as {@link AudioEvent} and {@link AudioRouteEvent}.
 */
public class AudioModule implements Handler.Callback {

    public static final Logger log = Logger.get(19);

    public final Rtcc rtcc;
    public final Call call;
    public final Handler handler;
    public final boolean hasMicrophone;

    /**
     * Also makes handleMessage skip queued starts and stops; message 8 still stops the audio.
     */
    public volatile boolean released;
    /** The core runs the call's audio. */
    public volatile boolean running;
    /** The core has started the audio once. */
    public volatile boolean started;
    /** A start was asked and the core has not reported audio running yet. */
    public volatile boolean pending;
    public volatile boolean muted;
    public volatile Route route = Route.SPEAKER;
    /** Speaker preference handed to the core: 1 the loudspeaker, 0 the headset; null once released. */
    public Integer speakerPreference = 1;
    /** Microphone preference handed to the core: 1 the device microphone, 0 none; null once released. */
    public Integer microphonePreference;

    public AudioModule(Rtcc rtcc, Call call, Callback callback) {
        this.rtcc = rtcc;
        this.call = call;
        // Without the microphone feature the core is asked for no microphone, preference 0.
        this.hasMicrophone = rtcc.context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        this.microphonePreference = hasMicrophone ? 1 : 0;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /** Asks the core to start or stop the call's audio. */
    public void setEnabled(boolean enabled) {
        log.debug("enabled(%b)", enabled);
        if (released) return;
        pending = enabled;
        handler.sendEmptyMessage(enabled ? 1 : 2);
    }

    /** The core started the audio; its first start follows the call's "audio" option (false: the call starts muted). */
    public void onStart() {
        // The option is read only before the first start, so later restarts, such as those caused
        // by route changes, keep the user's mute.
        if (!started && !call.options.getExtras().getBoolean("audio", true)) setMuted(true);
        started = true;
        running = true;
        pending = false;
        // A mute set while audio was stopped was only stored, so it is applied to the newly
        // started audio here.
        if (muted) Jni.nMuteRecording(true);
    }

    /** The core stopped the audio. */
    public void onStop() {
        running = false;
    }

    public void setMuted(boolean muted) {
        log.debug("muted(%b)", muted);
        if (released || this.muted == muted) return;
        this.muted = muted;
        // When audio is not running only the flag changes, and onStart applies it later.
        if (running) Jni.nMuteRecording(muted);
        rtcc.bus.post(new AudioEvent(call, muted));
    }

    /** Sends the sound to the loudspeaker or the headset; running audio is restarted with that preference. */
    public void setRoute(Route route) {
        log.debug("route(%s)", route);
        if (released || this.route == route) return;
        this.route = route;
        speakerPreference = route == Route.SPEAKER ? 1 : 0;
        // Example: SPEAKER to HEADSET sets the preference to 0 and, while running, queues message
        // 1 so handleMessage calls nStartAudio(0, microphonePreference).
        if (running) handler.sendEmptyMessage(1);
        rtcc.bus.post(new AudioRouteEvent(call, route));
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (!released) Jni.nStartAudio(speakerPreference, microphonePreference);
                return true;
            case 2:
                if (!released) Jni.nStopAudio();
                return true;
            case 8:
                // Queued starts and stops are dropped so none reaches the core after this stop,
                // which runs even when released.
                handler.removeMessages(1);
                handler.removeMessages(2);
                Jni.nStopAudio();
                return true;
            default:
                return false;
        }
    }

    /** Where the sound goes. */
    public enum Route {
        SPEAKER,
        HEADSET
    }

    public interface Callback {

        Callback DEFAULT = new Callback() {
        };
    }
}
