// Stand-in for Sceneform's Material (com.google.ar.sceneform:core, not served): named colour parameters.
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {

    public final Map<String, Color> colors = new HashMap<>();

    public void setFloat3(String name, Color color) {
        colors.put(name, color);
    }
}
