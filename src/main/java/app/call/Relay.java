/*
 * Holds a logger; the constructor ignores its listener, and RelayListener declares no methods.
 */
package app.call;

import app.call.util.Logger;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class Relay {

  public static final Logger log = Logger.get(1);

  public Relay(RelayListener listener) {
  }

  public interface RelayListener {

    RelayListener EMPTY = new RelayListener() {
    };
  }
}
