/*
 * Turns USB broadcasts into DeviceReceiverCallback calls. register() listens for attach, detach
 * and the permission answer under one filter. onReceive() reads the device extra and picks the
 * callback by action.
 */
package com.lanmezo.uvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Registered at runtime while {@link DeviceManager} is started: the system's attach and detach
 * broadcasts, and the answer to DeviceManager.requestPermission(). Only UVC devices are passed on
 * as attached.
 */
public class DeviceReceiver extends BroadcastReceiver {

    /**
     * The action the permission answer must carry to be matched here.
     */
    public static final String ACTION_USB_PERMISSION = "com.lanmezo.uvc.USB_PERMISSION";

    private final DeviceReceiverCallback callback;

    public DeviceReceiver(DeviceReceiverCallback callback) {
        this.callback = callback;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Must follow register() with the same context; unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A broadcast without a device extra is dropped, whatever its action.
        if (device == null) {
            return;
        }
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (Device.isUvc(device)) {
                callback.onDeviceAttached(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // Detach isn't filtered by isUvc(), so the callback gets every detached device and
            // must match it itself.
            callback.onDeviceDetached(device);
        } else if (ACTION_USB_PERMISSION.equals(action)) {
            // A missing granted extra counts as denied.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                callback.onPermissionGranted(device);
            } else {
                callback.onPermissionDenied(device);
            }
        }
    }

    public interface DeviceReceiverCallback {

        void onDeviceAttached(UsbDevice device);

        void onDeviceDetached(UsbDevice device);

        void onPermissionGranted(UsbDevice device);

        void onPermissionDenied(UsbDevice device);
    }
}
