// Stand-in for ARCore's Plane (com.google.ar:core, not served): the one floor the stand-in session finds,
// a horizontal plane of unbounded extent at a fixed height under the camera.
package com.google.ar.core;

public class Plane implements Trackable {

    public final float height;

    public Plane(float height) {
        this.height = height;
    }

    public boolean isPoseInPolygon(Pose pose) {
        // Checks only the height, within 1e-3, not a polygon as ARCore does.
        return Math.abs(pose.ty() - height) < 1e-3f;
    }
}
