/*
 * Two units; the AR session's choice, held in ArUnits, is written into each snapshot's metadata.
 */
package app.internal.universal.model;

/**
 * The distance unit of an AR session, as the remote asks it in AR_START.
 */
public enum DistanceType {
    METRIC, IMPERIAL
}
