/*
 * Moves a failed picture's files into the failures subdirectory, then posts a FAILED MediaEvent;
 * unlike MetadataFailureTask, the event carries null metadata.
 */
package app.universal.media;

import android.content.Context;

import com.lanmezo.universal.media.UploaderService;

import java.io.File;

import net.midanex.sdk.Rtcc;

public class PictureFailureTask implements Runnable {

  public final Media media;
  public final Context context;

  public PictureFailureTask(UploaderService service, Media media, Context context) {
    this.media = media;
    this.context = context;
  }

  @Override
  public void run() {
    File dir = MediaFiles.subdirectory(context, "universal/pictures/failures/");
    media.moveTo(dir);
    Rtcc.instance().bus().post(new MediaEvent(media, null, MediaEvent.FAILED));
  }
}
