/*
 * Event pairing a call with the video profile the core picked; the tests expect the same profile
 * in the call's options afterwards.
 */
package net.midanex.sdk.event.call;

import app.call.VideoModule;

import net.midanex.sdk.Call;

/**
 * The core chose another video profile for the call.
 */
public class VideoProfileEvent {

    public final Call call;
    public final VideoModule.VideoProfile profile;

    public VideoProfileEvent(Call call, VideoModule.VideoProfile profile) {
        this.call = call;
        this.profile = profile;
    }
}
