/*
 * The distance unit of a running AR session, taken from the AR_START payload with METRIC as the
 * default.
 */
package com.lanmezo.universal.ar;

import app.internal.universal.model.DistanceType;

/**
 * The AR session the remote asked for, kept in the call state while it runs.
 */
public class ArConfig {

    /**
     * Never null when built through with().
     */
    public final DistanceType unit;

    public ArConfig(DistanceType unit) {
        this.unit = unit;
    }

    /**
     * A missing or unreadable request, or one without a unit, gets METRIC.
     */
    public static ArConfig with(ArStart start) {
        return new ArConfig(start != null && start.unit != null ? start.unit : DistanceType.METRIC);
    }
}
