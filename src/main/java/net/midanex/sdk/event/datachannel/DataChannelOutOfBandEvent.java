/*
 * Event holding an out-of-band message's raw bytes, its integer code and the sender's uid, all
 * stored as passed.
 */
package net.midanex.sdk.event.datachannel;

/**
 * A data-channel message received out of band, from the user uid.
 */
public class DataChannelOutOfBandEvent {

    public final byte[] data;
    public final int code;
    public final String uid;

    public DataChannelOutOfBandEvent(byte[] data, int code, String uid) {
        this.data = data;
        this.code = code;
        this.uid = uid;
    }
}
