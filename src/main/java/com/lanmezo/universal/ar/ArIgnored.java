/*
 * Reasons an AR_START request was not followed; toJson serializes a constant through JsonHelper as
 * a JSON string.
 */
package com.lanmezo.universal.ar;

import app.universal.JsonHelper;

/**
 * Why an AR_START was not followed, sent back with AR_START_IGNORED as a JSON string, e.g. "CAMERA_OFF".
 */
public enum ArIgnored {
    UNKNOWN, UNSUPPORTED, BACKGROUND, CAMERA_OFF, CAMERA_SOURCE;

    public String toJson() {
        return JsonHelper.toJson(ArIgnored.class, this);
    }
}
