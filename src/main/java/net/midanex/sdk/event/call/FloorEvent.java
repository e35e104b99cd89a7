/*
 * Event carrying a call and its new floor; both fields are final and set once, with the array kept
 * by reference.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

/**
 * The floor of a conference changed; floor holds the remote participants, first the one shown.
 */
public class FloorEvent {

    public final Call call;
    public final Participant[] floor;

    public FloorEvent(Call call, Participant[] floor) {
        this.call = call;
        this.floor = floor;
    }
}
