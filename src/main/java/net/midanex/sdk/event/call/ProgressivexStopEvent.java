package net.midanex.sdk.event.call;

/**
 * The remote side stopped sharing.
 */
public class ProgressivexStopEvent {
}
