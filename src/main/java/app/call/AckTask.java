/*
 * Runnable that passes one acknowledgement, made of uid, message id and sequence, to the native
 * data channel when it runs.
 */
package app.call;

import net.midanex.sdk.Jni;

public class AckTask implements Runnable {

    public final String uid;
    public final int messageId;
    public final int sequence;

    public AckTask(DataChannel.ExecutorHolder.DataChannelOwner owner, String uid, int messageId, int sequence) {
        this.uid = uid;
        this.messageId = messageId;
        this.sequence = sequence;
    }

    @Override
    public void run() {
        Jni.nDataChannelAck(this.uid, this.messageId, this.sequence);
    }
}
