/*
 * An immutable event that pairs a call with its remote SIP id once that id is known.
 */
package app.call.api.event;

import net.midanex.sdk.Call;

/**
 * The remote SIP id of a call became known.
 */
public class CallDataEvent {

    public final Call call;
    public final String sipId;

    public CallDataEvent(Call call, String sipId) {
        this.call = call;
        this.sipId = sipId;
    }
}
