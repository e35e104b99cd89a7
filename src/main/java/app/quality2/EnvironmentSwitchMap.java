package app.quality2;

import com.lanmezo.universal.api.Environment;

public class EnvironmentSwitchMap {

    /**
     * Indexed by Environment ordinal: PROD gives 1, PPR 2, QUALIF 3, and any other constant 0.
     */
    public static final int[] $SwitchMap$com$lanmezo$universal$api$Environment;

    static {
        // Forces Environment to initialize before its ordinals are read.
        Environment.values();
        $SwitchMap$com$lanmezo$universal$api$Environment = new int[5];
        try {
            $SwitchMap$com$lanmezo$universal$api$Environment[Environment.PROD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$api$Environment[Environment.PPR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lanmezo$universal$api$Environment[Environment.QUALIF.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

}
