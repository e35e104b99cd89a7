/*
 * Local video source that VideoModule binds to a VideoSink and starts while sending.
 */
package app.call;

import net.midanex.sdk.Call;

public interface VideoProducer {

  void onStart();

  void onStop();

  boolean isStarted();

  void onBind(Call call, Sink.VideoSink videoSink);

  void onUnbind();
}
