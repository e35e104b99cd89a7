package app.universal.media;

public class UploadCallbackRunner implements Runnable {
  public final UploaderClient.UploadCallback pending;
  public final UploaderClient.UploadCallback callback;

  public UploadCallbackRunner(UploaderClient.UploadCallback self, UploaderClient.UploadCallback upload) {
    this.pending = self;
    this.callback = upload;
  }

  @Override
  public void run() {
    UploaderClient.upload(pending.metadata, pending.request, callback);
  }
}
