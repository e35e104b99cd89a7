// Stand-in for Sceneform's ModelRenderable (com.google.ar.sceneform:core, not served): a shape and its material.
package com.google.ar.sceneform.rendering;

public class ModelRenderable {

    public final Material material;

    public ModelRenderable(Material material) {
        this.material = material;
    }
}
