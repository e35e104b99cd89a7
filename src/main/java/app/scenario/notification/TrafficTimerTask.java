/*
 * Timer task that redraws the scenario notification at each tick for as long as the scenario
 * service is still reachable. Once the service has been collected, it cancels the shared timer.
 */
package app.scenario.notification;

import com.lanmezo.universal.scenario.ScenarioService;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Periodically refreshes the notification while the scenario service is alive.
 */
public class TrafficTimerTask extends TimerTask {

    public final ScenarioNotification.TrafficTimer timerHolder;
    public final WeakReference<ScenarioService> serviceRef;

    public TrafficTimerTask(ScenarioNotification.TrafficTimer timerHolder, WeakReference<ScenarioService> serviceRef) {
        this.timerHolder = timerHolder;
        this.serviceRef = serviceRef;
    }

    @Override
    public void run() {
        // get() returns null after the service has been garbage collected, since only a weak
        // reference is held.
        ScenarioService service = serviceRef.get();
        if (service != null) {
            // The refresh runs on the timer's thread, not the main thread.
            service.notification.refreshNotification(service);
        } else {
            /* The scenario service has been destroyed. */
            timerHolder.cancelTimer();
        }
    }

}
