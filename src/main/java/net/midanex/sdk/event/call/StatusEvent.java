/*
 * Event pairing a call with one status change; tests collect these in post order to check each
 * call's status sequence.
 */
package net.midanex.sdk.event.call;

import net.midanex.sdk.Call;

/**
 * The status of a call changed.
 */
public class StatusEvent {

    public final Call call;
    public final Call.CallStatus status;

    public StatusEvent(Call call, Call.CallStatus status) {
        this.call = call;
        this.status = status;
    }
}
