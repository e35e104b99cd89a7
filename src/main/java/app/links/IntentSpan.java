/*
 * Makes a stretch of text clickable so that a tap plays the click sound, gives key-like haptic
 * feedback and launches a fixed intent through the given activity, while the text keeps its
 * ordinary look.
 */
package app.links;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import com.lanmezo.extras.launcher.UniversalLauncherActivity;

public class IntentSpan extends ClickableSpan {
    public final UniversalLauncherActivity activity;
    public final Intent intent;
    public IntentSpan(UniversalLauncherActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
    @Override
    public void onClick(View view) {
        view.playSoundEffect(SoundEffectConstants.CLICK);
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The sound and the haptic feedback come first, so they still happen if starting the
        // activity throws.
        activity.startActivity(intent);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // leave the paint untouched: no link color, no underline
    }
}
