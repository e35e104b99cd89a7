/*
 * Keeps the anchored marker nodes in placement order under the list's own lock. undo takes the
 * newest, reset takes all, and both take nodes out of the scene and detach their ARCore anchors
 * after leaving the lock.
 */
package app.internal.extras.ar;

import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The placed models, oldest first.
 */
public class ArModelManager {

    /**
     * Multiplies the marker radius when ModelMaterialConsumer builds it; 1 keeps the default size.
     */
    public float modelScale = 1f;

    /**
     * Callers lock on the list while they read it.
     */
    public final List<Node> nodes = new ArrayList<>();

    public void add(Node node) {
        synchronized (nodes) {
            nodes.add(node);
        }
    }

    /**
     * Removes the last placed model.
     */
    public void undo() {
        final Node node;
        synchronized (nodes) {
            if (nodes.isEmpty()) {
                return;
            }
            node = nodes.remove(nodes.size() - 1);
        }
        remove(node);
    }

    /**
     * Removes every model; false when there was none.
     */
    public boolean reset() {
        final List<Node> removed;
        synchronized (nodes) {
            // The copy lets removal run outside the lock, and its size decides the result.
            removed = new ArrayList<>(nodes);
            nodes.clear();
        }
        for (Node node : removed) {
            remove(node);
        }
        return !removed.isEmpty();
    }

    private static void remove(Node node) {
        // Unparenting takes the node out of the scene; detaching the anchor stops ARCore tracking
        // it.
        node.setParent(null);
        if (node instanceof AnchorNode) {
            ((AnchorNode) node).getAnchor().detach();
        }
    }
}
