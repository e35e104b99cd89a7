/*
 * Keeps a size-bounded LRU map from participant id to Frame, so each participant's bitmap is
 * allocated once and reused across views. acquire creates or resizes a frame and records its key
 * for lastFrame. Every removal path, including eviction, replacement and teardown's evictAll, goes
 * through entryRemoved, which recycles the dropped bitmap.
 */
package net.midanex.sdk;

import android.util.Log;
import android.util.LruCache;

import androidx.annotation.Keep;

import app.call.util.Logger;

/**
 * Maps participant ids to frames, enables reusing participant bitmaps for multiple views.
 */
@Keep
public class FrameCache extends LruCache<Integer, Frame> {
  private static final Logger log = Logger.create(15);
  private Integer lastKey;

  /**
   * Create a {@link FrameCache} with the maximum amount of cached frames.
   *
   * @param maxSize The maximum amount of cached frames.
   */
  public FrameCache(int maxSize) {
    super(maxSize);
  }

  private synchronized String dump() {
    return toString() + " size: " + size();
  }

  public synchronized Frame lastFrame() {
    Frame frame = null;
    // lastKey can still point to an entry that was evicted since, so this may return null.
    if (lastKey != null) {
      frame = get(lastKey);
    }
    return frame;
  }

  @Keep
  public synchronized Frame acquire(int pid, int width, int height) {
    // Id 4096 is stored under MAIN_SPEAKER_PID (-1), so both ids share one frame.
    pid = pid == 4096 ? Frame.MAIN_SPEAKER_PID : pid;
    lastKey = pid;
    Frame frame = get(pid);
    if (frame == null) {
      frame = Frame.create(pid, width, height);
      log.print(frame + " created");
      put(pid, frame);
    } else if (frame.bitmap.getWidth() != width || frame.bitmap.getHeight() != height) {
      // The old bitmap is recycled, so callers must not keep drawing a Bitmap they read before
      // this call.
      frame.resizeBitmap(width, height);
      log.print(frame + " resized");
    }
    return frame;
  }

  public synchronized void teardown() {
    if (log.enabled) Log.d(log.tag, "teardown()");
    evictAll();
    lastKey = null;
    log.print(dump());
  }

  @Override public void entryRemoved(boolean evicted, Integer key, Frame oldValue, Frame newValue) {
    super.entryRemoved(evicted, key, oldValue, newValue);
    if (newValue != null) {
      if (log.enabled) log.debug("%s replaced by %s", String.valueOf(oldValue), String.valueOf(newValue));
    } else if (log.enabled) log.debug("%s removed", String.valueOf(oldValue));
    // Recycled on replacement as well as removal, so a Frame that has left the cache must not be
    // drawn.
    oldValue.bitmap.recycle();
  }
}
