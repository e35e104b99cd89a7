/*
 * Turns a single tap from the controller's gesture detector into ArController.onTap; it claims
 * every down event and reports each tap as handled.
 */
package app.internal.extras.ar;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap on the scene places a model.
 */
public class ArGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ArController controller;

    public ArGestureListener(ArController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        controller.onTap(e);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
