// Stand-in for ARCore's Session (com.google.ar:core, not served): it opens only where ArCoreApk finds ARCore
// installed, and keeps its configuration.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;

import java.util.Set;

public class Session {

    public enum Feature {FRONT_CAMERA, SHARED_CAMERA}

    public Config config;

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

    public void configure(Config config) {
        this.config = config;
    }
}
