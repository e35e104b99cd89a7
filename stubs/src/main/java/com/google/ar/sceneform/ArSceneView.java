// Stand-in for Sceneform's ArSceneView (com.google.ar.sceneform:core, not served): a SurfaceView holding the
// ARCore session and the scene. It renders nothing (no frame updates); while resumed with a session it offers the
// stand-in ARCore frame for hit tests, and it hands its touches to the scene.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SurfaceView {

    private final Scene scene = new Scene();
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private boolean resumed;

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Session getSession() {
        return session;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public void resume() throws CameraNotAvailableException {
        // Only sets a flag; Sceneform also resumes the ARCore session and starts rendering.
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
        session = null;
    }

    public Frame getArFrame() {
        // A new frame on every call, sized by the view; Sceneform returns the latest updated
        // frame.
        return session != null && resumed ? new Frame(getWidth(), getHeight()) : null;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.onTouchEvent(event);
        return true;
    }
}
