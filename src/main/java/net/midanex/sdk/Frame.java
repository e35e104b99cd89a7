package net.midanex.sdk;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * Holds the frame id and the currently loaded bitmap for that id.
 */
@Keep
public class Frame {
  /** Pid of the main speaker frame. */
  @Keep
  public static final int MAIN_SPEAKER_PID = -1;

  /** Frame identifier, may be {@link #MAIN_SPEAKER_PID}. */
  public final Integer id;
  /** The participant id, same value as {@link #id}. */
  public final int pid;
  /** The frame to display. */
  @Keep
  public Bitmap bitmap;

  public Frame(Integer id, Bitmap bitmap) {
    this.id = id;
    // Unboxes id, so a null id throws NullPointerException.
    this.pid = id;
    this.bitmap = bitmap;
  }

  public static Frame create(Integer id, int width, int height) {
    return new Frame(id, createBitmap(width, height));
  }

  private static Bitmap createBitmap(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // Marked opaque so drawing can skip blending. ARGB_8888 still takes 4 bytes per pixel: 640x480
    // is 1 228 800 bytes.
    bitmap.setHasAlpha(false);
    return bitmap;
  }

  public void resizeBitmap(int width, int height) {
    // The old bitmap is recycled first; any other holder of it must not draw it afterwards.
    bitmap.recycle();
    bitmap = createBitmap(width, height);
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("Frame{");
    sb.append("id=").append(id);
    sb.append(", pid=").append(pid);
    sb.append(", bitmap=").append(bitmap.getWidth()).append('x').append(bitmap.getHeight());
    sb.append('}');
    return sb.toString();
  }
}
