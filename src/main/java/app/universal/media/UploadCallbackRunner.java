/*
 * Re-sends an upload with the metadata and request stored in one callback while delivering the
 * result to another, so a pending upload can run later with a new handler.
 */
package app.universal.media;

public class UploadCallbackRunner implements Runnable {
  public final UploaderClient.UploadCallback pending;
  public final UploaderClient.UploadCallback callback;

  public UploadCallbackRunner(UploaderClient.UploadCallback pending, UploaderClient.UploadCallback callback) {
    this.pending = pending;
    this.callback = callback;
  }

  @Override
  public void run() {
    UploaderClient.upload(pending.metadata, pending.request, callback);
  }
}
