/*
 * Runs an AR session during a call as the remote party would drive it, from the native layer's
 * shadow through the call screen and AR screen to the backend. Each test starts a host with camera
 * permission granted. arDevice adds AR support, inCall brings up a call with video on, and remote
 * sends one remote action and collects the guest's reply. save triggers a snapshot and waits on
 * the renderer's looper for its metadata file. uploaded reads the metadata the backend stored, so
 * anchors and units can be checked at both ends.
 */
package com.lanmezo.extras.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.internal.extras.ar.SnapshotCopyListener;
import app.start.AppHost;
import app.universal.Universal;
import app.universal.media.MediaFiles;

import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.view.CallButton;

import app.call.VideoModule;
import net.midanex.sdk.Rtcc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import realtime.standin.ShadowJni;

/** The remote party runs an AR session on the guest's device during a call. */
@RunWith(RobolectricTestRunner.class)
public class ArSessionTest {

    final Application app = RuntimeEnvironment.getApplication();
    AppHost host;
    CallActivity callScreen;

    @Before
    public void startProcess() throws Exception {
        host = new AppHost();
        // Camera permission is granted up front because the session runs on the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** A device that can run ARCore, installed or not. */
    void arDevice(boolean installed) {
        // AR support is a system feature, and installing the ARCore package is a separate step, so
        // a device can support AR without having it installed.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true);
        if (installed) {
            PackageInfo arCore = new PackageInfo();
            arCore.packageName = "com.google.ar.core";
            shadowOf(app.getPackageManager()).installPackage(arCore);
        }
    }

    /** A guest in a call with the agent, on the call screen. */
    void inCall() throws Exception {
        callScreen = host.callScreen().get();
        // Clears what call setup started, so later checks see only the activities and screens
        // opened by the remote action.
        shadowOf(app).clearNextStartedActivities();
        host.screens.clear();
        // Waits until the video button is activated, meaning video is on.
        host.pump(() -> callScreen.localBar.find(CallButton.VIDEO).isActivated());
    }

    /** The remote party sends an action; returns the line the guest answers with, if any. */
    String remote(String action, String argument, String answer) throws Exception {
        // Clears earlier outgoing messages so that sentAction finds only replies to this action.
        ShadowJni.sent.clear();
        ShadowJni.action(action, argument);
        ShadowJni.settle();
        shadowOf(Looper.getMainLooper()).idle();
        // With a null answer nothing is read back; otherwise this returns the argument of the
        // guest's action with that name.
        return answer == null ? null : ShadowJni.sentAction(answer);
    }

    /**
     * A down event and an up event 50 ms later at the same point form a tap; idling the main
     * looper lets its handling finish.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AR_SAVE, then the metadata of the picture it saved. */
    String save(ArActivity ar) throws Exception {
        // Files are listed before saving so that the new snapshot can be told apart from earlier
        // ones.
        File[] before = MediaFiles.directory(app).listFiles();
        remote("AR_SAVE", null, null);
        File[] saved = new File[1];
        host.pump(() -> {
            // The renderer saves on its own handler's looper, which must be idled for the save to
            // progress.
            shadowOf(ar.renderer.handler.getLooper()).idle();
            for (File file : MediaFiles.directory(app).listFiles()) {
                if (file.getName().startsWith(SnapshotCopyListener.PREFIX) && file.getName().endsWith(".json")
                        && !Arrays.asList(before).contains(file)) saved[0] = file;
            }
            return saved[0] != null;
        });
        return new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
    }

    /** The metadata of the pictures the backend received. */
    String uploaded() {
        StringBuilder metadata = new StringBuilder();
        // Only store entries keyed under media/ count; their metadata strings are joined into one.
        host.server.store.forEach((key, media) -> metadata.append(key.startsWith("media/") ? media.get("metadata") : ""));
        return metadata.toString();
    }

    @Test
    public void remoteRunsAnArSessionOnTheGuestsCamera() throws Exception {
        arDevice(true);
        inCall();
        remote("AR_START", "{\"unit\":\"IMPERIAL\"}", null);
        // AR_START opens the AR screen through an intent, and the screen is then built from that
        // same intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ArActivity> screen = Robolectric.buildActivity(ArActivity.class, opened).setup();
        ArActivity ar = screen.get();
        // AR_STARTED is sent with an empty argument once the screen is set up.
        assertEquals("", ShadowJni.sentAction("AR_STARTED"));
        VideoModule video = Rtcc.instance().call().call.videoSession;
        // The AR renderer becomes the call's video producer, so the remote party sees the AR view.
        assertSame(ar.renderer, video.getProducer());
        assertTrue(ar.renderer.isStarted());

        View scene = ar.findViewById(com.lanmezo.corporate.R.id.universal_ar_scene_view);
        tap(scene, scene.getWidth() / 2f, scene.getHeight() * 0.75f);
        save(ar);
        // The IMPERIAL unit from the start argument ends up in the uploaded metadata, next to the
        // anchor at x 0, y -1 and the call reference ref-1.
        host.pump(() -> uploaded().contains("\"unit\":\"IMPERIAL\""));
        assertTrue(uploaded(), uploaded().matches(".*\"anchors\":\\[\\{\"x\":0\\.0,\"y\":-1\\.0,.*\"reference\":\"ref-1\".*IMPERIAL.*"));

        remote("AR_STOP", null, null);
        // AR_STOP finishes the screen. AR_STOPPED is sent only after the screen pauses and stops,
        // and then the producer is no longer the renderer.
        assertTrue(ar.isFinishing());
        screen.pause().stop();
        assertEquals("", ShadowJni.sentAction("AR_STOPPED"));
        assertTrue(video.getProducer() != ar.renderer);
    }

    @Test
    public void arStartIsIgnoredWhereArCannotRunOrVideoIsOff() throws Exception {
        inCall();
        // Without AR support the start is ignored, with UNSUPPORTED as the reason.
        assertEquals("\"UNSUPPORTED\"", remote("AR_START", "{\"unit\":\"METRIC\"}", "AR_START_IGNORED"));

        arDevice(true);
        // Availability is checked again after the device gains AR support.
        Universal.instance.ar.checkArCoreAvailability();
        // Turning video off makes the next start refused for the camera instead.
        callScreen.localBar.find(CallButton.VIDEO).performClick();
        host.pump(() -> !callScreen.localBar.find(CallButton.VIDEO).isActivated());
        assertEquals("\"CAMERA_OFF\"", remote("AR_START", "{\"unit\":\"METRIC\"}", "AR_START_IGNORED"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Neither refusal opened an activity or recorded a screen.
        assertEquals(List.of(), host.screens);
    }

    @Test
    public void undoTakesOffTheLastModelResetAllAndTheSnapshotKeepsTheRest() throws Exception {
        arDevice(true);
        inCall();
        ActivityController<ArActivity> screen = Robolectric.buildActivity(ArActivity.class).setup();
        ArActivity ar = screen.get();
        View scene = ar.findViewById(com.lanmezo.corporate.R.id.universal_ar_scene_view);
        int w = scene.getWidth(), h = scene.getHeight();
        tap(scene, w / 2f, h * 0.75f);
        tap(scene, w * 0.25f, h);
        tap(scene, w * 0.75f, h);
        // Three taps place three models, one per tap.
        assertEquals(3, ar.arController.modelManager.nodes.size());

        remote("AR_UNDO", null, null);
        // Together, the remote AR_UNDO and this back press take off the two later models.
        ar.onBackPressed();
        String metadata = save(ar);
        // Only the first model is left, under the middle of the lower half of a 60 degree view: 1 m down, sqrt(12) m ahead.
        assertTrue(metadata, metadata.matches(".*\"anchors\":\\[\\{\"x\":0\\.0,\"y\":-1\\.0,\"z\":-3\\.4641\\d*}].*"));

        // The AR screen consumes a long press on back.
        assertTrue(ar.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        tap(scene, w / 2f, h * 0.75f);
        // After a new tap, AR_RESET removes every model, and the next snapshot carries no anchors
        // at all.
        remote("AR_RESET", null, null);
        assertTrue(ar.arController.modelManager.nodes.isEmpty());
        assertTrue(save(ar).indexOf("anchors") < 0);

        // Hanging up the call also finishes the AR screen.
        ShadowJni.hangUp();
        host.pump(ar::isFinishing);
    }
}
