// Stand-in for Sceneform's ModelRenderable (com.google.ar.sceneform:core, not served): a shape; nothing is drawn.
package com.google.ar.sceneform.rendering;

public class ModelRenderable {
}
