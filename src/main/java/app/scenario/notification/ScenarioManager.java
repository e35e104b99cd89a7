package app.scenario.notification;

import android.util.Log;

import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;

import net.midanex.sdk.Rtcc;

import app.call.event.Subscribe;
import app.call.util.Logger;

/**
 * A simple scenario manager to interrupt and resume a currently active scenario.
 */
public class ScenarioManager {

    public static final Logger LOG = Logger.create("UniversalScenario", "UniversalScenario");

    public final Object lock = new Object();

    public Scenario scenario;

    public ScenarioManager() {
        // Registering on the bus is what lets onScenarioStatusEvent clear an ended scenario.
        Rtcc.instance().bus().register(this);
    }

    /**
     * Null in, null out. Otherwise it gives the Scenario class name, '@', and the scenario's hash
     * code in hex.
     */
    public static String describeScenario(Scenario scenario) {
        if (scenario == null) {
            return null;
        }
        return Scenario.class.getName() + "@" + Integer.toHexString(scenario.hashCode());
    }

    /**
     * Interrupts the current scenario, if any.
     */
    public void interrupt() {
        // Synchronized with resume and status events, so the scenario cannot be cleared mid-call.
        synchronized (lock) {
            if (LOG.enabled) {
                Log.i(LOG.tag, "interrupt()");
            }
            if (scenario != null) {
                scenario.interrupt();
            }
        }
    }

    /**
     * Resumes the current scenario if it is active.
     */
    public void resume() {
        synchronized (lock) {
            if (LOG.enabled) {
                Log.i(LOG.tag, "resume()");
            }
            // Only ACTIVE scenarios resume; ended or idle ones are left alone.
            if (scenario != null && scenario.status == Scenario.Status.ACTIVE) {
                scenario.resume();
            }
        }
    }

    /**
     * Returns the status of the currently active scenario or IDLE if no scenario is running.
     *
     * @return The status.
     */
    public Scenario.Status getStatus() {
        // Reads the field once, without taking the lock.
        final Scenario current = scenario;
        return current != null ? current.status : Scenario.Status.IDLE;
    }

    /**
     * Returns the current active step of the current active scenario or returns null if no
     * scenario is running.
     *
     * @return The step.
     */
    public Step getCurrentStep() {
        final Scenario current = scenario;
        return current == null ? null : current.currentStep();
    }

    @Subscribe
    public void onScenarioStatusEvent(Scenario.StatusEvent event) {
        synchronized (lock) {
            switch (event.status) {
                case ENDED:
                    // Clears the field only if the ended scenario is the current one, so an ENDED
                    // event from an older scenario leaves a newer one in place.
                    if (scenario == event.scenario) {
                        scenario = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
