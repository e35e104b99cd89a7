/*
 * Local call button bar for the AR screen, limited to the microphone, video and hangup buttons.
 * inflate filters the requested buttons down to those three, using all three when none are given.
 * show keeps the bar gone while there is no call, and update sets each button's activated and
 * enabled state from the active call's audio and video modules.
 */
package com.lanmezo.extras.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.internal.view.CallButtonBar;
import com.lanmezo.universal.internal.view.CallButtonImageView;

import app.call.AudioModule;
import app.call.VideoModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

/**
 * An implementation of a {@link CallButtonBar} for augmented reality use cases
 */
public class ArCallButtonBar extends CallButtonBar {

    /**
     * Serves both as the fallback set and as the allow-list that inflate filters against.
     */
    public static final CallButton[] defaultButtons = new CallButton[]{CallButton.MICRO, CallButton.VIDEO, CallButton.HANGUP};

    public ArCallButtonBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // In a layout preview no call exists, so the default buttons are inflated for display.
        if(isInEditMode()){
            inflate(defaultButtons);
        }
    }

    @Override
    public void show() {
        final Call call = Rtcc.instance().call().call;

        if(call == null){
            setVisibility(GONE);
        } else {
            super.show();
        }
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void inflate(CallButton... callButtons) {
        // Null or empty input falls back to the defaults. For {HANGUP, SPEAKER, MICRO}, where
        // SPEAKER stands for any button outside the defaults, retainAll leaves {HANGUP, MICRO} in
        // the given order; duplicates are kept.
        List<CallButton> buttons = new ArrayList<>(Arrays.asList(callButtons == null || callButtons.length <= 0 ? defaultButtons : callButtons));

        //Remove unknown buttons
        final List<CallButton> known = Arrays.asList(defaultButtons);
        buttons.retainAll(known);

        //Inflate buttons as usual
        super.inflate(buttons.toArray(new CallButton[0]));
    }

    @Override
    public void update(@Nullable Call call) {
        //Only update the buttons while the call is active
        if(call == null || call.status != Call.CallStatus.ACTIVE){
            return;
        }

        final AudioModule audio = call.audioSession;
        final VideoModule video = call.videoSession;

        for(int i = 0 ; i < getChildCount() ; i++) {
            View child = getChildAt(i);

            // Children that are not call buttons are skipped.
            if(!(child instanceof CallButtonImageView)){
                continue;
            }

            final CallButtonImageView button = (CallButtonImageView) child;
            final CallButton callButton = button.getType();
            switch (callButton){
                case VIDEO:
                    button.setActivated(video.isSending());
                    button.setEnabled(true);
                    break;
                case MICRO:
                    // Without a microphone the activated state is left as it is, but the button
                    // stays enabled.
                    if(audio.hasMicrophone){
                        button.setActivated(!audio.muted);
                    }
                    button.setEnabled(true);
                    break;
                case HANGUP:
                    button.setEnabled(true);
                    break;
                default:
                    //Hide and disable buttons not supported here
                    button.setVisibility(GONE);
                    button.setEnabled(false);
                    break;
            }
        }
    }
}
