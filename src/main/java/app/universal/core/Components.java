package app.universal.core;

import app.di.ComponentLocator;

/**
 * Holds the component set at startup by the init provider.
 */
public final class Components {

    private static volatile ComponentLocator component;

    private Components() {
    }

    public static void setComponent(ComponentLocator locator) {
        component = locator;
    }

    public static ComponentLocator getComponent() {
        return component;
    }
}
