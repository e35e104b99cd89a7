/*
 * Lists the call screen's buttons, each tied to its drawable, and inflates the matching image view
 * for a bar. inflate binds the view to its constant and labels it with the constant's name. When
 * the parent is a remote CallButtonBar, it pins the button to the top edge, and any parent that
 * listens for clicks receives them.
 */
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.lanmezo.corporate.R;

/**
 * The buttons of the call screen's bars, in the order of CallButtonSwitchMap, each with its image.
 */
public enum CallButton {
    MICRO(R.drawable.universal_call_button_micro),
    VIDEO(R.drawable.universal_call_button_video),
    VIDEO_SOURCE(R.drawable.universal_call_button_video_source),
    AUDIO_SOURCE(R.drawable.universal_call_button_audio_source),
    VIDEO_PAUSE_RESUME(R.drawable.universal_call_button_video_pause_resume),
    SHARE_MEDIA(R.drawable.universal_call_button_share_media),
    FLASH(R.drawable.universal_call_button_flash),
    ERASE(R.drawable.universal_call_button_erase),
    SHARE_STOP(R.drawable.universal_call_button_share_stop),
    RECORDING_PAUSE_RESUME(R.drawable.universal_call_button_recording_pause_resume),
    SHARE_PHOTO(R.drawable.universal_call_button_share_photo),
    SHARE_PICTURE(R.drawable.universal_call_button_share_picture),
    GEOLOCATION(R.drawable.universal_call_button_geolocation),
    SAVE_MEDIA(R.drawable.universal_call_button_save_media),
    SNAPSHOT(R.drawable.universal_call_button_snapshot),
    SCREENCAST(R.drawable.universal_call_button_screencast),
    HANGUP(R.drawable.universal_call_button_hangup),
    MESSAGES(R.drawable.universal_call_button_messages);

    /**
     * The image resource of the inflated button.
     */
    @DrawableRes
    public final int drawable;

    CallButton(@DrawableRes int drawable) {
        this.drawable = drawable;
    }

    /**
     * Inflates this button for a bar, not attached: its clicks go to the bar, and on a remote bar (the top one) it
     * keeps to the top edge, so a disabled button slides up out of sight.
     */
    public CallButtonImageView inflate(Context context, ViewGroup parent) {
        // With attachToRoot false, the view gets layout params built by the parent but is not
        // added to it, so the caller must add it.
        final CallButtonImageView view = (CallButtonImageView) LayoutInflater.from(context)
                .inflate(R.layout.universal_call_button, parent, false);
        view.setType(this);
        // The enum name, for example HANGUP, is the content description read by accessibility
        // services.
        view.setContentDescription(name());
        // Gravity is set only when the params are LinearLayout params. Other parents keep the
        // layout's own gravity.
        if (parent instanceof CallButtonBar && ((CallButtonBar) parent).isRemote()
                && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.TOP;
        }
        // Any parent that is an OnClickListener gets the clicks, not only a CallButtonBar.
        if (parent instanceof View.OnClickListener) view.setOnClickListener((View.OnClickListener) parent);
        return view;
    }
}
