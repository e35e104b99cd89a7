/*
 * Builds one call's video and share fetchers, each bound to its own frame cache, and exposes a
 * teardown flag that isRunning reports.
 */
package app.call;

import android.util.Log;

import app.call.util.Logger;

import net.midanex.sdk.Call;
import net.midanex.sdk.FrameCache;

/**
 * Owns the video and screen-share fetchers and their caches, built with sizes 5 and 1.
 */
public final class FrameFetcher {

    public static final Logger logger = Logger.create(22);

    //+ Fetchers
    public final Fetchers.VideoFrameFetcher videoFetcher;
    public final Fetchers.ShareFrameFetcher shareFetcher;

    //+ Cache
    public final FrameCache videoFrames = new FrameCache(5);
    public final FrameCache shareFrames = new FrameCache(1);

    // System
    public volatile boolean tornDown;

    public FrameFetcher(Call call) {

        this.videoFetcher = new Fetchers.VideoFrameFetcher(call, this.videoFrames);
        this.shareFetcher = new Fetchers.ShareFrameFetcher(call, this.shareFrames);
    }

    /**
     * Reads the volatile tornDown flag, so a teardown set on another thread is seen; once the flag
     * is set, each call logs and returns false.
     */
    public final boolean isRunning() {
        if (this.tornDown) {
            if (logger.infoEnabled) Log.i(logger.tag, "FrameFetcher must not be [teardown]");
            return false;
        }
        return true;
    }

}
