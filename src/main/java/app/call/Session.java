/*
 * Holds no state: the constructor keeps neither argument, and SessionListener declares no methods
 * for EMPTY to implement.
 */
package app.call;

import net.midanex.sdk.Rtcc;

@SuppressWarnings("unused")
public class Session {

  public Session(Rtcc rtcc, SessionListener listener) {
  }

  /**
   * Listener interface with no methods. EMPTY is a no-op instance.
   */
  public interface SessionListener {

    SessionListener EMPTY = new SessionListener() {
    };
  }
}
