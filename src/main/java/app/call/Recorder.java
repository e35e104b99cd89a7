/*
 * Maps the core's recording status codes to a RecordingState and announces each real change on the
 * bus.
 */
package app.call;

import app.call.util.Logger;
import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.RecordingEvent;

/**
 * The recording state of a call as the core reports it (RECORD_STARTED 29088, RECORD_PAUSED 29089, RECORD_STOPPED
 * 29104); each change is posted as a {@link RecordingEvent}.
 */
public class Recorder {

    public static final Logger log = Logger.create(21);

    public final Rtcc rtcc;
    public final Call call;
    public volatile RecordingState state = RecordingState.STOPPED;

    public Recorder(Rtcc rtcc, Call call, Owner owner) {
        this.rtcc = rtcc;
        this.call = call;
    }

    public void onStatusChanged(int code) {
        RecordingState next;
        switch (code) {
            case 29088: next = RecordingState.RECORDING; break;
            case 29089: next = RecordingState.PAUSED; break;
            case 29104: next = RecordingState.STOPPED; break;
            default:
                // Unknown codes are logged and leave the state as it is.
                log.info("recording(status=%d) Unknown status", code);
                return;
        }
        // A repeated status posts no event.
        if (next == state) return;
        state = next;
        // The event carries true only for RECORDING: 29088 after PAUSED posts true, while 29089 or
        // 29104 post false.
        rtcc.bus.post(new RecordingEvent(call, next == RecordingState.RECORDING));
    }

    /** A running recording can be paused, a paused one resumed. */
    public boolean canPause() {
        // True in both RECORDING and PAUSED, false only once STOPPED.
        return state != RecordingState.STOPPED;
    }

    public enum RecordingState {
        RECORDING,
        PAUSED,
        STOPPED
    }

    public interface Owner {

        Owner DEFAULT = new Owner() {
        };
    }
}
