package app.universal.core;

import android.content.Context;

import app.di.ComponentLocator;

/**
 * Looks up the objects of the SDK component by their class.
 */
public class UniversalComponent implements ComponentLocator {

    public final SdkComponent sdk;

    public UniversalComponent(SdkComponent sdk) {
        this.sdk = sdk;
    }

    @Override
    public <T> T get(Class<T> serviceType) {
        if (serviceType == Context.class) {
            return serviceType.cast(sdk.context());
        }
        if (serviceType == SdkComponent.class) {
            return serviceType.cast(sdk);
        }
        return null;
    }
}
