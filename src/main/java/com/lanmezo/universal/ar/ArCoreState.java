/*
 * Collapses ARCore's availability values into four states, and exposes the shared state that
 * ArSupport keeps up to date.
 */
package com.lanmezo.universal.ar;

import com.google.ar.core.ArCoreApk;

/**
 * What is known of ARCore on this device, reported to the remote in the device state ("ar").
 */
public enum ArCoreState {
    UNKNOWN, UNSUPPORTED, NOT_INSTALLED, INSTALLED;

    /**
     * The state of the last availability check.
     */
    public static ArCoreState get() {
        return ArSupport.state;
    }

    public static ArCoreState of(ArCoreApk.Availability availability) {
        // SUPPORTED_NOT_INSTALLED and SUPPORTED_APK_TOO_OLD are both reported as NOT_INSTALLED.
        // The checking, error and timed-out values all fall to UNKNOWN.
        switch (availability) {
            case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                return UNSUPPORTED;
            case SUPPORTED_NOT_INSTALLED:
            case SUPPORTED_APK_TOO_OLD:
                return NOT_INSTALLED;
            case SUPPORTED_INSTALLED:
                return INSTALLED;
            default:
                return UNKNOWN;
        }
    }

    public boolean isArCoreUnsupported() {
        return this == UNSUPPORTED;
    }
}
