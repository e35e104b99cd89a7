/*
 * A row of call control buttons for either the local side or the remote side of a call. build
 * picks the button list from the session's usecase by role and side, and inflate turns that list
 * into child CallButtonImageViews. update(Call) then recomputes each child's enabled and activated
 * state from the call's audio, video, share and recorder modules and from the session's
 * RemoteState. Clicks on the buttons are forwarded to a single Listener along with the bar's side.
 * build should run before update, because update reads the remoteState that build stores; without
 * it every remote flag is false.
 */
package com.lanmezo.universal.internal.view;

import app.core.universal.session.CallSession;
import app.remote.state.RemoteState;
import app.core.call.media.video.PausableMediaSource;
import app.core.universal.features.usb.UsbCameraView;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.internal.model.GpsRequest;

import app.call.AudioModule;
import app.call.SessionModule;
import app.call.Recorder;
import app.call.VideoModule;
import app.call.VideoProducer;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashSet;

import net.midanex.sdk.Call;

/**
 * Kept for reflection; holds the side flag, session and remote state that build sets and that
 * update, dispatchDraw and onClick read.
 */
@Keep
public class CallButtonBar extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the clicked button, its type and the bar's isRemote value at the moment of the
     * click.
     */
    @Keep
    public interface Listener {
        void onCallButtonClick(CallButtonImageView imageView, CallButton type, boolean remote);
    }

    /**
     * Shared by every bar: hide fades out with the accelerating curve and show fades in with the
     * decelerating one.
     */
    public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator(1.5f);
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(1.5f);

    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only by build; it chooses the label drawn in dispatchDraw and the local or remote branch
     * of each case in update.
     */
    private boolean isRemote;
    private String remoteLabel;
    private String localLabel;

    public CallButtonBar(Context context) {
        super(context);
        init();
    }

    public CallButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Listener listener;
    private CallSession session;
    private RemoteState remoteState;

    /**
     * In the layout editor the bar gets a fixed sample set of buttons so it can be previewed
     * without a session.
     */
    private void init() {
        if (isInEditMode()) {
            inflate(CallButton.MICRO,
                    CallButton.AUDIO_SOURCE,
                    CallButton.VIDEO,
                    CallButton.VIDEO_PAUSE_RESUME,
                    CallButton.VIDEO_SOURCE,
                    CallButton.FLASH,
                    CallButton.SHARE_MEDIA,
                    CallButton.HANGUP);
        }
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // The 14 is scaled by densityDpi over the 160 default density, so on a 480 dpi screen the
        // size is 14 * 480 / 160 = 42 px.
        labelPaint.setTextSize(14f * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        localLabel = getContext().getString(R.string.universal_call_local_bar_label);
        remoteLabel = getContext().getString(R.string.universal_call_remote_bar_label);
    }

    /**
     * The session must be non-null because its fields are read at once. A remote bar gets buttons
     * only for the HOST role. On either side a role with no matching case leaves buttons null, and
     * inflate(null) just clears the bar.
     */
    public void build(CallSession session, boolean remote) {
        this.session = session;
        this.remoteState = session.remoteState;
        this.isRemote = remote;
        // Only a remote bar is marked as drawing content of its own.
        setWillNotDraw(!remote);
        CallButton[] buttons = null;
        if (remote) {
            switch (session.info.role) {
                case HOST:
                    buttons = session.usecase.buttons(Usecase.Bar.Role.REMOTE);
                    break;
            }
        } else {
            switch (session.info.role) {
                case HOST:
                    buttons = session.usecase.buttons(Usecase.Bar.Role.LOCAL);
                    break;
                case GUEST:
                    buttons = session.usecase.buttons(Usecase.Bar.Role.MOBILE);
                    break;
                case ATTENDEE:
                    buttons = session.usecase.buttons(Usecase.Bar.Role.ATTENDEE);
                    break;
            }
        }
        inflate(buttons);
    }

    /**
     * Children are drawn first, then the label is centred on the horizontal midpoint. The remote
     * label's baseline is one line height below the bottom edge, and the local label's baseline is
     * at y = 0, so both texts lie outside the bar's own bounds.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final int x = canvas.getWidth() / 2;
        final float lineHeight = labelPaint.descent() - labelPaint.ascent();
        if (isRemote) {
            if (!TextUtils.isEmpty(remoteLabel)) {
                canvas.drawText(remoteLabel, x, lineHeight + canvas.getHeight(), labelPaint);
            }
        } else {
            if(!TextUtils.isEmpty(localLabel)) {
                canvas.drawText(localLabel, x, 0, labelPaint);
            }
        }
    }

    /**
     * Linear scan over the children that returns the first button of the given type, or null if
     * none is present. Children that are not CallButtonImageView are skipped.
     */
    public CallButtonImageView find(CallButton type) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CallButtonImageView) {
                final CallButtonImageView current = (CallButtonImageView) child;
                if (current.getType() == type)
                    return current;
            }
        }
        return null;
    }

    /**
     * Fades alpha to 0 and only sets GONE once the animation ends, so the bar keeps its space in
     * the layout while it fades.
     */
    public void hide() {
        animate().alpha(0).setInterpolator(ACCELERATE_INTERPOLATOR).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Always clears the existing children first, so a null or empty list leaves an empty bar. The
     * LinkedHashSet drops duplicates and keeps the order in which types first appear, and null
     * entries are skipped. For example, [MICRO, SHARE_MEDIA, SCREENCAST, HANGUP] becomes MICRO,
     * SHARE_STOP, SHARE_MEDIA, SCREENCAST, HANGUP. If SHARE_STOP is already listed, it stays in
     * its own listed place.
     */
    public void inflate(CallButton... types) {
        removeAllViews();
        if (types == null || types.length == 0)
            return;
        final Context c = getContext();
        boolean inflatedStopButton = false;
        final EnumSet<CallButton> mediaButtons = EnumSet.of(CallButton.SHARE_MEDIA,
                CallButton.SHARE_PHOTO,
                CallButton.SHARE_PICTURE,
                CallButton.SCREENCAST,
                CallButton.SNAPSHOT);
        final LinkedHashSet<CallButton> buttonLinkedHashSet = new LinkedHashSet<CallButton>(Arrays.asList(types));
        for (CallButton current : buttonLinkedHashSet) {
            if (current == null)
                continue;
            // Media buttons need a stop button: add one before the first of them unless it is already listed
            if (!inflatedStopButton &&
                    mediaButtons.contains(current) &&
                    !buttonLinkedHashSet.contains(CallButton.SHARE_STOP)) {
                inflatedStopButton = true;
                addView(CallButton.SHARE_STOP.inflate(c, this));
            }
            // A type whose inflate returns null adds no view.
            final CallButtonImageView inflated = current.inflate(c, this);
            if (inflated != null)
                addView(inflated);
        }
    }

    public boolean isRemote() {
        return isRemote;
    }

    /**
     * Ignores clicks when no listener is set or when the view is not a call button.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof CallButtonImageView && listener != null) {
            final CallButtonImageView imageView = (CallButtonImageView) v;
            listener.onCallButtonClick(imageView, imageView.getType(), isRemote);
        }
    }

    /**
     * Child buttons show their pressed state at once instead of after the tap delay used for
     * scrolling containers.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public void setOnCallButtonClickListener(Listener listener) {

        this.listener = listener;
    }

    /**
     * Clearing the listener keeps the GONE-on-end callback from hide off this fade-in. The
     * visibility becomes VISIBLE at once while alpha rises.
     */
    public void show() {
        animate().setListener(null).alpha(1)
                .setInterpolator(DECELERATE_INTERPOLATOR).start();

        setVisibility(VISIBLE);
    }

    /**
     * Does nothing unless the call exists and is ACTIVE. All flags are computed once, then each
     * child button is updated by its type. Types with no own case fall to the default and are
     * simply enabled.
     */
    public void update(Call call) {
        if (call == null || call.status != Call.CallStatus.ACTIVE)
            return;
        final AudioModule audio = call.audioSession;
        final VideoModule video = call.videoSession;
        final VideoProducer producer = video.getProducer();
        final boolean isUsbInputController = producer instanceof UsbCameraView;
        final boolean isCameraInputController = producer instanceof MyVideoProducerCameraView;
        final MyVideoProducerCameraView cameraView = isCameraInputController ? (MyVideoProducerCameraView) producer : null;
        final SessionModule shareSession = call.shareSession;
        final Recorder recorder = call.participantList.recorder;
        final boolean recorderCapable = recorder != null;
        final boolean isSending = video.isSending();
        final boolean isRecording = recorder.state == Recorder.RecordingState.RECORDING;
        final boolean isSharing = shareSession.isSending() || ProgressivexImageView.isSending();
        final boolean isReceiving = shareSession.isReceiving() || ProgressivexImageView.isReceiving();
        final boolean isAutodemo = ProgressivexImageView.isRunning();
        final boolean isVideoReceiving = video.isEnabled();
        final boolean isPlayerInput = producer instanceof MyVideoProducerPlayerView;
        final boolean hasRemoteState = remoteState != null;
        final boolean isRemoteMicMuted = hasRemoteState && remoteState.muted;
        final boolean isRemoteVideoEnabled = hasRemoteState && remoteState.cameraEnabled;
        final boolean isRemoteVideoPausedByRemote = hasRemoteState && remoteState.cameraPaused;
        final boolean isRemoteFlashAvailable = hasRemoteState && remoteState.flashAvailable;
        final boolean isRemotePlayerEnabled = hasRemoteState && remoteState.playerEnabled;
        final boolean isRemotePlayerPausedByRemote = hasRemoteState && remoteState.playerPaused;
        final boolean isRemoteFlashEnabled = hasRemoteState && remoteState.flashEnabled;
        // Sharing mode covers both an active share and video sent from the player producer. For
        // example, isSending with a player producer and no share still counts as sharing, so the
        // share buttons are disabled and SHARE_STOP is enabled on the local bar.
        final boolean isMediaSharingMode = isSharing || (isSending && isPlayerInput);
        // Receiving mode covers an incoming share, or receiving video while the remote player is
        // on.
        final boolean isMediaReceivingMode = isReceiving || (isVideoReceiving && isRemotePlayerEnabled);
        final boolean isMediaMode = isMediaSharingMode || isMediaReceivingMode;
        // True if any media flows in either direction; only SAVE_MEDIA uses it.
        final boolean isMediaFocused = isSending || isVideoReceiving || isSharing || isReceiving;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CallButtonImageView) {
                final CallButtonImageView button = (CallButtonImageView) child;
                switch (button.getType()) {
                    case AUDIO_SOURCE:
                        // Level 0 selects the headset image and level 1 is used for every other
                        // route. The remote bar cannot switch the local audio route.
                        button.setImageLevel(audio.route == AudioModule.Route.HEADSET ? 0 : 1);
                        button.setEnabled(!isRemote);
                        break;
                    case HANGUP:
                        button.setEnabled(true);
                        break;
                    case MESSAGES:
                        button.setEnabled(true);
                        break;
                    case MICRO:
                        if (isRemote) {
                            button.setActivated(!isRemoteMicMuted);
                        } else {
                            // Without a microphone the local activated state is left as it was.
                            if (audio.hasMicrophone) {
                                button.setActivated(!audio.muted);
                            }
                        }

                        button.setEnabled(true);
                        break;
                    case VIDEO_PAUSE_RESUME:
                        if (isRemote) {
                            button.setActivated(isRemoteVideoPausedByRemote);
                            button.setEnabled(isRemoteVideoEnabled);
                        } else {
                            // Only camera and USB producers can be paused from here; the button
                            // shows paused only when the producer is a PausableMediaSource that
                            // reports paused.
                            final boolean activable = isCameraInputController || isUsbInputController;
                            button.setActivated(activable && producer instanceof PausableMediaSource && ((PausableMediaSource) producer).isPaused());
                            button.setEnabled(activable && isSending);
                        }
                        break;
                    case VIDEO:
                        // During autodemo the button is disabled on both bars and its activated
                        // state is left unchanged.
                        if (isAutodemo) {
                            button.setEnabled(false);
                        } else {
                            if (isRemote) {
                                button.setActivated(isRemoteVideoEnabled);
                                button.setEnabled(true);
                            } else {
                                button.setActivated(isSending);
                                // Local video cannot be toggled while the player is the producer.
                                button.setEnabled(!isPlayerInput);
                            }
                        }
                        break;
                    case SCREENCAST:
                        // Like the other share buttons, disabled during any media mode, whether
                        // sharing or receiving.
                        button.setEnabled(!isMediaMode);
                        break;
                    case SHARE_MEDIA:
                        button.setEnabled(!isMediaMode);
                        if (isRemote) {
                            button.setActivated(isReceiving);
                        } else {
                            button.setActivated(isSharing);
                        }
                        break;
                    case SHARE_PHOTO:
                        button.setEnabled(!isMediaMode);
                        break;
                    case SHARE_PICTURE:
                        button.setEnabled(!isMediaMode);
                        break;
                    case SHARE_STOP:
                        // Always shown as activated; only its enabled state varies, following
                        // sharing mode locally and receiving mode on the remote bar.
                        button.setActivated(true);
                        if (isRemote) {
                            button.setEnabled(isMediaReceivingMode);
                        } else {
                            button.setEnabled(isMediaSharingMode);
                        }
                        break;
                    case VIDEO_SOURCE:
                        if(isRemote) {
                            button.setEnabled(isRemoteVideoEnabled);
                        } else {
                            button.setEnabled(isSending && isCameraInputController);
                        }
                        break;
                    // Remote flash needs the remote camera to be available and not paused. Locally
                    // cameraView is non-null only when isCameraInputController is true, and the &&
                    // order makes sure it is never read otherwise.
                    case FLASH:
                        if (isRemote) {
                            button.setActivated(isRemoteFlashEnabled);
                            button.setEnabled(isRemoteFlashAvailable && !isRemoteVideoPausedByRemote);
                        } else {
                            button.setEnabled(
                                    isCameraInputController && cameraView.isFlashAvailable() && !cameraView.isPaused()
                            );
                            button.setActivated(isCameraInputController && cameraView.isFlashEnabled());
                        }
                        break;
                    case ERASE:
                        // Because && binds tighter than ||, this reads as: sharing, or receiving,
                        // or a paused pausable producer, or a HOST session whose remote camera or
                        // remote player is enabled and paused. A null session makes only the HOST
                        // part false.
                        button.setEnabled(
                                isSharing || isReceiving || producer instanceof PausableMediaSource && ((PausableMediaSource) producer).isPaused() ||
                                (session != null && session.info.role == CallSession.Role.HOST) && (isRemoteVideoEnabled && isRemoteVideoPausedByRemote || isRemotePlayerEnabled && isRemotePlayerPausedByRemote));
                        break;
                    case SNAPSHOT:
                        // A bar is disabled while the opposite direction carries a share: the
                        // remote bar while sharing locally, the local bar while receiving.
                        if (isRemote && isSharing) {
                            button.setEnabled(false);
                        } else if(!isRemote && isReceiving) {
                            button.setEnabled(false);
                        } else {
                            // A remote snapshot needs incoming video with neither the remote
                            // camera nor the remote player paused. A local snapshot needs video
                            // being sent from a pausable producer that is not paused.
                            if (isRemote) {
                                button.setEnabled(isVideoReceiving && !isRemoteVideoPausedByRemote && !isRemotePlayerPausedByRemote);
                            } else {
                                button.setEnabled(isSending && producer instanceof PausableMediaSource && !((PausableMediaSource) producer).isPaused());
                            }
                        }
                        break;
                    case GEOLOCATION:
                        // Only the remote bar can use it; it shows active when the remote state
                        // holds an active GPS request.
                        button.setEnabled(isRemote);
                        final GpsRequest gpsRequest = hasRemoteState ? remoteState.getGpsRequest() : null;
                        button.setActivated(isRemote && gpsRequest != null && gpsRequest.active);
                        break;
                    case RECORDING_PAUSE_RESUME:
                        button.setActivated(recorderCapable && isRecording);
                        // Enabled only while the recorder is in a state other than STOPPED and
                        // reports that it can pause.
                        button.setEnabled(recorderCapable && recorder.state != Recorder.RecordingState.STOPPED && recorder.canPause());
                        break;
                    case SAVE_MEDIA:
                        button.setEnabled(isMediaFocused);
                        break;
                    default:
                        button.setEnabled(true);
                        break;
                }
            }
        }
    }
}
