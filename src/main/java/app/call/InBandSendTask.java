/*
 * Runnable queued by DataChannel.sendInBand that hands its byte payload to the native in-band send
 * when run.
 */
package app.call;

import net.midanex.sdk.Jni;

public class InBandSendTask implements Runnable {
    public final byte[] payload;

    public InBandSendTask(DataChannel.ExecutorHolder.DataChannelOwner owner, byte[] payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        Jni.nDataChannelSendInBand(this.payload);
    }
}
