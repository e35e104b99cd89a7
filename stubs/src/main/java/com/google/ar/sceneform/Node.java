// Stand-in for Sceneform's Node (com.google.ar.sceneform:core, not served): a scene node with a position; nothing is
// drawn, so its look direction, light, parent and renderable change nothing.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node {

    public Vector3 worldPosition = new Vector3(0f, 0f, 0f);

    public Vector3 getWorldPosition() {
        return new Vector3(worldPosition.x, worldPosition.y, worldPosition.z);
    }

    public void setLookDirection(Vector3 direction) {
    }

    public void setLight(Light light) {
    }

    /**
     * Attaches nothing here, so the node never joins a scene, unlike Sceneform.
     */
    public void setParent(NodeParent parent) {
    }

    public void setRenderable(ModelRenderable renderable) {
    }
}
