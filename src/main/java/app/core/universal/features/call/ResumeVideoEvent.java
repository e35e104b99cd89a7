/*
 * Carries the call whose camera should be restarted; because the event is sticky, a subscriber
 * that registers after the post still receives it.
 */
package app.core.universal.features.call;

import net.midanex.sdk.Call;

/**
 * Sticky bus event: the camera was on before a screencast and should be started again in this call.
 */
public class ResumeVideoEvent {

    public final Call call;

    public ResumeVideoEvent(Call call) {
        this.call = call;
    }
}
