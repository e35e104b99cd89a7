package app.vendor.arcore.api.internal.install;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.ar.core.ArCoreApk;

/**
 * Whether ARCore is installed on the device: its package, looked up with the options' flags.
 */
public class InstallChecker {

    private final Context context;
    private final InstallOptions options;

    public InstallChecker(Context context, InstallOptions options) {
        this.context = context;
        this.options = options;
    }

    public boolean check() {
        try {
            context.getPackageManager().getPackageInfo(ArCoreApk.PACKAGE, options.flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
