/*
 * Wraps one control command and a call id so they can be queued on the call executor; running it
 * hands both to the core in a single native call.
 */
package app.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;

/**
 * One call command for the core, run on the call executor's thread: 1 start video, 2 stop video, 3 close (hang up or
 * deny), 4 accept.
 */
public class CallTask implements Runnable {

    public final Call.CallExecutor.SingleThreadExecutor executor;
    public final int command;
    public final int callId;

    public CallTask(Call.CallExecutor.SingleThreadExecutor executor, int command, int callId) {
        this.executor = executor;
        this.command = command;
        this.callId = callId;
    }

    @Override
    public void run() {
        Jni.nSendCallControl(command, callId);
    }
}
