/*
 * Translates values for the native core: the network class becomes a text label, while participant
 * and meeting-point commands pass through unchanged.
 */
package app.mapping;

/**
 * Maps Java-side values to what the native core expects.
 */
public final class AudioStateMapper {

    private AudioStateMapper() {
    }

    /**
     * @param networkClass 1 unknown, 2 to 5 the mobile generations 2G to 5G, 6 wifi
     */
    public static String fromNetworkType(int networkClass) {

        switch (networkClass) {
            case 2:
            case 3:
            case 4:
            case 5:
                // E.g. 4 becomes "4G"; 1 and any value outside 2 to 6 fall to UNKNOWN.
                return networkClass + "G";
            case 6:
                return "WIFI";
            default:
                return "UNKNOWN";
        }
    }

    /** Participant commands (7 mute, 8 unmute, 11 kick, 12 / 13 active speaker on / off, 14 lock, 15 unlock) keep their values natively. */
    public static int toParticipantControl(int command) {

        return command;
    }

    /** Meeting-point controls (2 join) keep their values natively. */
    public static int toMeetingPointControl(int control) {

        return control;
    }
}
