/*
 * Callbacks from DeviceManager about a tracked USB camera: attach, detach and the result of the
 * permission request.
 */
package com.lanmezo.uvc;

/**
 * Told by {@link DeviceManager} about the USB camera it tracks.
 */
public interface DeviceListener {

    void onDeviceAttached(Device device);

    void onDeviceDetached(Device device);

    void onDevicePermissionGranted(Device device);

    void onDevicePermissionDenied(Device device);
}
