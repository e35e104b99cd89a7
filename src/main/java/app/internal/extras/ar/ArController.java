/*
 * Routes scene touches and places markers. Every peeked touch reaches the Sceneform transformation
 * system; touches that hit no node also go to the gesture detector, whose tap listener calls
 * onTap. onTap hit-tests the current ARCore frame and anchors a node carrying model on the first
 * plane hit, registering it with modelManager for undo and reset. model stays null until the
 * marker is built, so earlier taps place nothing.
 */
package app.internal.extras.ar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.call.util.Logger;

import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Trackable;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.TransformationSystem;

import java.lang.ref.WeakReference;

/**
 * Binds the AR scene to its activity: touches go to the transformation system, and a tap that hits a plane places
 * a model there.
 */
public class ArController implements Scene.OnPeekTouchListener, Scene.OnUpdateListener {

    public static final Logger LOG = Logger.create("ArController", "ArController");

    public static final int CAMERA_PERMISSION_REQUEST = 0x0A12;

    /**
     * Weak, so the controller never keeps a destroyed activity alive; get() returns null until an
     * activity is set.
     */
    public WeakReference<Activity> activityReference = new WeakReference<>(null);
    public ArSceneView sceneView;
    public final ArModelManager modelManager = new ArModelManager();
    public TransformationSystem transformationSystem;
    public GestureDetector gestureDetector;
    public boolean installRequested;
    public boolean sessionFailed;
    public boolean resumed;

    /**
     * The marker placed on a tap, once its material is made.
     */
    public ModelRenderable model;

    /**
     * Asks only while the camera permission is missing; the answer comes back to the activity
     * under CAMERA_PERMISSION_REQUEST.
     */
    public static void requestCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        // The transformation system sees every touch, so placed nodes can still be selected and
        // moved.
        transformationSystem.onTouch(hitTestResult, motionEvent);
        // A touch on a placed node belongs to the transformation system only.
        if (hitTestResult.getNode() == null) {
            gestureDetector.onTouchEvent(motionEvent);
        }
    }

    @Override
    public void onUpdate(FrameTime frameTime) {
        // Nothing follows the frames: placed models keep their anchors.
    }

    /**
     * Places a model on the first plane under the tap. Nothing happens before the session runs or the model exists.
     */
    public void onTap(MotionEvent event) {
        final Frame frame = sceneView.getArFrame();
        // getArFrame is null until the session has produced a frame.
        if (frame == null || model == null) {
            return;
        }
        // ARCore orders hits nearest first, so the nearest plane under the finger wins.
        for (HitResult hit : frame.hitTest(event)) {
            final Trackable trackable = hit.getTrackable();
            // isPoseInPolygon rejects hits on a plane's extension outside its detected area.
            if (trackable instanceof Plane && ((Plane) trackable).isPoseInPolygon(hit.getHitPose())) {
                final AnchorNode node = new AnchorNode(hit.createAnchor());
                node.setRenderable(model);
                node.setParent(sceneView.getScene());
                modelManager.add(node);
                // Returning after the first placement keeps it to one marker per tap.
                return;
            }
        }
    }
}
