/*
 * Tracks whether the remote party is sharing its location by folding each of its location actions
 * into one flag: a start or a location update turns it on, and any other action turns it off.
 */
package com.lanmezo.universal.internal.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The remote party's location sharing, as its location actions tell it (RemoteState hands them over).
 */
public class GpsRequest {

    /**
     * These are the actions that belong to location sharing, and the set cannot be changed.
     */
    public static final Set<DataChannelAction> ACTIONS = Collections.unmodifiableSet(EnumSet.of(
            DataChannelAction.STARTED_LOCATION, DataChannelAction.LOCATION, DataChannelAction.STOPPED_LOCATION,
            DataChannelAction.LOCATION_DENIED, DataChannelAction.LOCATION_UNAVAILABLE));

    /** True while the remote party shares its location. */
    public boolean active;

    public void onAction(DataChannelAction action, String data) {
        switch (action) {
            case STARTED_LOCATION:
            case LOCATION:
                active = true;
                break;
            default:
                cancel();
                break;
        }
    }

    public void cancel() {
        active = false;
    }
}
