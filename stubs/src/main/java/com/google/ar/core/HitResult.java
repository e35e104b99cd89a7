// Stand-in for ARCore's HitResult (com.google.ar:core, not served): where a screen ray meets a trackable.
package com.google.ar.core;

public class HitResult {

    private final Trackable trackable;
    private final Pose pose;

    public HitResult(Trackable trackable, Pose pose) {
        this.trackable = trackable;
        this.pose = pose;
    }

    public Trackable getTrackable() {
        return trackable;
    }

    public Pose getHitPose() {
        return pose;
    }

    /**
     * An untracked anchor; ARCore's joins the session.
     */
    public Anchor createAnchor() {
        return new Anchor(pose);
    }
}
