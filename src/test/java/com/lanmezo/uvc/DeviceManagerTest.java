/*
 * Exercises DeviceManager against USB broadcasts the test sends itself. Each test lists devices in
 * Robolectric's UsbManager with or without permission, starts the manager, sends attach, detach or
 * permission intents and compares the listener's calls, kept as strings in told, with the expected
 * sequence. The manager is a singleton, so its static field is nulled before and after each test
 * and the instance is stopped in between. broadcast() idles the main looper after sending, so the
 * receivers have run before any assert.
 */
package com.lanmezo.uvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** DeviceManager's rules, with the system's USB broadcasts played by the test. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Entries come in call order, so tests may check by index: told.get(2) is the third callback.
     */
    final List<String> told = new ArrayList<>();
    /**
     * Rebuilt for every test, since JUnit makes a new instance of the class for each test method.
     */
    final UsbDevice camera = usb("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VIDEO);
    DeviceManager manager;

    final DeviceListener listener = new DeviceListener() {
        @Override public void onDeviceAttached(Device device) { told.add("attached " + device.getDevice().getDeviceName()); }
        @Override public void onDeviceDetached(Device device) { told.add("detached " + device.getDevice().getDeviceName()); }
        @Override public void onDevicePermissionGranted(Device device) { told.add("granted " + device.isConnected()); }
        @Override public void onDevicePermissionDenied(Device device) { told.add("denied " + device.isConnected()); }
    };

    /** A USB device as the system lists it; only its name and class matter here. */
    public static UsbDevice usb(String name, int deviceClass) {
        // Shadow.newInstanceOf skips the UsbDevice constructor, so name and class go in by
        // reflection on its private fields and nothing else is set.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mClass", deviceClass);
        return device;
    }

    /** The manager is process-wide: each test starts with a fresh one on its own application. */
    public static void resetManager() {
        ReflectionHelpers.setStaticField(DeviceManager.class, "singleton", null);
    }

    @Before
    public void start() {
        resetManager();
        manager = DeviceManager.instance(app);
        // Added before start(), so callbacks fired while starting, such as the attach of a device
        // already listed, are recorded too.
        manager.addDeviceListener(listener);
    }

    @After
    public void stop() {
        manager.stop();
        resetManager();
    }

    void broadcast(String action, UsbDevice device, Boolean granted) {
        Intent intent = new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device);
        // A Boolean so that null leaves the permission extra out, as attach and detach broadcasts
        // do here.
        if (granted != null) intent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted.booleanValue());
        app.sendBroadcast(intent);
        // Runs the receivers queued by sendBroadcast before returning, so asserts see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nonUvcDevicesAreIgnored() {
        UsbDevice storage = usb("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_MASS_STORAGE);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(storage, true);
        manager.start();
        shadowOf(Looper.getMainLooper()).idle();
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, storage, null);
        // A mass-storage device gives no callback, whether listed at start or attached later.
        assertEquals(new ArrayList<String>(), told);

        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, camera, null);
        assertEquals(Arrays.asList("attached /dev/bus/usb/001/002"), told);
        // Attached with no permission broadcast, the camera is reported and held but not
        // connected.
        assertFalse(manager.getDevice().isConnected());
    }

    @Test
    public void permissionDeniedLeavesTheCameraUnopenedUntilGranted() {
        // Listed without permission: start() reports it attached, and the denial leaves it held
        // but unconnected, seen as "denied false".
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, false);
        manager.start();
        shadowOf(Looper.getMainLooper()).idle();
        broadcast(DeviceReceiver.ACTION_USB_PERMISSION, camera, false);
        assertEquals(Arrays.asList("attached /dev/bus/usb/001/002", "denied false"), told);
        assertTrue(manager.hasDevice());

        broadcast(DeviceReceiver.ACTION_USB_PERMISSION, camera, true);
        // A later grant connects the same camera, so the third callback reports isConnected() as
        // true.
        assertEquals("granted true", told.get(2));
    }

    @Test
    public void detachOfAnotherDeviceKeepsTheCamera() {
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        manager.start();
        shadowOf(Looper.getMainLooper()).idle();
        Device device = manager.getDevice();
        // Detach of another video device, 001/009, gives no callback and leaves the camera
        // connected.
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, usb("/dev/bus/usb/001/009", UsbConstants.USB_CLASS_VIDEO), null);
        assertEquals(Arrays.asList("attached /dev/bus/usb/001/002", "granted true"), told);
        assertTrue(device.isConnected());

        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, camera, null);
        assertEquals("detached /dev/bus/usb/001/002", told.get(2));
        // Detach of the camera itself removes it from the manager and disconnects the Device
        // object read before.
        assertFalse(manager.hasDevice() || device.isConnected());
    }
}
