/*
 * Holds the call whose microphone changed and whether it is now muted; both are fixed at
 * construction.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;

/**
 * The microphone of the call was muted or unmuted.
 */
public class AudioEvent {

    public final Call call;
    public final boolean muted;

    public AudioEvent(Call call, boolean muted) {
        this.call = call;
        this.muted = muted;
    }
}
