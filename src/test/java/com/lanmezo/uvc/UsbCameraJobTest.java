package com.lanmezo.uvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.net.ConnectivityManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.call.Identity;
import app.call.step.CallStep;
import app.core.universal.session.CallSession;
import app.core.universal.session.SessionInfo;
import app.start.AppHost;
import app.universal.Universal;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.scenario.Scenario;
import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import realtime.standin.ShadowJni;

/** Job 30: a USB camera attached during a call, from attach to detach. */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraJobTest {

    final Application app = RuntimeEnvironment.getApplication();
    AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    void broadcast(String action, UsbDevice device, boolean granted) {
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usbCameraInACallFromAttachToDetach() throws Exception {
        // Robolectric's network has no type name, which a device's always has.
        ReflectionHelpers.setField(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "WIFI");
        host = new AppHost();
        Rtcc.instance().connect(new Identity.ExternalIdentity.ExternalBuilder("app-1", "bob@example"));
        ShadowJni.settle();
        CallSession session = new CallSession();
        session.info = new SessionInfo();
        session.info.role = CallSession.Role.GUEST;
        session.info.uid = "bob@example";
        CallStep step = CallStep.of(session);
        Universal.startScenario(new Scenario(step));
        host.pump(() -> Rtcc.instance().call().call != null && Rtcc.instance().call().call.status == Call.CallStatus.ACTIVE);
        assertEquals(Call.CallStatus.ACTIVE, Rtcc.instance().call().call.status);

        // The camera is plugged in: the call step builds its view, which asks for the permission.
        UsbDevice camera = DeviceManagerTest.usb("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VIDEO);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, camera, false);
        Device device = step.usbCameraView.device;
        assertFalse(device.isConnected());
        broadcast(DeviceReceiver.ACTION_USB_PERMISSION, camera, true);
        assertTrue(device.isConnected());

        // The agent switches the call's video to it on the call screen, then back.
        Robolectric.buildActivity(CallActivity.class).setup();
        ShadowJni.action("ENABLE_USB_CAMERA", null);
        assertEquals("", ShadowJni.sentAction("USB_CAMERA_ENABLED"));
        assertTrue(session.state.usbCameraEnabled);
        assertSame(step.usbCameraView, Rtcc.instance().call().call.videoSession.getProducer());
        ShadowJni.action("DISABLE_USB_CAMERA", null);
        assertEquals("", ShadowJni.sentAction("USB_CAMERA_DISABLED"));
        assertFalse(session.state.usbCameraEnabled);

        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, camera, false);
        assertNull(step.usbCameraView);
        assertFalse(device.isConnected());
    }
}
