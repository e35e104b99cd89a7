/*
 * Receives a participant's frames; VideoModule.updateEnabled starts or stops it whenever isStarted
 * differs.
 */
package app.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.Participant;

public interface VideoConsumer {

  void onStart();

  void onStop();

  boolean isStarted();

  void onFrame(Frame frame);

  Participant participant();

  void onBind(Call call, Participant participant);

  void onUnbind();

}
