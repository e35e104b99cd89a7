/*
 * Pulls decoded frames of a call from the core and routes them to the right consumer. Each fetcher
 * is driven by fetch(), which does nothing while the fetcher is paused or the call's frame fetcher
 * is not running. Otherwise pull() takes one frame into the cache and deliver() picks its
 * consumer. Subclasses differ only in the native pull and in how the consumer is found.
 */
package app.call;

import net.midanex.sdk.Call;
import net.midanex.sdk.Frame;
import net.midanex.sdk.FrameCache;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Participant;

/**
 * Pull the frames of a call from the core when it signals one is ready (Rtcc.onVideoFrameReady / onShareFrameReady),
 * into their cache, and hand each to its consumer. A paused fetcher leaves the frames in the core.
 */
public final class Fetchers {

    private Fetchers() {
    }

    public abstract static class Fetcher {

        public final Call call;
        public final FrameCache cache;
        /** Paused until the media it fetches is enabled. */
        public volatile boolean paused = true;

        Fetcher(Call call, FrameCache cache) {
            this.call = call;
            this.cache = cache;
        }

        public void resume() {
            paused = false;
        }

        public void pause() {
            paused = true;
        }

        public final void fetch() {
            if (paused || !call.frameFetcher.isRunning()) return;
            Frame frame = pull();
            // A null pull means the core had no frame ready, so nothing is delivered.
            if (frame != null) deliver(frame);
        }

        abstract Frame pull();

        abstract void deliver(Frame frame);
    }

    /** Video frames, by participant: the one of a 1:1 call, or a conference participant (-1 the main speaker). */
    public static final class VideoFrameFetcher extends Fetcher {

        public VideoFrameFetcher(Call call, FrameCache cache) {
            super(call, cache);
        }

        @Override
        Frame pull() {
            return Jni.nCallGetVideoFrame(cache);
        }

        @Override
        void deliver(Frame frame) {
            Participant participant;
            // In a 1:1 call every frame goes to the single participant, whatever its pid.
            if (!call.isConference()) participant = call.participant;
            else if (frame.pid == Frame.MAIN_SPEAKER_PID) participant = call.participantList.floorParticipant;
            else participant = call.participantList.participantsById.get(frame.pid);
            // An unknown pid, or a participant without a started consumer, drops the frame, which
            // has already been taken out of the core.
            VideoConsumer consumer = participant == null ? null : participant.getVideoConsumer();
            if (consumer != null && consumer.isStarted()) consumer.onFrame(frame);
        }
    }

    /** Screen-share frames, for the share module's consumer. */
    public static final class ShareFrameFetcher extends Fetcher {

        public ShareFrameFetcher(Call call, FrameCache cache) {
            super(call, cache);
        }

        @Override
        Frame pull() {
            return Jni.nCallGetShareFrame(cache);
        }

        @Override
        void deliver(Frame frame) {
            // Taken from the share module, which holds the consumer weakly, so it is null once
            // unbound or collected.
            FrameConsumer consumer = call.shareSession.getConsumer();
            if (consumer != null && consumer.isStarted()) consumer.onFrame(frame);
        }
    }
}
