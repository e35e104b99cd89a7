// Stand-in for Sceneform's PlaneRenderer (com.google.ar.sceneform:core, not served): the plane material; nothing is
// drawn, so the shadow setting changes nothing.
package com.google.ar.sceneform.rendering;

import java.util.concurrent.CompletableFuture;

public class PlaneRenderer {

    public static final String MATERIAL_COLOR = "color";

    private final Material material = new Material();

    /**
     * Ignored here, unlike Sceneform's PlaneRenderer.
     */
    public void setShadowReceiver(boolean shadowReceiver) {
    }

    public CompletableFuture<Material> getMaterial() {
        return CompletableFuture.completedFuture(material);
    }
}
