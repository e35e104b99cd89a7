/*
 * Defines the vocabulary of the data channel and its text encoding. send builds "NAME arg..." and
 * sends it in band through the given data channel, or the current one, and returns what sendInBand
 * reports. valueOf splits received bytes at the first space into the action and the Payload
 * argument. Out-of-band data is decoded the same way.
 */
package com.lanmezo.universal.internal.model;

import java.nio.charset.StandardCharsets;

import app.call.DataChannel;

import net.midanex.sdk.Rtcc;

/**
 * The actions the two parties of a call exchange over the data channel: requests ("START_...", "GET_...") and what
 * happened or the answer ("STARTED_...", "STATE"...).
 * <p>
 * Wire format, in band and out of band: the constant's name, then, when there is an argument, one space and the
 * argument as text; UTF-8, at most 1536 bytes (the data channel's limit). E.g. "GET_STATE", "ZOOM_CAMERA 0032",
 * "MESSAGE {"msg":"hi","from":"bob","role":"host"}". Anything else reads as no action.
 */
public enum DataChannelAction {
    // microphone and sound
    START_MUTE, STOP_MUTE, STARTED_MUTE, STOPPED_MUTE, CHANGED_SOUND_TO_SPEAKER, CHANGED_SOUND_TO_HEADSET,
    // camera
    START_CAMERA, STOP_CAMERA, STARTED_CAMERA, STOPPED_CAMERA,
    /**
     * Every constant's name is sent verbatim, so renaming any constant, such as
     * SETTED_CAMERA_FRONT, changes what the other party receives.
     */
    START_HOLD, STOP_HOLD, STARTED_HOLD, STOPPED_HOLD,
    SET_CAMERA_FRONT, SET_CAMERA_REAR, SETTED_CAMERA_FRONT, SETTED_CAMERA_REAR,
    ZOOM_CAMERA, ZOOMED_CAMERA, FOCUS_CAMERA, SNAPSHOT,
    // torch
    START_LIGHT, STOP_LIGHT, STARTED_LIGHT, STOPPED_LIGHT, TORCH_AVAILABLE, TORCH_UNAVAILABLE,
    // player
    STARTED_PLAYER, STOPPED_PLAYER, PAUSED_PLAYER, RESUMED_PLAYER,
    // location
    START_LOCATION, STOP_LOCATION, STARTED_LOCATION, STOPPED_LOCATION, LOCATION, LOCATION_DENIED, LOCATION_UNAVAILABLE,
    // screencast and shares
    START_SCREENCAST, STOP_SCREENCAST, STARTED_SCREENCAST, STOPPED_SCREENCAST,
    STOP_SHARE, STOP_PICTURE, STARTED_SHARE, SELECTED_PICTURE, SELECTED_PHOTO,
    // collimator
    START_COLLIMATOR, STOP_COLLIMATOR, STARTED_COLLIMATOR, STOPPED_COLLIMATOR,
    // device
    GET_IP_ADDRESS, IP_ADDRESS, GET_PROPERTIES, PROPERTIES, GET_STATE, STATE, GET_STATUS, STATUS,
    // USB camera
    ENABLE_USB_CAMERA, DISABLE_USB_CAMERA, USB_CAMERA_ENABLED, USB_CAMERA_DISABLED,
    // augmented reality
    AR_START, AR_STARTED, AR_START_IGNORED, AR_STOP, AR_STOPPED, AR_POPUP, AR_UNDO, AR_RESET, AR_SAVE,
    // chat, capabilities, annotations, pictures, propositions
    MESSAGE, CAPABILITIES_REQUEST, CAPABILITIES_RESPONSE, CAPABILITIES_UNSUBSCRIBE, MARKER_SELECTION, ANNOTATION,
    UHD_DELETE, UHD_DELETED, PROPOSITION;

    /**
     * The argument of a received action (empty without one, which its readers take as an unreadable argument).
     * CallStep pools these, so every read overwrites it.
     */
    public static class Payload {
        /**
         * Mutable and reused; a caller must read the value before the next decode into the same
         * Payload.
         */
        public String value;
    }

    /** Sends this action in band in the current call. */
    public boolean send() {
        // Sends the bare name, with no argument.
        return send(Rtcc.instance().dataChannel(), null);
    }

    public boolean send(String argument) {
        // A null argument also sends the bare name, because null entries are skipped.
        return send(Rtcc.instance().dataChannel(), new Object[]{argument});
    }

    public boolean send(Object[] arguments) {
        return send(Rtcc.instance().dataChannel(), arguments);
    }

    public boolean send(DataChannel dataChannel) {
        return send(dataChannel, null);
    }

    /** Null arguments are left out; several are separated by spaces. */
    public boolean send(DataChannel dataChannel, Object[] arguments) {
        // Example: ZOOM_CAMERA with ["0032"] gives "ZOOM_CAMERA 0032", and with [null, 5] gives
        // "ZOOM_CAMERA 5". Arguments go through toString. Several arguments reach the reader as
        // one payload, because valueOf keeps everything after the first space.
        StringBuilder text = new StringBuilder(name());
        if (arguments != null) {
            for (Object argument : arguments) {
                if (argument != null) text.append(' ').append(argument);
            }
        }
        return dataChannel.sendInBand(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads an in-band payload: the action, or null if it names none; its argument ("" for none) goes to `into`. */
    public static DataChannelAction valueOf(byte[] payload, Payload into) {
        String text = new String(payload, StandardCharsets.UTF_8);
        int space = text.indexOf(' ');
        // Takes everything after the first space, so "MESSAGE {...}" keeps its JSON whole even
        // with spaces inside. into is written before the name is checked, so it is overwritten
        // even when null is returned.
        into.value = space < 0 ? "" : text.substring(space + 1);
        try {
            // Enum.valueOf is exact and case-sensitive: "get_state", or a name with a trailing
            // newline, throws IllegalArgumentException, which becomes null.
            return valueOf(space < 0 ? text : text.substring(0, space));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Out-of-band data carries the same format. */
    public static DataChannelAction outOfBandValueOf(byte[] data, Payload into) {
        // Same decoding as in band, including the null result for an unknown name.
        return valueOf(data, into);
    }
}
