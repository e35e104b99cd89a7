/*
 * Event-bus subscriber that disconnects the shared Rtcc instance once a call reports ENDED, then
 * unregisters itself so it handles no further status events; every other status is ignored.
 */
package app.quality;

import app.call.event.Subscribe;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;

public class CallEndListener {
    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        final Rtcc instance = Rtcc.instance();
        if (event.status == Call.CallStatus.ENDED) {
            instance.disconnect();
            instance.bus().unregister(this);
        }
    }
}
