/*
 * Both hooks are empty, so a node selected by the transformation system gets no selection visual
 * drawn or removed.
 */
package app.internal.extras.ar;

import com.google.ar.sceneform.ux.BaseTransformableNode;
import com.google.ar.sceneform.ux.SelectionVisualizer;

/**
 * Shows no selection ring under a selected node.
 */
public class HiddenSelectionVisualizer implements SelectionVisualizer {

    @Override
    public void applySelectionVisual(BaseTransformableNode node) {
    }

    @Override
    public void removeSelectionVisual(BaseTransformableNode node) {
    }
}
