/*
 * Combines the latest accelerometer and magnetometer readings into a rotation matrix on each
 * event, then snaps the direction of up in the screen plane to a multiple of 90 degrees. Nothing
 * is computed until both sensors have reported once. rotation is volatile because the sensor
 * callback writes it and ArRenderer reads it.
 */
package app.internal.extras.ar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows how the device is held, from the accelerometer and the magnetometer: the rotation of "up" in the screen
 * plane, in degrees (0, 90, 180 or 270). The activity keeps a fixed orientation, so the scene's pictures are turned
 * by this much.
 */
public class SensorListener implements SensorEventListener {

    public final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotationMatrix = new float[9];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    public volatile int rotation;

    public SensorListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return;
        }
        // The last row is the world's up in device coordinates. Lying flat, the rotation is kept.
        final float x = rotationMatrix[6];
        final float y = rotationMatrix[7];
        if (Math.hypot(x, y) >= 0.5) {
            // atan2 of x and y gives up's angle from the screen's y axis, rounded to the nearest
            // quarter turn; e.g. x = 1, y = 0 gives 90, and x = -1, y = 0 gives -90, which adding
            // 360 and taking the modulo turns into 270.
            rotation = (Math.round((float) Math.toDegrees(Math.atan2(x, y)) / 90f) * 90 + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
