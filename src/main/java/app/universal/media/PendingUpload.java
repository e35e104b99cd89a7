package app.universal.media;

import com.lanmezo.universal.media.Metadata;

public class PendingUpload {

  public PendingUpload(Media media, Metadata metadata) {
  }
}
