/*
 * Marks the uploader service as started and then asks it to process the next upload; the flag is
 * set first so it is already true when processNext runs.
 */
package app.universal.media;

import com.lanmezo.universal.media.UploaderService;

public class UploaderStarter implements Runnable {
  public final UploaderService service;

  public UploaderStarter(UploaderService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.started = true;
    service.processNext();
  }
}
