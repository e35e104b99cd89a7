/*
 * Maps Environment ordinals to switch case numbers 1 to 3. Slots for other constants stay 0, and
 * constants missing at run time are skipped by the caught NoSuchFieldError.
 */
package app.quality;

import com.lanmezo.universal.api.Environment;

public class EnvironmentSwitchMap {

    public static final int[] ENVIRONMENT;

    static {
        // Calling values() first makes sure the Environment enum is initialised before its
        // ordinals are read.
        Environment.values();
        ENVIRONMENT = new int[5];
        try {
            ENVIRONMENT[Environment.PROD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ENVIRONMENT[Environment.PPR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ENVIRONMENT[Environment.QUALIF.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

}
