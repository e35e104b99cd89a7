/*
 * Stateless shared mapping that copies a Sceneform vector's x, y and z unchanged into an
 * ArPosition, for storing marker positions.
 */
package app.internal.extras.ar;

import com.google.ar.sceneform.math.Vector3;
import com.lanmezo.universal.ar.ArPosition;

import java.util.function.Function;

public class PositionConverter implements Function<Vector3, ArPosition> {

    public static final PositionConverter INSTANCE = new PositionConverter();

    @Override
    public ArPosition apply(Vector3 position) {
        return new ArPosition(position.x, position.y, position.z);
    }
}
