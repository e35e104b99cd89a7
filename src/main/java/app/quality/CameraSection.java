/*
 * Holds the probed camera facts and turns them into one status: no camera fails, a present camera
 * without autofocus warns, and one with autofocus succeeds, always passed through the base
 * section's byPhase.
 */
package app.quality;

import java.util.List;

/**
 * The camera the calls use (the back one, else the front one) and USB host support, filled by
 * CameraProbe. No camera fails; a camera without autofocus warns.
 */
public class CameraSection extends QualitySection {
    public boolean usb;
    public boolean present;
    public boolean flashlight;
    public boolean autofocus;
    /** The largest zoom ratio, 0 when the camera has no zoom. */
    public double zoom;

    /** A camera without the feature lists no modes at all (null). */
    public static boolean hasMode(List<String> modes, String mode) {
        // A null list is treated like a list without the mode, so callers need no null check of
        // their own.
        return modes != null && modes.contains(mode);
    }

    @Override
    public QualityReport.QualityStatus status() {
        // Only present and autofocus decide the status; usb, flashlight and zoom are recorded here
        // but never graded.
        return byPhase(!present ? QualityReport.QualityStatus.FAILURE
                : autofocus ? QualityReport.QualityStatus.SUCCESS : QualityReport.QualityStatus.WARNING);
    }
}
