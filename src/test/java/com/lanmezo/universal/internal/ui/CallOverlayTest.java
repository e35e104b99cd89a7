/*
 * Checks that the remote video moves into an overlay window over other apps while the call screen
 * is stopped, and moves back when it returns. This happens only when the onScreenDisplay setting
 * is on. Each test gets a fresh AppHost with overlay drawing allowed, so the permission never
 * blocks the window. windows reads the views added to the window manager shadow and keeps only
 * CallOverlayConsumerView, leaving out activity windows.
 */
package com.lanmezo.universal.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.start.AppHost;
import app.universal.Universal;

import com.lanmezo.extras.debug.Deeplink;
import com.lanmezo.universal.internal.view.CallOverlayConsumerView;

import java.util.List;
import java.util.stream.Collectors;

import net.midanex.sdk.Frame;
import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import realtime.standin.ShadowJni;

/** The on-screen display: the call over other apps while its call screen is away. */
@RunWith(RobolectricTestRunner.class)
public class CallOverlayTest {

    AppHost host;

    @Before
    public void startProcess() throws Exception {
        host = new AppHost();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The overlay windows shown (the activities' windows aside). */
    List<View> windows() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().filter(view -> view instanceof CallOverlayConsumerView).collect(Collectors.toList());
    }

    @Test
    public void theRemoteVideoShowsOverOtherAppsWhileTheCallScreenIsAway() throws Exception {
        // The setting is turned on through the debug deep link, the same way a user would.
        Robolectric.buildActivity(Deeplink.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lanmezo-debug://extras/set?onScreenDisplay=true"))).setup();
        ActivityController<CallActivity> screen = host.callScreen();
        ShadowJni.video(true, 37378);

        // The user leaves the call screen for another app: the remote video goes to a window over it.
        screen.pause().stop();
        // Stopping the screen adds exactly one overlay window, of the application-overlay type.
        assertEquals(1, windows().size());
        CallOverlayConsumerView view = (CallOverlayConsumerView) windows().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        // A 64 by 48 frame from the main speaker sets the video's shape. Measured at an exact
        // width of 90 with free height, the view keeps that ratio: 90 × 48 / 64 = 67.5, which
        // becomes 68.
        ShadowJni.videoFrame(Frame.MAIN_SPEAKER_PID, 64, 48);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        view.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(68, view.getMeasuredHeight());

        // The call screen comes back and takes the video back; the window goes.
        screen.restart().resume();
        assertEquals(List.of(), windows());
        // Once the screen resumes, its remoteView is again the participant's video consumer, and
        // the overlay is removed.
        assertSame(screen.get().remoteView, Rtcc.instance().call().call.participant.getVideoConsumer());

        // Away again, then the agent hangs up: the window goes with the call.
        screen.pause().stop();
        assertEquals(1, windows().size());
        ShadowJni.hangUp();
        // The host runs until the scenario is gone, meaning the call has fully ended, and the
        // overlay goes with it.
        host.pump(() -> Universal.instance.scenarios.scenario == null);
        assertEquals(List.of(), windows());
    }

    @Test
    public void withTheSettingOffTheCallScreenLeavesNoWindow() throws Exception {
        // In a fresh host the setting is off, so stopping the call screen adds no window.
        host.callScreen().pause().stop();
        assertEquals(List.of(), windows());
    }
}
