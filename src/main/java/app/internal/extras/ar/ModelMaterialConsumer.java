/*
 * Receives a built material, sizes the sphere from RADIUS and the model scale, and builds it on
 * the scene view's thread before storing it as the controller's model.
 */
package app.internal.extras.ar;

import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.ShapeFactory;

import java.util.function.Consumer;

/**
 * Makes the marker, a small sphere resting on the plane, on the scene's thread and hands it to the controller.
 */
public class ModelMaterialConsumer implements Consumer<Material> {

    public static final float RADIUS = 0.05f;

    public final ArController controller;
    public final ArSceneView sceneView;

    public ModelMaterialConsumer(ArController controller, ArSceneView sceneView) {
        this.controller = controller;
        this.sceneView = sceneView;
    }

    @Override
    public void accept(Material material) {
        // The scale is read once, when the material arrives; e.g. scale 2 gives radius 0.1,
        // centred 0.1 above the anchor, so the sphere's bottom touches the plane.
        final float radius = RADIUS * controller.modelManager.modelScale;
        sceneView.post(() -> controller.model = ShapeFactory.makeSphere(radius, new Vector3(0f, radius, 0f), material));
    }
}
