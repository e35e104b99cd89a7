// Stand-in for ARCore's internal install options (com.google.ar:core, not served): the PackageManager flags of
// the install lookup.
package app.vendor.arcore.api.internal.install;

public class InstallOptions {

    public int flags;
}
