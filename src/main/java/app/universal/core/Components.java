/*
 * Process-wide holder of the UniversalComponent. The field is volatile, so a value set on one
 * thread is visible to other threads.
 */
package app.universal.core;

/**
 * Holds the component set at startup by the init provider.
 */
public final class Components {

    private static volatile UniversalComponent component;

    private Components() {
    }

    public static void setComponent(UniversalComponent component) {
        Components.component = component;
    }
}
