package app.internal.extras.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.lanmezo.universal.ar.ArPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Taps on the AR scene place models on the floor; undo takes the last one off, reset all of them. */
@RunWith(RobolectricTestRunner.class)
public class ArModelsTest {

    @Test
    public void tapsPlaceModelsThatUndoAndResetTakeOffLastFirst() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setSystemFeature("android.hardware.camera.ar", true);
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        shadowOf(pm).installPackage(arCore);

        ArSceneView view = new ArSceneView(activity, null);
        activity.setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ArController controller = new ArController();
        controller.sceneView = view;
        controller.transformationSystem = new TransformationSystem(activity.getResources().getDisplayMetrics(), new HiddenSelectionVisualizer());
        controller.gestureDetector = new GestureDetector(activity, new ArGestureListener(controller));
        view.getScene().addOnPeekTouchListener(controller);
        new ModelMaterialConsumer(controller, view).accept(new Material());
        shadowOf(Looper.getMainLooper()).idle();
        view.setupSession(new Session(activity, Collections.<Session.Feature>emptySet()));
        view.resume();

        int w = view.getWidth(), h = view.getHeight();
        tap(view, w / 2f, h * 0.25f); // above the horizon: no plane
        tap(view, w / 2f, h * 0.75f);
        tap(view, w * 0.25f, h);
        tap(view, w * 0.75f, h);
        assertEquals(3, controller.modelManager.nodes.size());
        List<ArPosition> placed = positions(controller);
        // the floor is 1 m down; the bottom edge sits at 30 degrees under the view axis
        assertEquals(-1f, placed.get(0).y, 1e-4f);
        assertEquals(-Math.sqrt(3) * 2, placed.get(0).z, 1e-4f);
        assertEquals(-Math.sqrt(3), placed.get(1).z, 1e-4f);
        assertTrue(placed.get(1).x < 0 && placed.get(2).x > 0);

        List<Node> nodes = new ArrayList<>(controller.modelManager.nodes);
        Node last = nodes.get(2);
        controller.modelManager.undo();
        assertEquals(nodes.subList(0, 2), controller.modelManager.nodes);
        assertFalse(view.getScene().getChildren().contains(last));
        assertTrue(((AnchorNode) last).getAnchor().detached);

        assertTrue(controller.modelManager.reset());
        assertTrue(controller.modelManager.nodes.isEmpty());
        assertTrue(view.getScene().getChildren().isEmpty());
        assertFalse(controller.modelManager.reset());
    }

    private static List<ArPosition> positions(ArController controller) {
        List<ArPosition> positions = new ArrayList<>();
        for (Node node : controller.modelManager.nodes) positions.add(PositionConverter.INSTANCE.apply(node.getWorldPosition()));
        return positions;
    }

    private static void tap(ArSceneView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
