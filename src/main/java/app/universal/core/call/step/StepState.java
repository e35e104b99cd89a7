/*
 * Holds process-wide static flags that last between notifications. They are volatile, so a write
 * on one thread is seen on others.
 */
package app.universal.core.call.step;

/**
 * State shared by the steps across notifications.
 */
public final class StepState {

    /** Set once the agent has answered a guest-ready notification by denying it. */
    public static volatile boolean guestReadyDenied;

    private StepState() {
    }
}
