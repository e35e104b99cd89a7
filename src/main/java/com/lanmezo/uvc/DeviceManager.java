/*
 * Tracks one attached UVC USB camera and tells registered DeviceListeners about attach, detach and
 * permission results. start registers a DeviceReceiver built with this manager as its callback and
 * looks for a camera already plugged in. stop unregisters it and treats the current device as
 * detached. A device connects only once USB permission is held, and a failed connection is handled
 * as a detach. In an instant app no UsbManager or Handler is created, and start and stop return at
 * once.
 */
package com.lanmezo.uvc;

import app.quality.ViewUtils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceManager implements DeviceReceiver.DeviceReceiverCallback {

    private static final String TAG = "DeviceManager";

    /**
     * One process-wide instance, created lazily by instance() with double-checked locking;
     * volatile makes the finished object visible to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DeviceManager singleton;

    private final List<DeviceListener> listeners = new ArrayList<>();
    private final Context context;
    private final boolean isInstantApp;

    private final DeviceReceiver receiver = new DeviceReceiver(this);
    private UsbManager usbManager;
    private boolean isStarted = false;
    /**
     * The one tracked camera; null when none is attached, and further attach events are ignored
     * while it is set.
     */
    private Device device;
    private Handler handler;

    private DeviceManager(Context context) {
        this.context = context;

        isInstantApp = ViewUtils.isInstantApp(context);

        if (!isInstantApp) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Bound to the looper of the thread that first calls instance(), so posted attach
            // events run on that thread.
            handler = new Handler(Looper.myLooper());
        }
    }

    private void dumpUsbDevices() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            Log.d(TAG, usbDeviceToString(device));
        }
    }

    private void findAlreadyAttachedDevice() {
        if (hasDevice()) {
            return;
        }
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        // Only the first UVC device found is used; posting the attach means listeners hear about
        // it after start returns rather than during it.
        for (final UsbDevice usbDevice : deviceList.values()) {
            if (Device.isUvc(usbDevice)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceAttached(usbDevice);
                    }
                });
                break;
            }
        }
    }

    public static DeviceManager instance(Context context) {
        if (singleton == null) {
            synchronized (DeviceManager.class) {
                if (singleton == null) {
                    singleton = new DeviceManager(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    public static String usbDeviceToString(UsbDevice device) {
        String manufacturerName = null;
        String productName = null;
        // Manufacturer and product names need API 21; on older versions they stay null and print
        // as "null".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manufacturerName = device.getManufacturerName();
            productName = device.getProductName();
        }

        return String.format(Locale.US, "UsbDevice{id=%d, name=%s, vendor=%d, product=%d, class=%d, subclass=%d, protocol=%d, manufacturer=%s, productName=%s}",
            device.getDeviceId(),
            device.getDeviceName(),
            device.getVendorId(),
            device.getProductId(),
            device.getDeviceClass(),
            device.getDeviceSubclass(),
            device.getDeviceProtocol(),
            manufacturerName,
            productName);
    }

    public void addDeviceListener(DeviceListener listener) {
        listeners.add(listener);
    }

    public Device getDevice() {
        return device;
    }

    public UsbManager getUsbManager() {
        return usbManager;
    }

    public boolean hasDevice() {
        return device != null;
    }

    public boolean hasPermission(UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onDeviceAttached(UsbDevice device) {
        if (hasDevice()) {
            return;
        }

        // The device is stored before listeners run, so hasDevice() is already true inside their
        // callbacks.
        this.device = new Device(this, device);
        // Iterating over a copy lets a listener add or remove listeners inside a callback without
        // a ConcurrentModificationException.
        for (DeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceAttached(this.device);
        }

        // If permission is already held, the connection follows at once; otherwise nothing
        // connects until onPermissionGranted is called for this device.
        if (this.device.hasPermission()) {
            onPermissionGranted(device);
        }
    }

    @Override
    public void onDeviceDetached(UsbDevice device) {
        if (!Device.corresponds(this.device, device)) {
            return;
        }

        Device unplugged = this.device;
        // Cleared before notifying, so listeners see no current device; the unplugged device is
        // disconnected only after all listeners have run.
        this.device = null;

        for (DeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceDetached(unplugged);
        }
        if (unplugged.isConnected()) {
            unplugged.disconnect();
        }
    }

    @Override
    public void onPermissionDenied(UsbDevice device) {
        if (!Device.corresponds(this.device, device)) {
            return;
        }
        for (DeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDevicePermissionDenied(this.device);
        }
    }

    @Override
    public void onPermissionGranted(UsbDevice device) {
        if (!Device.corresponds(this.device, device)) {
            return;
        }

        try {
            // If opening fails, the device is dropped through onDeviceDetached, so listeners get a
            // detach instead of a granted event.
            this.device.connect();
        } catch (Exception e) {
            Log.e(TAG, "Unable to open USB camera", e);
            onDeviceDetached(device);
            return;
        }

        for (DeviceListener listener : new ArrayList<>(listeners)) {
            listener.onDevicePermissionGranted(this.device);
        }
    }

    public void removeDeviceListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    public void requestPermission(UsbDevice device) {
        // The permission result is sent as a broadcast with DeviceReceiver.ACTION_USB_PERMISSION.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(DeviceReceiver.ACTION_USB_PERMISSION), 0);
        usbManager.requestPermission(device, permissionIntent);
    }

    public void start() {
        if (isInstantApp) {
            return;
        }
        if (isStarted) {
            return;
        }
        isStarted = true;
        receiver.register(context);
        dumpUsbDevices();
        findAlreadyAttachedDevice();
    }

    public void stop() {
        if (isInstantApp) {
            return;
        }
        if (!isStarted) {
            return;
        }
        receiver.unregister(context);
        // A held camera goes through the normal detach path, which notifies listeners and
        // disconnects it; isStarted is reset only after that.
        if (device != null) {
            onDeviceDetached(device.getDevice());
        }
        isStarted = false;
    }
}
