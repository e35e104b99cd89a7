/*
 * Runs one call through AppHost and follows a USB video device from plug-in to unplug. The attach
 * broadcast makes the current CallStep build usbCameraView, a permission broadcast connects its
 * device, and an ENABLE_USB_CAMERA action from ShadowJni makes that view the call's video
 * producer, even after the call screen is recreated. The detach broadcast disables it and sets a
 * MyVideoProducerCameraView as producer again. Each broadcast idles the main looper before the
 * asserts, and tearDown closes the host made inside the test.
 */
package com.lanmezo.uvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call.step.CallStep;
import app.core.universal.session.CallSession;
import app.start.AppHost;
import app.universal.Universal;
import com.lanmezo.universal.internal.ui.CallActivity;
import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import realtime.standin.ShadowJni;

/** A USB camera attached during a call, from attach to detach. */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraJobTest {

    final Application app = RuntimeEnvironment.getApplication();
    AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    void broadcast(String action, UsbDevice device, boolean granted) {
        // Unlike DeviceManagerTest.broadcast, always adds the permission extra; the attach and
        // detach broadcasts here send false.
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usbCameraInACallFromAttachToDetach() throws Exception {
        host = new AppHost();
        CallActivity screen = host.callScreen().get();
        CallStep step = (CallStep) Universal.instance.scenarios.getCurrentStep();
        CallSession session = step.session;
        Call call = Rtcc.instance().call().call;

        // The camera is plugged in: the call step builds its view, which asks for the permission.
        UsbDevice camera = DeviceManagerTest.usb("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VIDEO);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, camera, false);
        // Read now, while usbCameraView exists; the field is null after the detach, yet the device
        // is checked then.
        Device device = step.usbCameraView.device;
        assertFalse(device.isConnected());
        // With FLAG_NO_CREATE the result is null unless a PendingIntent for ACTION_USB_PERMISSION
        // with request code 0 was already made, so non-null shows the permission request.
        assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(DeviceReceiver.ACTION_USB_PERMISSION), PendingIntent.FLAG_NO_CREATE));
        broadcast(DeviceReceiver.ACTION_USB_PERMISSION, camera, true);
        assertTrue(device.isConnected());

        // The agent switches the call's video to it, which stays so when the call screen comes back.
        ShadowJni.action("ENABLE_USB_CAMERA", null);
        // The expected reply is USB_CAMERA_ENABLED with an empty string as its value.
        assertEquals("", ShadowJni.sentAction("USB_CAMERA_ENABLED"));
        assertTrue(session.state.usbCameraEnabled);
        assertSame(step.usbCameraView, call.videoSession.getProducer());
        // The activity is rebuilt; the producer must still be the same usbCameraView instance
        // afterwards.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(step.usbCameraView, call.videoSession.getProducer());

        // Unplugged while in use, it is disabled and the phone's camera takes its place.
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, camera, false);
        assertEquals("", ShadowJni.sentAction("USB_CAMERA_DISABLED"));
        assertFalse(session.state.usbCameraEnabled);
        assertNull(step.usbCameraView);
        assertFalse(device.isConnected());
        // The full name is used because MyVideoProducerCameraView is not imported in this file.
        assertTrue(call.videoSession.getProducer() instanceof com.lanmezo.universal.internal.view.MyVideoProducerCameraView);
    }
}
