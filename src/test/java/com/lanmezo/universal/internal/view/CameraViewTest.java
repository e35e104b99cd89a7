/*
 * Checks that the phone's front camera, set as a call's video producer, opens camera 0 and passes
 * preview frames to the call only while it is not paused. The helper connects an identity, puts an
 * outbound Call on the call events, creates it through Jni and calls ShadowJni.settle() after both
 * steps before the call is used. The test clears ShadowJni.sent before feeding frames, so the
 * assert compares only what the frames produced.
 */
package com.lanmezo.universal.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import app.call.CallEvents;
import app.call.Identity;
import net.midanex.sdk.Call;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import realtime.standin.ShadowJni;

/** The local camera as the call's video producer, on the stand-in core. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** An ACTIVE call that sends video, as the stand-in core answers it. */
    static Call activeCall(Application app) {
        Rtcc.init(app);
        Rtcc rtcc = Rtcc.instance();
        rtcc.connect(new Identity.ExternalIdentity.ExternalBuilder("app-1", "alice@example"));
        ShadowJni.settle();
        CallEvents calls = rtcc.call();
        // The Call is stored in calls.call before nCreateCall and settle(), and that same field is
        // what the helper returns.
        calls.call = new Call(rtcc, calls, Call.CallExecutor.DEFAULT, "bob@example", Call.CallType.CALL_OUTBOUND, new Call.CallOptions());
        Jni.nCreateCall("bob@example");
        ShadowJni.settle();
        return calls.call;
    }

    @Test
    public void cameraFramesGoToTheCallUnlessPaused() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing; the asserts on the last opened id and on
        // isFront() depend on it.
        ShadowCamera.addCameraInfo(0, info);
        Call call = activeCall(app);
        MyVideoProducerCameraView view = new MyVideoProducerCameraView(app);
        call.videoSession.setProducer(view);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(view.getSource().isFront());
        ShadowJni.sent.clear();

        view.setPaused(true);
        // 640 * 480 * 3 / 2 = 460800 bytes, the NV21 size of one 640x480 preview frame; this one
        // arrives while paused and must give nothing.
        view.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        view.setPaused(false);
        view.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);
        // Polls at most 200 times at 10 ms, about 2 s, for the send; a single "[video 640x480]"
        // entry shows the paused frame was dropped.
        for (int i = 0; i < 200 && ShadowJni.sent.isEmpty(); i++) Thread.sleep(10);
        assertEquals("[video 640x480]", ShadowJni.sent.toString());
        MyVideoProducerCameraView.shutdownLiveQr();
    }
}
