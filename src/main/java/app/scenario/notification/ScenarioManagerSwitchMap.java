/*
 * Maps Scenario.Status ordinals 0, 2 and 1 to switch case numbers 1, 2 and 3. Each write is
 * guarded against NoSuchFieldError.
 */
package app.scenario.notification;

import com.lanmezo.universal.scenario.Scenario;

public class ScenarioManagerSwitchMap {

    public static final int[] SCENARIO_STATUS;

    static {
        Scenario.Status.values();
        SCENARIO_STATUS = new int[3];
        try {
            SCENARIO_STATUS[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SCENARIO_STATUS[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SCENARIO_STATUS[1] = 3;
        } catch (NoSuchFieldError e) {}
    }

}
