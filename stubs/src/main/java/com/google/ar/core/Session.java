// Stand-in for ARCore's Session (com.google.ar:core, not served): it opens only where ArCoreApk finds ARCore
// installed.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;

import java.util.Set;

public class Session {

    public enum Feature {}

    public Session(Context context, Set<Feature> features) throws UnavailableException {
        switch (ArCoreApk.getInstance().checkAvailability(context)) {
            case SUPPORTED_INSTALLED:
                break;
            case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                throw new UnavailableDeviceNotCompatibleException();
            default:
                throw new UnavailableArcoreNotInstalledException();
        }
    }

    /**
     * Applies nothing here, unlike ARCore, where the Config takes effect.
     */
    public void configure(Config config) {
    }
}
