/*
 * Mutable options object. flags starts at 0, which means a plain lookup with no extra info
 * requested.
 */
package app.vendor.arcore.api.internal.install;

/**
 * The PackageManager flags of the ARCore install lookup.
 */
public class InstallOptions {

    public int flags;
}
