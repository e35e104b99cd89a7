// Stand-in for Sceneform's PlaneRenderer (com.google.ar.sceneform:core, not served): the plane material and its
// shadow setting; nothing is drawn.
package com.google.ar.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class PlaneRenderer {

    public static final String MATERIAL_COLOR = "color";

    private final Material material = new Material();
    public boolean shadowReceiver = true;

    public void setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
    }

    public CompletableFuture<Material> getMaterial() {
        return CompletableFuture.completedFuture(material);
    }
}
