/*
 * SessionModule calls onBind, then onStart and onStop as sharing changes, then onUnbind;
 * ShareFrameFetcher calls onFrame only while isStarted.
 */
package app.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;

/**
 * Shows the screen share received in a call. Started and stopped as the remote side shares or stops.
 */
public interface FrameConsumer {

    boolean isStarted();

    void onBind(Call call);

    void onFrame(Frame frame);

    void onStart();

    void onStop();

    void onUnbind();
}
