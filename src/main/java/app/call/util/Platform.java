/*
 * Answers which Android release the device runs by comparing SDK_INT with the version codes.
 */
package app.call.util;

import android.os.Build;

/**
 * Android version checks.
 */
public final class Platform {

    private Platform() {
    }

    public static boolean isAtLeastQ() {
        // Q is Android 10, API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * From Nougat on, a notification shows its sub text in the header and no longer shows its content info.
     */
    public static boolean prefersSubText() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
