/*
 * Asks PackageManager for the info of ARCore's package using the configured flags; if it is found,
 * ARCore counts as installed.
 */
package app.vendor.arcore.api.internal.install;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether ARCore is installed on the device: its package, looked up with the options' flags.
 */
public class InstallChecker {

    /** ARCore's package. */
    private static final String PACKAGE = "com.google.ar.core";

    private final Context context;
    private final InstallOptions options;

    public InstallChecker(Context context, InstallOptions options) {
        this.context = context;
        this.options = options;
    }

    public boolean check() {
        try {
            // The returned PackageInfo is discarded. Only whether the lookup throws
            // NameNotFoundException matters, so any installed version counts.
            context.getPackageManager().getPackageInfo(PACKAGE, options.flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
