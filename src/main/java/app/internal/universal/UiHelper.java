/*
 * Static helpers for the call screens: immersive full screen, the AR marker scale read from
 * resources, and a confirmation dialog before hanging up.
 */
package app.internal.universal;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanmezo.corporate.R;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * Screen helpers of the full-screen call views.
 */
public class UiHelper {

    /**
     * Sticky immersive mode: a swipe shows the bars briefly and they hide again on their own,
     * while the layout flags keep content drawn under the bars so it does not jump.
     */
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * The size of the AR markers relative to their default, from the resources.
     */
    public static float resolveModelScale(Context context) {
        final TypedValue value = new TypedValue();
        context.getResources().getValue(R.dimen.universal_extras_ar_model_scale, value, true);
        // getFloat reads the raw value as a float, so the resource must be declared as a plain
        // float rather than as a dimension with a unit.
        return value.getFloat();
    }

    /**
     * Asks the user to confirm, then hangs up the current call.
     */
    public static void requestHangup(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.universal_hangup_confirm_message)
                .setPositiveButton(R.string.universal_hangup_confirm_yes, (dialog, which) -> {
                    // The current call is looked up when the user confirms, not when the dialog
                    // opens, and may be gone by then.
                    final Call call = Rtcc.instance().call().call;
                    if (call != null) {
                        call.hangup();
                    }
                })
                .setNegativeButton(R.string.universal_hangup_confirm_no, null)
                .show();
    }
}
