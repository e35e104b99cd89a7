/*
 * Holds a released flag and a mode that starts as UNDEFINED, its only constant.
 */
package app.call;

/**
 * Tracking state of a call's participants; reset when the call is released.
 */
public class ParticipantTracker {

    public boolean released;
    public Mode mode = Mode.UNDEFINED;

    public enum Mode {
        UNDEFINED
    }
}
