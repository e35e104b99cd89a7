package app.universal.media;

public class NoOpTask implements Runnable {
  @Override
  public void run() {
    //Nothing to do...
  }
}
