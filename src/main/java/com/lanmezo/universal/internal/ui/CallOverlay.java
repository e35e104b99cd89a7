/*
 * Keeps one process-wide overlay window that shows the remote participant's video while a call is
 * active away from its call screen. instance builds the single object on the application context
 * and registers it with Universal, so call status events reach onCallStatusEvent. show opens the
 * window and routes the remote video to it, and hide removes it. The view field is the only state:
 * while it is non-null a window is open, and show refuses to open a second one.
 */
package com.lanmezo.universal.internal.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.call.event.Subscribe;
import app.universal.Universal;

import com.lanmezo.universal.internal.view.CallOverlayConsumerView;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.event.call.StatusEvent;

/**
 * The one call overlay of the application, the on-screen display: while a call is active and its call screen is away,
 * the remote party's video in a small window over other apps, with the on-screen display setting on and the app
 * allowed to draw over other apps. The window goes when the call screen comes back or the call ends.
 */
public final class CallOverlay {

    /**
     * Created by the first call to instance and kept for the rest of the process.
     */
    private static CallOverlay instance;

    public final Context context;
    private final WindowManager windowManager;
    /** The window's view while it shows. */
    public CallOverlayConsumerView view;

    private CallOverlay(Context context) {
        // Only the application context is kept, so the singleton does not keep an activity passed
        // to instance alive.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Universal.register(this);
    }

    /**
     * Synchronized so two threads cannot each build an instance and register it with Universal.
     */
    public static synchronized CallOverlay instance(Context context) {
        if (instance == null) {
            instance = new CallOverlay(context);
        }
        return instance;
    }

    /** The call screen went away: the remote party's video goes to the window. */
    public void show(Call call) {
        Participant remote = CallActivity.remote(call);
        // Every condition must pass: no window yet, call ACTIVE, a remote participant, the setting
        // exactly TRUE (null counts as off), and overlay permission from API 23.
        if (view != null || call.status != Call.CallStatus.ACTIVE || remote == null
                || !Boolean.TRUE.equals(Universal.instance.settings.onScreenDisplay().get())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) return;
        // Width is a third of the screen width, so 1080 px gives 360 px, and height follows the
        // content. API 26 and later require TYPE_APPLICATION_OVERLAY, and earlier versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input away from the window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        view = new CallOverlayConsumerView(context);
        windowManager.addView(view, params);
        remote.setVideoConsumer(view);
    }

    /** The call screen is back (and takes the video back), or the call ended. */
    public void hide() {
        if (view == null) return;
        windowManager.removeView(view);
        // Clearing the field lets the next show open a fresh window, and it makes a second hide a
        // no-op.
        view = null;
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        // Only ENDED closes the window; other status changes leave it open.
        if (event.status == Call.CallStatus.ENDED) hide();
    }
}
