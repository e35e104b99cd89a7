/*
 * Checks arguments and returns them unchanged, so a check can wrap the value inline.
 */
package app.call.util;

import app.universal.Checks;

public final class Preconditions {

    private Preconditions() {
    }

    /** Throws the SDK's null-argument error when value is null. */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            // For example, the name "uid" gives "[uid] must not be null".
            throw Checks.nullArgument("[" + name + "] must not be null");
        }
        return value;
    }
}
