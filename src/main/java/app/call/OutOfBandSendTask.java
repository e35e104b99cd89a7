/*
 * Runnable queued by DataChannel.send that hands one payload, its id and the target uid to the
 * native out-of-band send when the executor runs it.
 */
package app.call;

import net.midanex.sdk.Jni;

public class OutOfBandSendTask implements Runnable {
    public final byte[] payload;
    public final int id;
    public final String uid;

    public OutOfBandSendTask(DataChannel.ExecutorHolder.DataChannelOwner owner, byte[] payload, int id, String uid) {
        this.payload = payload;
        this.id = id;
        this.uid = uid;
    }

    @Override
    public void run() {
        Jni.nDataChannelSendOutOfBand(this.payload, this.id, this.uid);
    }
}
