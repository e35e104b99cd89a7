package com.lanmezo.universal.agent;

import lib.json.JsonField;

/**
 * Has only SMS and email, unlike Code.Media and Pincode.Media, which also have url.
 */
public enum TemporaryToken$Media {
    @JsonField(name = "sms") SMS,
    @JsonField(name = "email") EMAIL
}
