/*
 * A single query that callers poll to learn whether the source withholds new frames.
 */
package app.core.call.media.video;

/**
 * A video source that can hold its picture: while paused it keeps its media but sends no new frame.
 */
public interface PausableMediaSource {

    boolean isPaused();
}
