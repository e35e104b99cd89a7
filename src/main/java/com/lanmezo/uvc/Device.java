/*
 * Wraps one USB device for its manager. isUvc() decides what counts as a camera. connect() opens
 * the device through the manager's UsbManager and builds a VideoStream on the connection, and
 * disconnect() closes both in reverse order. The connection field doubles as the connected flag.
 */
package com.lanmezo.uvc;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import uvc.standin.VideoStream;

/**
 * One attached USB camera. It is opened by connect() once the app holds the USB permission, and
 * its video stream is read through {@link #getStream()} while connected.
 */
public class Device {

    private final DeviceManager manager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private VideoStream stream;

    public Device(DeviceManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    /**
     * A video-class device, or a composite (miscellaneous class) device with a video interface.
     */
    public static boolean isUvc(UsbDevice device) {
        // For example, a misc-class device whose interfaces are audio and video gives true; a
        // misc-class device with no video interface, or a device of any other class, gives false.
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        if (device.getDeviceClass() != UsbConstants.USB_CLASS_MISC) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    public static boolean corresponds(Device device, UsbDevice usbDevice) {
        // Null on either side gives false rather than throwing.
        return device != null && usbDevice != null && device.device.equals(usbDevice);
    }

    public boolean hasPermission() {
        return manager.hasPermission(device);
    }

    public void connect() throws Exception {
        connection = manager.getUsbManager().openDevice(device);
        // openDevice() gives null when the device can't be opened, for instance without
        // permission; the stream is then never built.
        if (connection == null) {
            throw new IllegalStateException("Unable to open " + device.getDeviceName());
        }
        stream = new VideoStream(connection);
    }

    public boolean isConnected() {
        return connection != null;
    }

    public void disconnect() {
        // The stream is closed before the connection it reads from; calling disconnect() again
        // does nothing.
        if (stream != null) {
            stream.close();
            stream = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public UsbDevice getDevice() {
        return device;
    }

    public VideoStream getStream() {
        return stream;
    }

    @Override
    public String toString() {
        return "Device{" + DeviceManager.usbDeviceToString(device) + ", connected=" + isConnected() + "}";
    }
}
