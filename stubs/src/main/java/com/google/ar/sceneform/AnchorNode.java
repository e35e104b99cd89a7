// Stand-in for Sceneform's AnchorNode (com.google.ar.sceneform:core, not served): a node placed at its ARCore
// anchor's position.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {

    private final Anchor anchor;

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
        final Pose pose = anchor.getPose();
        // Set once here; Sceneform's AnchorNode follows the anchor every frame.
        worldPosition = new Vector3(pose.tx(), pose.ty(), pose.tz());
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
