// Stand-in for Sceneform's NodeParent (com.google.ar.sceneform:core, not served): what nodes are attached to.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class NodeParent {

    final List<Node> children = new ArrayList<>();

    public List<Node> getChildren() {
        return children;
    }
}
