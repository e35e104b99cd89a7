/*
 * Adapts VideoSourceCallbacks to a VideoModule. For example, as the camera view's sourceCallback,
 * it starts the module after each successful camera open.
 */
package com.lanmezo.universal.internal.ui;

import app.call.VideoModule;

import app.universal.device.video.source.VideoSourceCallbacks;

/**
 * Starts the VideoModule each time the video source starts.
 */
public class VideoSourceStartListener implements VideoSourceCallbacks.Callback {

    //region Members

    public final VideoModule module;

    //endregion

    //region Constructor

    public VideoSourceStartListener(VideoModule module) {

        this.module = module;
    }

    //endregion

    //region VideoSourceCallbacks.Callback implementation

    @Override
    public void start() {
        // This runs on every start, so a camera reopened after a source switch starts the module
        // again.
        module.start();
    }

    /**
     * Only start is forwarded; a source stop leaves the module running.
     */
    @Override
    public void stop() {

    }

    //endregion
}
