package app.universal.media;

import app.universal.Checks;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;

/**
 * Pair of an image {@link File} and its metadata {@link File}.
 */
public final class Media {

  public final File imageFile;
  public final File metadataFile;
  /**
   * Read once at construction; it is 0 if the image file does not exist. Later changes to the file
   * are not reflected.
   */
  public final long lengthInBytes;

  public Media(File fileImage, File fileMetadata) {
    this.imageFile = fileImage;
    this.metadataFile = fileMetadata;
    this.lengthInBytes = this.imageFile.length();
  }
  /**
   * Copy errors propagate, and so do those of closing the sink, which writes its last bytes. Other
   * close errors are swallowed, with the sink closed before the source.
   */
  public static void copyFile(File src, File dst) throws IOException {
    BufferedSource source = null;
    BufferedSink sink = null;
    try {
      source = Checks.bufferSource(Checks.fileSource(src));
      sink = Checks.bufferSink(Checks.fileSink(dst));
      sink.writeAll(source);
      sink.close();
    } finally {
      // Both streams are closed quietly; closing the sink again does nothing
      if (sink != null) {
        try {
          sink.close();
        } catch (IOException ignored) {
        }
      }
      if (source != null) {
        try {
          source.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  public boolean delete() {
    // Short-circuits: if the image delete fails, the metadata file is not attempted. Returns true
    // only when both are deleted.
    return imageFile.delete() && metadataFile.delete();
  }

  public boolean moveTo(File dir) {
    // Both renames are attempted independently, so a failure can leave the pair split across
    // folders.
    boolean image = imageFile.renameTo(new File(dir, imageFile.getName()));
    boolean metadata = metadataFile.renameTo(new File(dir, metadataFile.getName()));
    return image && metadata;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Media picture = (Media) o;
    // Equality uses both paths only, not contents or length; hashCode combines the same two
    // fields.
    return imageFile.equals(picture.imageFile) && metadataFile.equals(picture.metadataFile);
  }

  @Override
  public int hashCode() {
    int result = imageFile.hashCode();
    result = 31 * result + metadataFile.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Media{" +
            "image=" + imageFile +
            ", metadata=" + metadataFile +
            ", lengthInBytes=" + Checks.formatSize(lengthInBytes) +
            '}';
  }

}
