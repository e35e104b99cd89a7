/*
 * Mutable per-call flags and values, created with each CallSession and kept out of JSON by that
 * field being transient. Nothing here is synchronized.
 */
package app.core.universal.session;

import app.core.universal.features.share.ShareMode;

import com.lanmezo.universal.ar.ArConfig;
import com.lanmezo.universal.internal.proposition.Proposition;

/**
 * What happens in the call on this device: requests recorded while the call screen was away, what is shared or
 * shown, and the pending proposition. Plain per-call state.
 */
public class CallState {

    /**
     * Null until something is shared.
     */
    public ShareMode shareMode;
    public String webUrl;
    public boolean resumeVideo;
    public boolean videoRequested;
    public boolean locationRequested;
    public boolean screenshareRequested;
    public boolean collimator;
    public boolean usbCameraEnabled;
    public boolean popupShown;
    public boolean pictureShown;
    public boolean videoShown;
    public boolean photoShown;
    public ArConfig arConfig;
    public Proposition proposition;
}
