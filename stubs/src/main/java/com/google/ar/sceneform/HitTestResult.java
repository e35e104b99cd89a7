// Stand-in for Sceneform's HitTestResult (com.google.ar.sceneform:core, not served): the node under a touch, if any.
package com.google.ar.sceneform;

public class HitTestResult {

    public Node node;

    public Node getNode() {
        return node;
    }
}
