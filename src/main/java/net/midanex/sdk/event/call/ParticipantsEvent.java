/*
 * Event carrying a call and its roster array, stored by reference; the tests expect a zero-length
 * array once the last remote participant left.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

/**
 * The roster of a conference changed; participants are the remote ones, in floor order.
 */
public class ParticipantsEvent {

    public final Call call;
    public final Participant[] participants;

    public ParticipantsEvent(Call call, Participant[] participants) {
        this.call = call;
        this.participants = participants;
    }
}
