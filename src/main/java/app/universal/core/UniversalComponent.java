/*
 * Wraps one SdkComponent; the reference is fixed at construction.
 */
package app.universal.core;

/**
 * The SDK component of the process, as the init provider builds it.
 */
public class UniversalComponent {

    public final SdkComponent sdk;

    public UniversalComponent(SdkComponent sdk) {
        this.sdk = sdk;
    }
}
