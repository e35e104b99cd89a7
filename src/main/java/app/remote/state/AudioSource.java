/*
 * Plain mutable holder pairing an audio device id with a display label and an enabled flag.
 */
package app.remote.state;

public class AudioSource {
    public String deviceId;
    public String label;
    public boolean enabled;

    public AudioSource(String deviceId, String label, boolean enabled) {
        this.deviceId = deviceId;
        this.label = label;
        this.enabled = enabled;
    }
}
