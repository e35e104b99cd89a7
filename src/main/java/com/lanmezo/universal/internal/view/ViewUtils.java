/*
 * Holds a static helper that turns whole percentages into fractions. The private constructor
 * prevents instances.
 */
package com.lanmezo.universal.internal.view;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A whole percentage as a fraction, the inverse of SessionState.CameraState.percentToInt: 50 gives 0.5.
     */
    public static float intPercentToFloatPercent(int percent) {
        // Float division, so 33 gives 0.33, not 0.
        return percent / 100f;
    }
}
