/*
 * Fills the camera section of an audit. It records whether the device supports USB host, then
 * opens a camera to read whether it offers a torch flash mode, a continuous or auto focus mode,
 * and the largest zoom ratio. The probe blocks with a sleep before and after its work, then posts
 * back to the service handler. The handler finishes the step and advances the audit only if the
 * step is still active. A failure while opening or querying the camera is printed, and any values
 * already gathered are kept.
 */
package app.quality;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;

import com.lanmezo.extras.qos.AuditService;

import app.call.VideoModule;

import java.util.List;

public class CameraProbe implements Runnable {
    public final AuditService service;
    public final CameraSection camera;
    public CameraProbe(AuditService service, CameraSection camera) {
        this.service = service;
        this.camera = camera;
    }

    @Override
    public void run() {
        // Waits 555 ms before probing.
        SystemClock.sleep(555);
        final Context ctx = service.getApplicationContext();
        final CameraSection section = camera;
        section.usb = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        VideoModule.CameraSource source = VideoModule.CameraSource.BACK;
        if (source == null) {
            source = VideoModule.CameraSource.FRONT;
        }
        if (source == null) {
            section.present = false;
        } else {
            // present is set before the camera is opened, so it stays true even if Camera.open
            // throws.
            section.present = true;
            try {
                final Camera sample = Camera.open(source.id);
                try {
                    final Camera.Parameters params = sample.getParameters();
                    final List<String> flashModes = params.getSupportedFlashModes();
                    section.flashlight = CameraSection.hasMode(flashModes, Camera.Parameters.FLASH_MODE_TORCH);
                    final List<String> focusModes = params.getSupportedFocusModes();
                    section.autofocus = CameraSection.hasMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                    || CameraSection.hasMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                            || CameraSection.hasMode(focusModes, Camera.Parameters.FOCUS_MODE_AUTO);
                    if (params.isZoomSupported()) {
                        final List<Integer> zoomLevels = params.getZoomRatios();
                        // Zoom ratios are in hundredths and sorted upward, so the last one is the
                        // largest: a last ratio of 400 gives a zoom of 4.0.
                        section.zoom = zoomLevels.get(zoomLevels.size() - 1) / (double)100;
                    }
                } finally {
                    // An opened camera is released even when a query fails.
                    sample.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SystemClock.sleep(555);
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                // If the step stopped being active while the probe ran, the step is neither
                // finished nor advanced here.
                if (service.isStepActive(camera)) {
                    CameraProbe.this.service.finishStep(camera);
                    CameraProbe.this.service.advance();
                }
            }
        });
    }
}
