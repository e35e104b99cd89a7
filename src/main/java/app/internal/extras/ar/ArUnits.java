/*
 * Process-wide, mutable unit of the current AR session, read when a snapshot's metadata is
 * written; it defaults to metric.
 */
package app.internal.extras.ar;

import app.internal.universal.model.DistanceType;

/**
 * The distance unit of the running AR session.
 */
public class ArUnits {

    public static DistanceType distanceType = DistanceType.METRIC;
}
