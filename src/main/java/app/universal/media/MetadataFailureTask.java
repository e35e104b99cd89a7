/*
 * Handles an upload that failed with its metadata: it moves the media pair into the failures
 * subdirectory, then posts a FAILED MediaEvent carrying the media and its metadata on Rtcc's bus.
 */
package app.universal.media;

import android.content.Context;

import com.lanmezo.universal.media.Metadata;
import com.lanmezo.universal.media.UploaderService;

import java.io.File;

import net.midanex.sdk.Rtcc;

public class MetadataFailureTask implements Runnable {

  public final Media media;
  public final Context context;

  public MetadataFailureTask(UploaderService service, Media media, Context context, Metadata metadata) {
    this.media = media;
    this.context = context;
    this.metadata = metadata;
  }
  public final Metadata metadata;
  @Override
  public void run() {
    File dir = MediaFiles.subdirectory(context, "universal/pictures/failures/");
    // The move's result is not checked, so the event is posted even if a rename failed.
    media.moveTo(dir);
    Rtcc.instance().bus().post(new MediaEvent(media, metadata, MediaEvent.FAILED));
  }
}
