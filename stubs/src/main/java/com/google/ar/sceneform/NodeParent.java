// Stand-in for Sceneform's NodeParent (com.google.ar.sceneform:core, not served): what nodes are attached to.
package com.google.ar.sceneform;

/**
 * Holds no children, unlike Sceneform's NodeParent with addChild.
 */
public class NodeParent {
}
