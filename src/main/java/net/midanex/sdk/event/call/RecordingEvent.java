/*
 * Event pairing a call with a recording flag; the tests see true when recording starts, then false
 * once it pauses.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;

/**
 * The recording of the call changed; started tells whether it records now.
 */
public class RecordingEvent {

    public final Call call;
    public final boolean started;

    public RecordingEvent(Call call, boolean started) {
        this.call = call;
        this.started = started;
    }
}
