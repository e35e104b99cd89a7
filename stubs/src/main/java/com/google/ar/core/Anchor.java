// Stand-in for ARCore's Anchor (com.google.ar:core, not served): a fixed pose that tracks until detached.
package com.google.ar.core;

public class Anchor {

    private final Pose pose;
    public boolean detached;

    public Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    public void detach() {
        detached = true;
    }
}
