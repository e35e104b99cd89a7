package com.lanmezo.extras.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.core.universal.api.ApiFactory;
import app.core.universal.api.ApiServer;
import app.internal.extras.ar.SnapshotCopyListener;
import app.universal.Universal;
import app.universal.media.MediaFiles;

import com.lanmezo.universal.internal.provider.UniversalInitProvider;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.DeepLinkActivity;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.media.UploaderService;
import com.lanmezo.uvc.DeviceManager;

import app.call.VideoModule;
import net.midanex.sdk.Rtcc;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import realtime.standin.ShadowJni;

/** Job 29: the remote party runs an AR session on the guest's device during a call. */
@RunWith(RobolectricTestRunner.class)
public class ArSessionTest {

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    ApiServer server;
    CallActivity callScreen;

    @Before
    public void startProcess() throws Exception {
        Robolectric.buildContentProvider(UniversalInitProvider.class).create("com.lanmezo.corporate.universalinitprovider");
        server = new ApiServer().start();
        Universal.instance.settings.apiBaseUrl().set(server.url());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Process-wide state that Robolectric does not reset: uploads of other tests' pictures, and the USB device
        // manager a call step started in a test that left its call running (bound to that test's context).
        UploaderService.QUEUE.clear();
        Field manager = DeviceManager.class.getDeclaredField("singleton");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // The call step's end stops what it started process-wide (the USB device manager) before the next test.
        if (Rtcc.instance().call().call != null) {
            ShadowJni.hangUp();
            pump(() -> Universal.instance.scenarios.scenario == null);
        }
        ApiFactory.config().baseUrl = null;
        server.close();
    }

    /** A device that can run ARCore, installed or not. */
    void arDevice(boolean installed) {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.ar", true);
        if (installed) {
            PackageInfo arCore = new PackageInfo();
            arCore.packageName = "com.google.ar.core";
            shadowOf(app.getPackageManager()).installPackage(arCore);
        }
    }

    /** Lets the stand-ins answer and runs the started services as the system would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void pump(BooleanSupplier until) throws Exception {
        for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
            ShadowJni.settle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService((Class) Class.forName(name), intent).create());
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            Thread.sleep(10);
        }
        assertTrue(until.getAsBoolean());
    }

    /** A guest in a call with the agent, on the call screen. */
    void inCall() throws Exception {
        server.session("ref-1", "app-1", "agent-7");
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://qualif.example.org/call/ref-1"))).setup();
        pump(() -> {
            Intent screen = shadowOf(app).peekNextStartedActivity();
            return screen != null && screen.getComponent().getClassName().equals(CallActivity.class.getName());
        });
        callScreen = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        pump(() -> callScreen.localBar.find(CallButton.VIDEO).isActivated());
    }

    /** The remote party sends an action; returns the line the guest answers with, if any. */
    String remote(String action, String argument, String answer) throws Exception {
        ShadowJni.sent.clear();
        ShadowJni.action(action, argument);
        ShadowJni.settle();
        shadowOf(Looper.getMainLooper()).idle();
        return answer == null ? null : ShadowJni.sentAction(answer);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AR_SAVE, then the metadata of the picture it saved. */
    String save(ArActivity ar) throws Exception {
        File[] before = MediaFiles.directory(app).listFiles();
        remote("AR_SAVE", null, null);
        File[] saved = new File[1];
        pump(() -> {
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
        server.store.forEach((key, media) -> metadata.append(key.startsWith("media/") ? media.get("metadata") : ""));
        return metadata.toString();
    }

    @Test
    public void remoteRunsAnArSessionOnTheGuestsCamera() throws Exception {
        arDevice(true);
        inCall();
        remote("AR_START", "{\"unit\":\"IMPERIAL\"}", null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ArActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ArActivity> screen = Robolectric.buildActivity(ArActivity.class, opened).setup();
        ArActivity ar = screen.get();
        assertEquals("", ShadowJni.sentAction("AR_STARTED"));
        VideoModule video = Rtcc.instance().call().call.videoSession;
        assertSame(ar.renderer, video.getProducer());
        assertTrue(ar.renderer.isStarted());

        View scene = ar.findViewById(com.lanmezo.corporate.R.id.universal_ar_scene_view);
        tap(scene, scene.getWidth() / 2f, scene.getHeight() * 0.75f);
        save(ar);
        pump(() -> uploaded().contains("\"unit\":\"IMPERIAL\""));
        assertTrue(uploaded(), uploaded().matches(".*\"anchors\":\\[\\{\"x\":0\\.0,\"y\":-1\\.0,.*\"reference\":\"ref-1\".*IMPERIAL.*"));

        remote("AR_STOP", null, null);
        assertTrue(ar.isFinishing());
        screen.pause().stop();
        assertEquals("", ShadowJni.sentAction("AR_STOPPED"));
        assertTrue(video.getProducer() != ar.renderer);
    }

    @Test
    public void arStartIsIgnoredWhereArCannotRunOrVideoIsOff() throws Exception {
        inCall();
        assertEquals("\"UNSUPPORTED\"", remote("AR_START", "{\"unit\":\"METRIC\"}", "AR_START_IGNORED"));

        arDevice(true);
        Universal.instance.ar.checkArCoreAvailability();
        callScreen.localBar.find(CallButton.VIDEO).performClick();
        pump(() -> !callScreen.localBar.find(CallButton.VIDEO).isActivated());
        assertEquals("\"CAMERA_OFF\"", remote("AR_START", "{\"unit\":\"METRIC\"}", "AR_START_IGNORED"));
        assertNull(shadowOf(app).getNextStartedActivity());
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
        assertEquals(3, ar.arController.modelManager.nodes.size());

        remote("AR_UNDO", null, null);
        ar.onBackPressed();
        String metadata = save(ar);
        // Only the first model is left, under the middle of the lower half of a 60 degree view: 1 m down, sqrt(12) m ahead.
        assertTrue(metadata, metadata.matches(".*\"anchors\":\\[\\{\"x\":0\\.0,\"y\":-1\\.0,\"z\":-3\\.4641\\d*}].*"));

        assertTrue(ar.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        tap(scene, w / 2f, h * 0.75f);
        remote("AR_RESET", null, null);
        assertTrue(ar.arController.modelManager.nodes.isEmpty());
        assertTrue(save(ar).indexOf("anchors") < 0);

        ShadowJni.hangUp();
        pump(ar::isFinishing);
    }
}
