package app.caseReport.api;

import app.core.universal.session.CallSession;

import com.lanmezo.universal.internal.view.CallButton;

import net.midanex.sdk.Call;

/**
 * Enum switch tables.
 */
public class CallButtonSwitchMap {
    /**
     * Each table maps an enum ordinal to a case number starting at 1. A slot left at 0, the array
     * default, has no mapped case.
     */
    public static final int[] $SwitchMap$com$lanmezo$universal$internal$view$CallButton;
    public static final int[] $SwitchMap$net$midanex$sdk$Call$Phase;
    public static final int[] $SwitchMap$app$core$universal$session$CallSession$Status;

    static {
        // Calling values() makes sure the enum class is initialised before its ordinals are read.
        CallButton.values();
        // Seventeen constants are mapped into eighteen slots, so any ordinal not listed stays 0.
        $SwitchMap$com$lanmezo$universal$internal$view$CallButton = new int[18];
        // Each entry is guarded on its own. A constant absent from the enum at run time then
        // leaves only its slot at 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.MICRO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.VIDEO_SOURCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.AUDIO_SOURCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.VIDEO_PAUSE_RESUME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SHARE_MEDIA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.FLASH.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.ERASE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SHARE_STOP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.RECORDING_PAUSE_RESUME.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SHARE_PHOTO.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SHARE_PICTURE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.GEOLOCATION.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SAVE_MEDIA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SNAPSHOT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.SCREENCAST.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$internal$view$CallButton[CallButton.HANGUP.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        Call.CallStatus.values();
        // Fixed indices are used instead of ordinal(), so index i maps to i + 1 by declaration
        // order of Call.Phase. A lookup with ordinal 5 or more would go past this array.
        $SwitchMap$net$midanex$sdk$Call$Phase = new int[5];
        try {
            $SwitchMap$net$midanex$sdk$Call$Phase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$midanex$sdk$Call$Phase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$midanex$sdk$Call$Phase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$midanex$sdk$Call$Phase[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$net$midanex$sdk$Call$Phase[4] = 5;
        } catch (NoSuchFieldError e) {}
        CallSession.Status.values();
        // Same scheme for CallSession.Status: indices 0 to 2 map to 1 to 3 by declaration order.
        $SwitchMap$app$core$universal$session$CallSession$Status = new int[3];
        try {
            $SwitchMap$app$core$universal$session$CallSession$Status[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$universal$session$CallSession$Status[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$universal$session$CallSession$Status[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
