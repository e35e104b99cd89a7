// Stand-in for ARCore's Anchor (com.google.ar:core, not served): a fixed pose; nothing tracks it, so detaching
// changes nothing.
package com.google.ar.core;

public class Anchor {

    private final Pose pose;

    public Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    /**
     * Does nothing here, unlike ARCore, where detach stops tracking the anchor.
     */
    public void detach() {
    }
}
