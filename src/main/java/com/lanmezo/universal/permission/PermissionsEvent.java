/*
 * Carries one permission request's result as two parallel arrays: grantResults[i] belongs to
 * permissions[i].
 */
package com.lanmezo.universal.permission;

import java.util.Arrays;

/**
 * The result of a runtime permission request, posted on the bus.
 */
public class PermissionsEvent {

    public final String[] permissions;
    public final int[] grantResults;

    public PermissionsEvent(String[] permissions, int[] grantResults) {
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the contents, and a null array prints as null.
        return "PermissionsEvent{permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults) + "}";
    }
}
