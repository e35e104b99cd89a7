// Stand-in for ARCore's Trackable (com.google.ar:core, not served).
package com.google.ar.core;

/**
 * Declares no ARCore Trackable methods, such as getTrackingState.
 */
public interface Trackable {
}
