// Stand-in for Sceneform's Node (com.google.ar.sceneform:core, not served): a scene node with a position, a
// look direction, a light and a renderable; nothing is drawn.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node {

    public Vector3 worldPosition = new Vector3(0f, 0f, 0f);
    public Vector3 lookDirection = new Vector3(0f, 0f, -1f);
    public Light light;
    public ModelRenderable renderable;
    private NodeParent parent;

    public Vector3 getWorldPosition() {
        return new Vector3(worldPosition.x, worldPosition.y, worldPosition.z);
    }

    public void setLookDirection(Vector3 direction) {
        lookDirection = direction;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public NodeParent getParent() {
        return parent;
    }

    public void setParent(NodeParent parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }
}
