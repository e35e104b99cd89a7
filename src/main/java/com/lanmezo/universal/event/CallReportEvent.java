/*
 * Bus event wrapping the ended Call; subscribers read the figures from the Call itself.
 */
package com.lanmezo.universal.event;

import net.midanex.sdk.Call;

/**
 * Posted on the bus when a call has ended, with the call and its figures (duration, traffic, end reason).
 */
public class CallReportEvent {

    public final Call call;

    public CallReportEvent(Call call) {
        this.call = call;
    }
}
