// Stand-in for Sceneform UX's BaseTransformableNode (com.google.ar.sceneform.ux:sceneform-ux, not served).
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class BaseTransformableNode extends Node {
}
