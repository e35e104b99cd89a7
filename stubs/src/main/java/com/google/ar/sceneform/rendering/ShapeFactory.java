// Stand-in for Sceneform's ShapeFactory (com.google.ar.sceneform:core, not served).
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.math.Vector3;

public class ShapeFactory {

    /**
     * Ignores radius, center and material.
     */
    public static ModelRenderable makeSphere(float radius, Vector3 center, Material material) {
        return new ModelRenderable();
    }
}
