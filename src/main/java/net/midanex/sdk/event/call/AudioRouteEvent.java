/*
 * Holds the call and the audio route its sound now goes to; both are fixed when the event is
 * built.
 */
package net.midanex.sdk.event.call;

import app.call.AudioModule;

import net.midanex.sdk.Call;

/**
 * The sound of the call goes to another output.
 */
public class AudioRouteEvent {

    public final Call call;
    public final AudioModule.Route route;

    public AudioRouteEvent(Call call, AudioModule.Route route) {
        this.call = call;
        this.route = route;
    }
}
