// Stand-in for Sceneform's FrameTime (com.google.ar.sceneform:core, not served).
package com.google.ar.sceneform;

/**
 * Holds no timing, unlike Sceneform's with getDeltaSeconds.
 */
public class FrameTime {
}
