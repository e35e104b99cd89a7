// Stand-in for Sceneform's HitTestResult (com.google.ar.sceneform:core, not served): the node under a touch; the
// stand-in scene hit-tests no node, so there is none.
package com.google.ar.sceneform;

public class HitTestResult {

    public Node getNode() {
        // Always null here; Sceneform gives the node that was hit.
        return null;
    }
}
