// Stand-in for Sceneform's Material (com.google.ar.sceneform:core, not served): nothing is drawn, so its parameters
// change nothing.
package com.google.ar.sceneform.rendering;

public class Material {

    /**
     * Ignored here, unlike Sceneform.
     */
    public void setFloat3(String name, Color color) {
    }
}
