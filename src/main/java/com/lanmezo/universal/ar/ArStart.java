/*
 * Moshi model of the AR_START argument; unit stays null when it is absent, and ArConfig.with turns
 * that into METRIC.
 */
package com.lanmezo.universal.ar;

import app.internal.universal.model.DistanceType;

import com.squareup.moshi.Json;

/**
 * The JSON payload of AR_START, e.g. {"unit":"IMPERIAL"}.
 */
public class ArStart {

    @Json(name = "unit")
    public DistanceType unit;
}
