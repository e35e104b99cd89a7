/*
 * Reads the app's label and its package version through PackageManager; each version getter looks
 * the package up again and falls back to a null name or code 0 when it is not found.
 */
package app.remote.state;

import app.call.util.AppLabel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application's name and version, as the STATE reply reports them (SessionState.AppInfo).
 */
public final class AppInfo {

    public static String getAppName(Context context) {
        return String.valueOf(AppLabel.of(context));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The int versionCode field is read; 0 signals that the lookup failed.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
