/*
 * Channels that can deliver a temporary token, mapped by Moshi to the lowercase codes "sms" and
 * "email".
 */
package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

/**
 * Has only SMS and email, unlike Code.Media and Pincode.Media, which also have url.
 */
public enum TemporaryTokenMedia {
    @Json(name = "sms") SMS,
    @Json(name = "email") EMAIL
}
