// Stand-in for Sceneform's Sun (com.google.ar.sceneform:core, not served): the scene's default light node.
package com.google.ar.sceneform;

public class Sun extends Node {
}
