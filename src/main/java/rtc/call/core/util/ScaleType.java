/*
 * Two-valued enum choosing between whole-frame and whole-view scaling.
 */
package rtc.call.core.util;

/**
 * How a frame fills its view: FIT shows the whole frame (bars around it), FILL covers the whole view (edges cropped).
 */
public enum ScaleType {
    FIT,
    FILL
}
