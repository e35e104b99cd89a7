/*
 * Event for a call with two separate video flags, sending and enabled; after the local video
 * session stops, tests expect sending to be false.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;

/**
 * Whether video is sent and received changed.
 */
public class VideoEvent {

    public final Call call;
    public final boolean sending;
    public final boolean enabled;

    public VideoEvent(Call call, boolean sending, boolean enabled) {
        this.call = call;
        this.sending = sending;
        this.enabled = enabled;
    }
}
