/*
 * Once the plane renderer's material is ready, sets its colour parameter to the given colour,
 * tinting every detected plane it draws.
 */
package app.internal.extras.ar;

import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.PlaneRenderer;

import java.util.function.Consumer;

/**
 * Tints the detected planes.
 */
public class PlaneMaterialConsumer implements Consumer<Material> {

    public final Color color;

    public PlaneMaterialConsumer(Color color) {
        this.color = color;
    }

    @Override
    public void accept(Material material) {
        material.setFloat3(PlaneRenderer.MATERIAL_COLOR, color);
    }
}
