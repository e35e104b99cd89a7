/*
 * Pairs a media file set with the metadata it is to be uploaded with.
 */
package app.universal.media;

import com.lanmezo.universal.media.Metadata;

public class PendingUpload {

  public final Media media;
  public final Metadata metadata;

  public PendingUpload(Media media, Metadata metadata) {
    this.media = media;
    this.metadata = metadata;
  }
}
