// Stand-in for Sceneform's Vector3 (com.google.ar.sceneform:core, not served).
package com.google.ar.sceneform.math;

public class Vector3 {

    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 down() {
        return new Vector3(0f, -1f, 0f);
    }
}
