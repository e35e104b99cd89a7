/*
 * SessionModule binds it with the sink, starts and stops it as sending changes, and stops it
 * before onUnbind.
 */
package app.call;

import net.midanex.sdk.Call;

/**
 * Shares a screen in a call through the call's screen-share sink. Started while the share is sent.
 */
public interface FrameProducer {

    boolean isStarted();

    void onBind(Call call, Sink.ScreenShareSink sink);

    void onStart();

    void onStop();

    void onUnbind();
}
