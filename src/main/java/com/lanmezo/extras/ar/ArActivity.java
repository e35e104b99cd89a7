/*
 * Runs an ARCore scene during a call and uses it as the outgoing video. onCreate binds the shared
 * ArController to the ArSceneView, sets up model and plane materials, light, gestures and the
 * sensor-driven renderer, and builds the local call button bar. onResume creates and configures
 * the ARCore session once camera permission and the ARCore install allow it, then resumes the
 * view, and onPause pauses it; the controller's resumed flag keeps these two calls paired. onStart
 * and onStop register and unregister the sensors, the event bus, the CallStep listener and the
 * renderer as video producer. Remote data channel actions undo, reset, snapshot or close the
 * scene, and call buttons toggle the microphone, stop video or hang up.
 */
package com.lanmezo.extras.ar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.internal.extras.ar.ArController;
import app.internal.extras.ar.ArCoreChecker;
import app.internal.extras.ar.ArGestureListener;
import app.internal.extras.ar.ArModelManager;
import app.internal.extras.ar.ArRenderer;
import app.internal.extras.ar.ArSnapshot;
import app.internal.extras.ar.ArUnits;
import app.internal.extras.ar.HiddenSelectionVisualizer;
import app.internal.extras.ar.MaterialErrorHandler;
import app.internal.extras.ar.ModelMaterialConsumer;
import app.internal.extras.ar.PlaneMaterialConsumer;
import app.internal.extras.ar.PositionConverter;
import app.internal.extras.ar.SensorListener;
import app.internal.extras.ar.SnapshotCopyListener;
import app.internal.universal.UiHelper;
import app.universal.Universal;
import app.internal.universal.model.DistanceType;
import app.call.step.CallStep;
import app.core.universal.session.CallSession;
import app.internal.universal.ui.AutoHider;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Sun;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.PlaneRenderer;
import com.google.ar.sceneform.ux.TransformationSystem;
import com.lanmezo.corporate.R;
import com.lanmezo.universal.ar.ArConfig;
import com.lanmezo.universal.ar.ArPopup;
import com.lanmezo.universal.ar.ArPosition;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.ui.NetworkLostDialog;
import com.lanmezo.universal.internal.view.CallButton;
import com.lanmezo.universal.internal.view.CallButtonBar;
import com.lanmezo.universal.internal.view.CallButtonImageView;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;

import app.call.AudioModule;
import app.call.VideoModule;
import app.call.event.Subscribe;
import app.call.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;

/**
 * Receives step state changes and data channel actions as a CallStepListener, visibility requests
 * from the AutoHider, and button clicks from the call button bar.
 */
public class ArActivity extends AppCompatActivity implements CallStep.CallStepListener, AutoHider.Listener, CallButtonBar.Listener {
    /**
     * Flag value passed to the AutoHider in onCreate; the static block at the end of the class
     * sets it to 0.
     */
    public static final int defaultFlag;

    /**
     * Renderer of the AR scene, used as the video sink
     */
    public ArRenderer renderer;

    /**
     * The ar core controller
     */
    public final ArController arController = new ArController();

    /**
     * A listener for the sensors
     */
    public SensorListener sensorListener;

    /**
     * The call button bar
     */
    public ArCallButtonBar callButtonBar;

    /**
     * An auto hider for the call button bar
     */
    public AutoHider autoHider;

    /**
     * Whether the device has a touch screen
     */
    public final boolean hasTouchscreen = Universal.instance.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Android 7.0 (API 24) the activity finishes here, before controller.sceneView is
        // bound, which is why onDestroy checks sceneView for null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            finish();
            return;
        }

        // Reads the distance unit from the current step before the scene is built. It falls back
        // to METRIC when the step is not a CallStep or has no ar config.
        updateUnits();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Touch devices add MODE_TOUCH to the hider's modes, and others hide only the system UI;
        // setButtonsVisible(false) likewise hides the bar only when there is a touchscreen.
        autoHider = new AutoHider(this, hasTouchscreen ? AutoHider.MODE_HIDE_SYSTEM_UI | AutoHider.MODE_TOUCH : AutoHider.MODE_HIDE_SYSTEM_UI, defaultFlag, this);
        UiHelper.hideSystemUi(this);
        // The result is not used here; onResume calls the checker again to choose between the
        // update and install popups.
        ArCoreChecker.checkAvailability(this);
        setContentView(R.layout.universal_extras_ar_activity);

        final ArSceneView arSceneView = findViewById(R.id.universal_ar_scene_view);

        // Bind the AR controller to the scene view
        final ArController controller = arController;
        // The controller keeps only a weak reference to the activity; onResume reads it back and
        // skips session setup if it has been cleared.
        controller.activityReference = new WeakReference<>(this);
        controller.sceneView = arSceneView;
        controller.modelManager.modelScale = UiHelper.resolveModelScale(this);
        // The model material is built asynchronously: ModelMaterialConsumer receives it once it is
        // ready, and MaterialErrorHandler handles a failed build.
        MaterialFactory.makeOpaqueWithColor(this,
                new Color(ContextCompat.getColor(arSceneView.getContext(), R.color.universal_extras_ar_models)))
                .thenAccept(new ModelMaterialConsumer(controller, arSceneView)).exceptionally(MaterialErrorHandler.INSTANCE);
        final PlaneRenderer planeRenderer = arSceneView.getPlaneRenderer();
        final Color planeColor = new Color(ContextCompat.getColor(arSceneView.getContext(), R.color.universal_extras_ar_planes));
        // Planes receive no shadows, and they get planeColor only after the plane material
        // finishes loading.
        planeRenderer.setShadowReceiver(false);
        planeRenderer.getMaterial().thenAccept(new PlaneMaterialConsumer(planeColor));
        // Points the scene light straight down and, when it is a Sun, replaces its light with a
        // white directional light that casts no shadows.
        final Node sunlight = arSceneView.getScene().getSunlight();
        if (sunlight != null) {
            sunlight.setLookDirection(Vector3.down());
            if (sunlight instanceof Sun) {
                sunlight.setLight(Light.builder(Light.Type.DIRECTIONAL).setColor(new Color(android.graphics.Color.WHITE))
                        .setShadowCastingEnabled(false).build());
            }
        }
        controller.transformationSystem = new TransformationSystem(getResources().getDisplayMetrics(), new HiddenSelectionVisualizer());
        controller.gestureDetector = new GestureDetector(this, new ArGestureListener(controller));
        // The controller sees each touch before the scene's nodes do, and it is also called on
        // every scene frame update.
        arSceneView.getScene().addOnPeekTouchListener(controller);
        arSceneView.getScene().addOnUpdateListener(controller);
        // The permission request is made early; onResume checks again and requests it again if it
        // is still missing.
        ArController.requestCameraPermission(this);

        sensorListener = new SensorListener(this);
        // The renderer draws from the scene view and uses the sensor listener; onStart sets it as
        // the call's video producer.
        renderer = new ArRenderer(arSceneView, sensorListener);

        callButtonBar = findViewById(R.id.universal_call_local_bar);

        final CallSession session = CallSession.current();
        // Without a current session the bar is left unbuilt, but the click listener below is still
        // attached.
        if (session != null) {
            callButtonBar.build(session, false);
        }

        callButtonBar.setOnCallButtonClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final ArController controller = arController;
        // The scene is only bound when onCreate went through
        if (controller.sceneView != null) {
            controller.sceneView.destroy();
            // Clearing the weak reference stops the controller from reaching this activity once it
            // is destroyed.
            controller.activityReference.clear();
        }
    }

    /**
     * Updates current ar units
     */
    public final void updateUnits() {
        DistanceType distanceType = DistanceType.METRIC;
        final Step step = Universal.instance.scenarios.getCurrentStep();
        if(step instanceof CallStep){
            final CallStep callStep = (CallStep)step;
            final ArConfig arConfig = callStep.session.state.arConfig;
            if(arConfig != null){
                distanceType = arConfig.unit;
            }
        }
        // ArUnits.distanceType is static, so the chosen unit stays in effect for the whole process
        // until this method runs again.
        ArUnits.distanceType = distanceType;
    }

    @Override
    public void onResume() {
        super.onResume();

        final ArController controller = arController;

        // Create the AR session once the camera permission and ARCore are available
        setupSession:
        if (controller.sceneView.getSession() == null && !controller.sessionFailed) {
            final Activity activity = controller.activityReference.get();
            if (activity == null) {
                break setupSession;
            }
            // Without camera permission the request is made again and setup waits for the next
            // onResume, which follows the permission dialog.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ArController.requestCameraPermission(activity);
                break setupSession;
            }
            Exception failure;
            try {
                // The user is prompted only on the first pass, while installRequested is still
                // false; on the pass after the install flow it only reports the state, or throws
                // if the user declined.
                switch (ArCoreApk.getInstance().requestInstall(activity, !controller.installRequested,
                        ArCoreApk.InstallBehavior.REQUIRED, ArCoreApk.UserMessageType.FEATURE)) {
                    // An install flow was launched: remember that, tell the remote side whether
                    // ARCore needs an update or a fresh install, then stop until the next resume.
                    case INSTALL_REQUESTED:
                        controller.installRequested = true;
                        switch (ArCoreChecker.checkAvailability(activity)) {
                            case SUPPORTED_APK_TOO_OLD:
                                DataChannelAction.AR_POPUP.send(ArPopup.UPDATE.toJson());
                                break;
                            default:
                                DataChannelAction.AR_POPUP.send(ArPopup.INSTALL.toJson());
                                break;
                        }
                        break setupSession;
                    case INSTALLED:
                        // SUCCESS is sent only when this activity started the install, so a device
                        // that already had ARCore sends no popup.
                        if (controller.installRequested) {
                            DataChannelAction.AR_POPUP.send(ArPopup.SUCCESS.toJson());
                        }
                        break;
                    default:
                        break;
                }
                final Session session = new Session(activity, Collections.emptySet());
                final Config config = new Config(session);
                // Auto focus, horizontal and vertical plane finding, and no light estimation,
                // cloud anchors or face tracking; LATEST_CAMERA_IMAGE lets the session update
                // return without waiting for a new camera frame.
                config.setFocusMode(Config.FocusMode.AUTO);
                config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
                config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
                config.setCloudAnchorMode(Config.CloudAnchorMode.DISABLED);
                config.setAugmentedFaceMode(Config.AugmentedFaceMode.DISABLED);
                config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
                session.configure(config);
                controller.sceneView.setupSession(session);
                // On success the block ends here, skipping the failure handling below.
                break setupSession;
            } catch (UnavailableException e) {
                failure = e;
            } catch (Exception e) {
                // Any other exception becomes the cause of a generic UnavailableException, so it
                // reaches the final "Failed to create AR session" branch.
                failure = new UnavailableException();
                failure.initCause(e);
            }
            // Each branch below logs only when the logger is enabled.
            controller.sessionFailed = true;
            final Logger log = ArController.LOG;
            if (failure instanceof UnavailableArcoreNotInstalledException) {
                if (log.enabled) {
                    Log.e(log.tag, "The ARCore APK is not installed on this device.", failure);
                }
            } else if (failure instanceof UnavailableApkTooOldException) {
                if (log.enabled) {
                    Log.e(log.tag,
                            "The installed ARCore APK is too old for the ARCore SDK that this application was compiled using.",
                            failure);
                }
            } else if (failure instanceof UnavailableSdkTooOldException) {
                if (log.enabled) {
                    Log.e(log.tag,
                            "The ARCore SDK that this application was built with is too old for the installed ARCore APK.",
                            failure);
                }
            } else if (failure instanceof UnavailableDeviceNotCompatibleException) {
                if (log.enabled) {
                    Log.e(log.tag, "The device is not currently compatible with ARCore.", failure);
                }
            } else if (failure instanceof UnavailableUserDeclinedInstallationException) {
                if (log.enabled) {
                    Log.e(log.tag,
                            "requestInstall is called after the user had previously cancelled installation.",
                            failure);
                }
                // A declined install is the only failure that notifies the remote side and closes
                // the activity; the other failures leave the view running without a session.
                DataChannelAction.AR_POPUP.send(ArPopup.CANCEL.toJson());
                final Activity current = controller.activityReference.get();
                if (current != null) {
                    current.finish();
                }
            } else {
                if (log.enabled) {
                    Log.e(log.tag, "Failed to create AR session", failure);
                }
            }
        }

        // resumed is set before resume(), so a CameraNotAvailableException still leaves it true
        // and the next onPause still calls pause().
        if (!controller.resumed) {
            controller.resumed = true;
            try {
                controller.sceneView.resume();
            } catch (CameraNotAvailableException e) {
                controller.sessionFailed = true;
            }
        }

        UiHelper.hideSystemUi(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        final ArController controller = arController;
        // Mirrors the guard in onResume, so pause() runs only after a matching resume().
        if (controller.resumed) {
            controller.resumed = false;
            controller.sceneView.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with AR_STOPPED in onStop, so the remote side is told each time the scene becomes
        // visible or stops.
        DataChannelAction.AR_STARTED.send();

        // Listen to the accelerometer and the magnetic field sensors
        final SensorListener listener = sensorListener;
        final SensorManager sensorManager = listener.sensorManager;
        // When no sensor manager is available, no sensors are registered, and onStop skips
        // unregistering for the same reason.
        if (sensorManager != null) {
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }

        // Delivers events to the @Subscribe methods below until onStop unregisters this activity.
        Rtcc.instance().bus().register(this);

        final Scenario scenario = Universal.instance.scenarios.scenario;
        final Step step = scenario != null ? scenario.currentStep() : null;
        // Only a CallStep can deliver onStateChanged and onDataChannelAction here; onStop looks up
        // the current step the same way to remove this listener.
        if (step instanceof CallStep) {
            final CallStep callStep = (CallStep) step;
            callStep.addListener(this);
        }

        // Covers a network loss that happened before this activity registered with the bus; later
        // changes arrive through onRtccStatus.
        if(Rtcc.Status.NETWORK_LOST == Rtcc.instance().status()){
            NetworkLostDialog.show(getSupportFragmentManager());
        }

        callButtonBar.update(Rtcc.instance().call().call);

        final Call call = Rtcc.instance().call().call;
        if (call != null) {
            final VideoModule video = call.videoSession;
            // The renderer becomes the video producer only while video is being sent, so the
            // rendered AR scene is what the call sends.
            if (video != null && video.isSending()) {
                video.setProducer(renderer);
            }
        }

        // Shows the bar and starts its hide countdown.
        setButtonsVisible(true);
    }

    @Override
    public void onStateChanged() {
        // Called through the CallStep listener; refreshes the buttons from the current call.
        callButtonBar.update(Rtcc.instance().call().call);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Placed models are cleared every time the activity stops.
        arController.modelManager.reset();

        DataChannelAction.AR_STOPPED.send();

        final SensorListener listener = sensorListener;
        final SensorManager sensorManager = listener.sensorManager;
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }

        Rtcc.instance().bus().unregister(this);

        final Scenario scenario = Universal.instance.scenarios.scenario;
        final Step step = scenario != null ? scenario.currentStep() : null;
        if (step instanceof CallStep) {
            final CallStep callStep = (CallStep) step;
            callStep.removeListener(this);
        }

        final Call call = Rtcc.instance().call().call;
        if (call != null) {
            final VideoModule video = call.videoSession;
            // The producer is released only if it is still this renderer, so a producer that
            // something else set meanwhile is left in place.
            if(video != null && video.isSending() && video.getProducer() == renderer){
                video.releaseProducer();
            }
        }

    }

    @Subscribe
    public void onRtccStatus(final Rtcc.Status status) {
        if(Rtcc.Status.NETWORK_LOST == status){
            NetworkLostDialog.show(getSupportFragmentManager());
        }
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent e) {
        // The ENDED call state closes the activity
        switch (e.status) {
            case ENDED:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // D-pad, Enter, Menu and Tab key presses show the bar and restart its countdown; every
        // event is still passed on to the default handling.
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            final int keyCode = ev.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    setButtonsVisible(true);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_TAB:
                    setButtonsVisible(true);
                    break;
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Long-pressing Back resets the models, and the reset result decides whether the event
            // counts as handled.
            return arController.modelManager.reset();
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            setButtonsVisible(true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity; it shows the bar and calls undo on the model manager
        // instead.
        setButtonsVisible(true);
        arController.modelManager.undo();
    }

    /**
     * Displays/hides the buttons bar
     *
     * @param visible Whether the buttons bar must be visible
     */
    @Override
    public void setButtonsVisible(boolean visible) {
        // Showing the bar cancels any pending hide, notifies the hider's controller, then posts
        // hideRunnable after the configured timeout, so each call restarts the countdown.
        if(visible){
            callButtonBar.show();

            //Cancel any pending hiding and notify that the bar is shown
            autoHider.cancel();
            autoHider.controller.show();

            //Schedule the hiding of the button bar (with timeout)
            final long timeout = getResources().getInteger(R.integer.universal_call_button_bar_timeout_millis);
            autoHider.cancel();
            autoHider.handler.postDelayed(autoHider.hideRunnable, timeout);

        } else if(hasTouchscreen){
            // Without a touchscreen a hide request is ignored and the bar stays visible.
            callButtonBar.hide();
        }
    }

    @Override
    public void onCallButtonClick(CallButtonImageView view, CallButton callButton, boolean confirmed) {
        final Call call = Rtcc.instance().call().call;
        // Clicks are ignored when there is no call; otherwise the bar is shown again, which
        // restarts its countdown.
        if (call == null) {
            return;
        }

        setButtonsVisible(true);

        switch (callButton) {

            case HANGUP:
                UiHelper.requestHangup(this);
                break;
            case VIDEO:
                // Stopping video also leaves the AR screen, because the scene is the video source.
                call.videoSession.stop();
                finish();
                break;
            case MICRO:
                AudioModule audio = call.audioSession;
                // Toggles the microphone by inverting the current muted flag.
                audio.setMuted(!audio.muted);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChannelAction(DataChannelAction action, String json) {
        switch (action) {
            case AR_UNDO: {
                arController.modelManager.undo();
                break;
            }
            case AR_RESET: {
                arController.modelManager.reset();
                break;
            }
            case AR_SAVE: {
                final ArModelManager modelManager = arController.modelManager;
                final ArPosition[] anchors;
                // Node positions are read while holding the node list's monitor. An empty list
                // gives null anchors rather than an empty array; otherwise each node's world
                // position is mapped through PositionConverter.
                synchronized (modelManager.nodes) {
                    if (modelManager.nodes.isEmpty()) {
                        anchors = null;
                    } else {
                        anchors = modelManager.nodes.stream().map(Node::getWorldPosition).map(PositionConverter.INSTANCE)
                                .toArray(ArPosition[]::new);
                    }
                }
                final CallSession session = CallSession.current();
                // With no current session, both the session and the token passed to the snapshot
                // are null.
                final String token = session != null ? session.getToken() : null;
                final ArSnapshot snapshot = new ArSnapshot(session, token, anchors);

                // Copy the rendered scene into a bitmap
                final int width = renderer.surfaceView.getWidth();
                final int height = renderer.surfaceView.getHeight();
                final int rotation = renderer.getRotation();
                // A surface with zero width or height is skipped, and then the snapshot listener
                // never runs.
                if (width != 0 && height != 0) {
                    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    try {
                        // The copy runs asynchronously. SnapshotCopyListener receives the bitmap
                        // on the renderer's handler, along with the rotation read above; a failed
                        // request is only logged.
                        PixelCopy.request(renderer.surfaceView, bitmap, new SnapshotCopyListener(snapshot, bitmap, rotation), renderer.handler);
                    } catch (Exception e) {
                        ArRenderer.LOG.error(e);
                    }
                }
                break;
            }
            case STOP_CAMERA: {
                final Call call = Rtcc.instance().call().call;
                final VideoModule video = call != null ? call.videoSession : null;
                // Video is stopped only if it is being sent; the activity closes in either case.
                if(video != null && video.isSending()){
                    video.stop();
                }

                finish();
                break;
            }
            case AR_STOP:
                // Closes the scene without touching the video session.
                finish();
                break;
            default:
                break;
        }
    }

    static {
        defaultFlag = 0;
        Logger.get("ArActivity", "ArActivity");
    }
}
