// Stand-in for ARCore's Frame (com.google.ar:core, not served): a camera at the origin looking down -z with a
// 60 degree vertical field of view over a view of the given size, above one floor plane 1 m below it. A tap is
// cast as a ray from the camera and hits the floor where the ray goes down.
package com.google.ar.core;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Frame {

    private static final Plane FLOOR = new Plane(-1f);

    private final int width;
    private final int height;

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * At most one hit, on a fixed floor at y = -1, not ARCore's tracked trackables sorted by
     * distance.
     */
    public List<HitResult> hitTest(MotionEvent event) {
        final List<HitResult> hits = new ArrayList<>();
        if (width <= 0 || height <= 0) {
            return hits;
        }
        final float tan = (float) Math.tan(Math.toRadians(30));
        final float dx = (2f * event.getX() / width - 1f) * tan * width / height;
        final float dy = (1f - 2f * event.getY() / height) * tan;
        if (dy < 0) {
            final float t = FLOOR.height / dy;
            hits.add(new HitResult(FLOOR, new Pose(new float[]{dx * t, FLOOR.height, -t}, new float[]{0, 0, 0, 1})));
        }
        return hits;
    }
}
