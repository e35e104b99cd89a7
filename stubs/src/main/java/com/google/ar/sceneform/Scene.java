// Stand-in for Sceneform's Scene (com.google.ar.sceneform:core, not served): keeps the sunlight and the peek-touch
// listeners, and hands each touch of its view to them. There are no frames, so no update is ever told.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final Sun sunlight = new Sun();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    public Node getSunlight() {
        return sunlight;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    /**
     * Drops the listener; Sceneform calls it once per frame.
     */
    public void addOnUpdateListener(OnUpdateListener listener) {
    }

    public void onTouchEvent(MotionEvent event) {
        // Gives every listener an empty result; Sceneform hit-tests nodes first.
        final HitTestResult result = new HitTestResult();
        for (OnPeekTouchListener listener : peekTouchListeners) {
            listener.onPeekTouch(result, event);
        }
    }
}
