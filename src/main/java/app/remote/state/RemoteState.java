/*
 * Keeps a local mirror of the remote party's media state by folding each data-channel action into
 * public fields: mute, torch, camera, player, camera source, zoom and the last share action. As a
 * CallStep listener it changes state only in onDataChannelAction, since onStateChanged does
 * nothing. GPS-related actions go to a GpsRequest that is created on first need. toString prints
 * the media flags but leaves out zoom, GPS state and active.
 */
package app.remote.state;

import app.call.VideoModule;
import app.call.step.CallStep;

import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.model.GpsRequest;
import com.lanmezo.universal.internal.view.ViewUtils;

public class RemoteState implements CallStep.CallStepListener {

    /** True while CallStep has it listening to the call. */
    public boolean active;

    public boolean muted;
    public boolean flashAvailable;
    public boolean flashEnabled;
    public boolean cameraEnabled;
    public boolean cameraPaused;
    public boolean playerEnabled;
    public boolean playerPaused;
    public VideoModule.CameraSource cameraSource;
    /**
     * Holds the value ViewUtils derives from the received percent, and is reset to 0 when the
     * camera stops.
     */
    public float zoomLevel;
    /**
     * Name of the enum constant of the most recent share-type action, for example
     * "SELECTED_PHOTO"; nothing in this class clears it.
     */
    public String lastShareAction;
    public boolean gpsAllowed = false;
    public GpsRequest gpsRequest;

    /**
     * Creates the GpsRequest on the first call and returns that same instance afterwards, so every
     * GPS action reaches one object.
     */
    public GpsRequest getGpsRequest() {
        if (gpsRequest == null)
            gpsRequest = new GpsRequest();
        return gpsRequest;
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onDataChannelAction(DataChannelAction action, String data) {
        switch (action) {
            case STOPPED_MUTE:
                this.muted = false;
                break;
            case STARTED_MUTE:
                this.muted = true;
                break;
            // Turning the light on also shows that a torch exists, so availability is set as well.
            case STARTED_LIGHT:
                this.flashAvailable = true;
                this.flashEnabled = true;
                break;
            case STOPPED_LIGHT:
                this.flashEnabled = false;
                break;
            case TORCH_AVAILABLE:
                this.flashAvailable = true;
                break;
            // Losing the torch also turns it off; across these cases flashEnabled is true only
            // while flashAvailable is.
            case TORCH_UNAVAILABLE:
                this.flashAvailable = false;
                this.flashEnabled = false;
                break;
            // Camera and player exclude each other: starting one clears both flags of the other,
            // and STARTED_PLAYER does the same in reverse.
            case STARTED_CAMERA:
                this.cameraEnabled = true;
                this.cameraPaused = false;
                this.playerEnabled = false;
                this.playerPaused = false;
                break;
            // Stopping the camera also drops its torch state and zoom, but cameraSource is kept.
            case STOPPED_CAMERA:
                this.cameraEnabled = false;
                this.cameraPaused = false;
                this.flashAvailable = false;
                this.flashEnabled = false;
                this.zoomLevel = 0;
                break;
            case STARTED_HOLD:
                this.cameraPaused = true;
                break;
            case STOPPED_HOLD:
                this.cameraPaused = false;
                break;
            case STARTED_PLAYER:
                this.playerEnabled = true;
                this.playerPaused = false;
                this.cameraEnabled = false;
                this.cameraPaused = false;
                break;
            case STOPPED_PLAYER:
                this.playerEnabled = false;
                this.playerPaused = false;
                break;
            case PAUSED_PLAYER:
                this.playerPaused = true;
                break;
            case RESUMED_PLAYER:
                this.playerPaused = false;
                break;
            case SETTED_CAMERA_FRONT:
                this.cameraSource = VideoModule.CameraSource.FRONT;
                break;
            case SETTED_CAMERA_REAR:
                this.cameraSource = VideoModule.CameraSource.BACK;
                break;
            case ZOOMED_CAMERA:
                // zoom is sent as a 4-digit hexadecimal percentage
                if (data != null && data.length() == 4)
                    this.zoomLevel = ViewUtils.intPercentToFloatPercent(Integer.valueOf(data, 16));
                break;
            case STARTED_SHARE:
            case SELECTED_PICTURE:
            case SELECTED_PHOTO:
            case STARTED_SCREENCAST:
                lastShareAction = action.name();
                break;
            // Any other action changes state only if GpsRequest.ACTIONS lists it; all the rest are
            // ignored.
            default:
                if (GpsRequest.ACTIONS.contains(action)) {
                    getGpsRequest().onAction(action, data);
                }
        }
    }

    @Override
    public String toString() {
        return "RemoteState{" +
                "isMuted=" + muted +
                ", isFlashAvailable=" + flashAvailable +
                ", isFlashEnabled=" + flashEnabled +
                ", isCameraEnabled=" + cameraEnabled +
                ", isCameraPaused=" + cameraPaused +
                ", isPlayerEnabled=" + playerEnabled +
                ", isPlayerPaused=" + playerPaused +
                ", cameraSource=" + cameraSource +
                ", lastShareAction=" + lastShareAction +
                '}';
    }
}
