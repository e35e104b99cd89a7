/*
 * An immutable 3D position; Moshi reads and writes it under the keys x, y and z.
 */
package com.lanmezo.universal.ar;

import com.squareup.moshi.Json;

/**
 * The world position of a placed model, in metres: {"x":..,"y":..,"z":..}.
 */
public class ArPosition {

    @Json(name = "x")
    public final float x;

    @Json(name = "y")
    public final float y;

    @Json(name = "z")
    public final float z;

    public ArPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
