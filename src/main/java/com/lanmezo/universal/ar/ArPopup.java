/*
 * Steps of the ARCore install prompt; toJson serializes each one through JsonHelper for AR_POPUP.
 */
package com.lanmezo.universal.ar;

import app.universal.JsonHelper;

/**
 * The ARCore install step shown on the device, sent to the remote with AR_POPUP as a JSON string, e.g. "INSTALL".
 */
public enum ArPopup {
    UPDATE, INSTALL, SUCCESS, CANCEL;

    public String toJson() {
        return JsonHelper.toJson(ArPopup.class, this);
    }
}
