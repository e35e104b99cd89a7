/*
 * Acts only as a namespace: the private constructor prevents instances, and listeners implement
 * the nested Callback.
 */
package app.universal.device.video.source;

/**
 * Callbacks of a local video source (the camera view): told when its source starts (opened, picture available)
 * and stops (closed).
 */
public final class VideoSourceCallbacks {

    private VideoSourceCallbacks() {
    }

    public interface Callback {

        void start();

        void stop();
    }
}
