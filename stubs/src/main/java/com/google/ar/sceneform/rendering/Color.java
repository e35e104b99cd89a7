// Stand-in for Sceneform's Color (com.google.ar.sceneform:core, not served): an RGBA colour from an ARGB int.
package com.google.ar.sceneform.rendering;

public class Color {

    /**
     * Ignores the value; Sceneform's Color keeps it.
     */
    public Color(int argb) {
    }
}
