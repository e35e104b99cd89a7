/*
 * Event holding the raw bytes of one in-band message, stored by reference as passed.
 */
package net.midanex.sdk.event.datachannel;

/**
 * A data-channel message received in band, within the current call.
 */
public class DataChannelInBandEvent {

    public final byte[] payload;

    public DataChannelInBandEvent(byte[] payload) {
        this.payload = payload;
    }
}
