/*
 * Event pairing a call with the one participant that changed; both final fields are set once by
 * the constructor.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;

/**
 * One participant of a conference changed.
 */
public class ParticipantEvent {

    public final Call call;
    public final Participant participant;

    public ParticipantEvent(Call call, Participant participant) {
        this.call = call;
        this.participant = participant;
    }
}
