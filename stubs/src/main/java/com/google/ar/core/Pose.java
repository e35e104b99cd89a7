// Stand-in for ARCore's Pose (com.google.ar:core, not served): a position in world space (no rotation here).
package com.google.ar.core;

public class Pose {

    private final float[] translation;

    /**
     * Drops the rotation, unlike ARCore's Pose.
     */
    public Pose(float[] translation, float[] rotation) {
        this.translation = translation.clone();
    }

    public float tx() {
        return translation[0];
    }

    public float ty() {
        return translation[1];
    }

    public float tz() {
        return translation[2];
    }
}
