/*
 * Builds three static lookup tables that turn enum constants into small positive case numbers,
 * with 0 meaning "no case". CALL_BUTTON is indexed by CallButton ordinal, while CALL_STATUS and
 * SESSION_ROLE are filled by fixed index. All three are filled once, in order, when the class is
 * first initialized, and are never written again. Each store sits in its own try that swallows
 * only NoSuchFieldError, so an absent constant leaves its slot at 0 while the remaining slots
 * still fill.
 */
package app.caseReport.api;

import app.core.universal.session.CallSession;

import com.lanmezo.universal.internal.view.CallButton;

import net.midanex.sdk.Call;

/**
 * Enum switch tables.
 */
public class CallButtonSwitchMap {
    /**
     * Sized 18, so ordinals 0 to 17 fit; an ordinal of 18 or more would throw
     * ArrayIndexOutOfBoundsException, which is not caught and would fail class initialization.
     */
    public static final int[] CALL_BUTTON;
    public static final int[] CALL_STATUS;
    public static final int[] SESSION_ROLE;

    static {
        // The returned array is discarded; the call only makes sure CallButton is loaded and
        // initialized before any ordinal is read.
        CallButton.values();
        CALL_BUTTON = new int[18];
        try {
            // Example: if MICRO has ordinal 3, slot 3 becomes 1, and a lookup for any CallButton
            // not listed below reads 0.
            CALL_BUTTON[CallButton.MICRO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.VIDEO_SOURCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.AUDIO_SOURCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.VIDEO_PAUSE_RESUME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SHARE_MEDIA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.FLASH.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.ERASE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SHARE_STOP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.RECORDING_PAUSE_RESUME.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SHARE_PHOTO.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SHARE_PICTURE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.GEOLOCATION.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SAVE_MEDIA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SNAPSHOT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_BUTTON[CallButton.SCREENCAST.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            // Seventeen constants take the codes 1 to 17, so in the 18-slot array at least one
            // slot stays 0.
            CALL_BUTTON[CallButton.HANGUP.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        Call.CallStatus.values();
        // Fixed indices are used instead of ordinal(), so index i maps to i + 1 by declaration
        // order of Call.CallStatus. A lookup with ordinal 5 or more would go past this array.
        CALL_STATUS = new int[5];
        try {
            CALL_STATUS[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_STATUS[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_STATUS[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_STATUS[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CALL_STATUS[4] = 5;
        } catch (NoSuchFieldError e) {}
        CallSession.Role.values();
        // Same scheme for CallSession.Role: indices 0 to 2 map to 1 to 3 by declaration order.
        SESSION_ROLE = new int[3];
        try {
            SESSION_ROLE[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_ROLE[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_ROLE[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
