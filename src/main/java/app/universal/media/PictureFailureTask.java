package app.universal.media;

import android.content.Context;

import com.lanmezo.universal.media.UploaderService;

import java.io.File;

import net.midanex.sdk.Rtcc;

public class PictureFailureTask implements Runnable {

  public final Media uploadCallback;
  public final Context context;

  public PictureFailureTask(UploaderService service, Media upload, Context context) {
    this.uploadCallback = upload;
    this.context = context;
  }

  @Override
  public void run() {
    File dir = MediaFiles.subdirectory(context, "universal/pictures/failures/");
    uploadCallback.moveTo(dir);
    Rtcc.instance().bus().post(new MediaEvent(uploadCallback, null, 4));
  }
}
