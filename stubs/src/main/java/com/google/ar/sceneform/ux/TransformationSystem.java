// Stand-in for Sceneform UX's TransformationSystem (com.google.ar.sceneform.ux:sceneform-ux, not served): it
// would drag, pinch and twist the selected transformable node; the scene here holds none, so touches pass through.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TransformationSystem {

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
    }
}
