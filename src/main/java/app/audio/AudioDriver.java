/*
 * Holds only the mode enum that CallDelegate.setAudioDriverMode receives to learn who drives the
 * audio.
 */
package app.audio;

/**
 * The audio driver of a call.
 */
public final class AudioDriver {

    private AudioDriver() {
    }

    /** Driven: the remote side drives the call's audio; Standalone: this device does. */
    public enum AudioDriverMode {
        Driven,
        Standalone
    }
}
