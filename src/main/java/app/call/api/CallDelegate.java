package app.call.api;

import app.audio.AudioDriver;

/**
 * Set on {@code Call.delegate} by the app to hear what the realtime core asks of it during a call.
 */
public interface CallDelegate {

    /** The core reports whether the call's audio is driven by the remote side. */
    void setAudioDriverMode(AudioDriver.AudioDriverMode mode);
}
