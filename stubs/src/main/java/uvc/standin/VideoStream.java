// Stand-in for a USB (UVC) camera's video stream, the device and its driver, which can't be had here. It opens on
// the connection com.lanmezo.uvc.Device got from the UsbManager and yields NV21 frames of the size asked for: a grey
// picture whose brightness steps with each frame, so frames differ. Zoom is kept as the camera's zoom control would
// keep it, within [0, 1]; an autofocus request does nothing. Reading fails once the stream is closed, as it does when
// the camera goes away.
package uvc.standin;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.Arrays;

public class VideoStream {

    private float zoom;
    private int frames;
    private boolean open = true;

    public VideoStream(UsbDeviceConnection connection) throws IOException {
        if (connection == null) throw new IOException("no USB connection");
    }

    /** Fills frame with the next NV21 picture of the size asked for; false once closed. */
    public synchronized boolean read(byte[] frame, int width, int height) {
        if (!open) return false;
        Arrays.fill(frame, 0, width * height, (byte) (16 + (frames++ % 220)));
        Arrays.fill(frame, width * height, width * height * 3 / 2, (byte) 128);
        return true;
    }

    public synchronized void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public void autofocus() {
    }

    public synchronized void close() {
        open = false;
    }
}
