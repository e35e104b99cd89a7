/*
 * Generic wrapper holding, unchanged, the one event it was built with.
 */
package net.midanex.sdk.event.util;

/**
 * Posted by the Rtcc bus in place of an event that no subscriber took.
 */
public class DeadEvent<T> {

    /** The event nobody took. */
    public final T event;

    public DeadEvent(T event) {
        this.event = event;
    }
}
