// Stand-in for ARCore's ArCoreApk (com.google.ar:core, not served): the device supports AR when it declares the
// system feature android.hardware.camera.ar, and ARCore counts as installed when the package com.google.ar.core is.
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

public class ArCoreApk {

    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        UNSUPPORTED_DEVICE_NOT_CAPABLE, SUPPORTED_NOT_INSTALLED, SUPPORTED_APK_TOO_OLD, SUPPORTED_INSTALLED;

        /** The stand-in answers at once, never "still checking". */
        public boolean isTransient() {
            // Always false here; in ARCore UNKNOWN_CHECKING is transient.
            return false;
        }
    }

    public enum InstallStatus {INSTALLED, INSTALL_REQUESTED}

    public enum InstallBehavior {REQUIRED}

    public enum UserMessageType {FEATURE}

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        final PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)) {
            return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
        }
        try {
            pm.getPackageInfo("com.google.ar.core", 0);
            return Availability.SUPPORTED_INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return Availability.SUPPORTED_NOT_INSTALLED;
        }
    }

    /**
     * An install asked by the user is "requested" (the store takes over the screen); asked again without the user
     * and still not installed, the user has declined it.
     */
    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall, InstallBehavior behavior,
            UserMessageType messageType) throws UnavailableDeviceNotCompatibleException, UnavailableUserDeclinedInstallationException {
        switch (checkAvailability(activity)) {
            case SUPPORTED_INSTALLED:
                return InstallStatus.INSTALLED;
            case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                throw new UnavailableDeviceNotCompatibleException();
            default:
                // Opens no install screen here, unlike ARCore's requestInstall.
                if (userRequestedInstall) {
                    return InstallStatus.INSTALL_REQUESTED;
                }
                // ARCore throws this only after the user declined an install prompt.
                throw new UnavailableUserDeclinedInstallationException();
        }
    }
}
