/*
 * Chooses which runtime permissions to request, depending on whether the app runs as an instant
 * app and whether the device is on Android 11 (API 30, R) or later.
 */
package app.permission;

import app.quality.ViewUtils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

public final class PermissionSets {

    /**
     * The combined check comes first, so the instant-app-only branch is reached only below R. For
     * example, an installed app on API 30 gets PERMISSIONS_WITH_PHONE, while an installed app on
     * API 29 gets PERMISSIONS_DEFAULT.
     */
    public static String[] getRequiredPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ViewUtils.isInstantApp(context)) {
            return PERMISSIONS_CALL_NETWORK;
        } else if (ViewUtils.isInstantApp(context)) {
            return PERMISSIONS_CALL;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PERMISSIONS_WITH_PHONE;
        } else {
            return PERMISSIONS_DEFAULT;
        }
    }

    public static final String[] PERMISSIONS_DEFAULT = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * This is the only set that adds READ_PHONE_STATE, and it is returned only for installed apps
     * on R or later.
     */
    public static final String[] PERMISSIONS_WITH_PHONE = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] PERMISSIONS_CALL = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String[] PERMISSIONS_CALL_NETWORK = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

}
