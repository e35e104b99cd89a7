/*
 * Hides a screen's controls for one activity. hide, run from hideRunnable on the main thread,
 * first lets the Controller restore immersive bars when MODE_HIDE_SYSTEM_UI is set, then tells the
 * listener to hide its buttons. cancel removes a pending run. Modes combine as bits, e.g. 3 sets
 * both.
 */
package app.internal.universal.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.internal.universal.UiHelper;

/**
 * Hides a screen's controls a while after they were shown. Mode bits: {@link #MODE_HIDE_SYSTEM_UI} hides the
 * system bars again with the controls, {@link #MODE_TOUCH} shows them with the controls (a touch screen can use
 * them). The flags are added to the system UI flags of the shown state.
 */
public class AutoHider {

    public static final int MODE_HIDE_SYSTEM_UI = 1;
    public static final int MODE_TOUCH = 2;

    public interface Listener {
        void setButtonsVisible(boolean visible);
    }

    public final Activity activity;
    public final int mode;
    public final int flags;
    public final Listener listener;
    /**
     * Main looper, so hide and the listener always run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Controller controller = new Controller();
    /**
     * A single instance, so cancel's removeCallbacks matches the posted runnable.
     */
    public final Runnable hideRunnable = this::hide;

    public AutoHider(Activity activity, int mode, int flags, Listener listener) {
        this.activity = activity;
        this.mode = mode;
        this.flags = flags;
        this.listener = listener;
    }

    /**
     * Cancels the pending hiding.
     */
    public void cancel() {
        handler.removeCallbacks(hideRunnable);
    }

    private void hide() {
        controller.hide();
        listener.setButtonsVisible(false);
    }

    /**
     * The system bars.
     */
    public class Controller {
        public void show() {
            if ((mode & MODE_TOUCH) != 0) {
                // Replaces all system UI flags, so the immersive flags that hide set are cleared
                // and the bars come back.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | flags);
            }
        }

        public void hide() {
            if ((mode & MODE_HIDE_SYSTEM_UI) != 0) {
                UiHelper.hideSystemUi(activity);
            }
        }
    }
}
