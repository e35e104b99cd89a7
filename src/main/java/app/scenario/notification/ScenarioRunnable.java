/*
 * Advances a scenario by one step per run. It appends any given steps, then acts only if the
 * scenario is ACTIVE. An idle head step is bound and started, a running step is left alone, and a
 * succeeded or failed step is removed and another run is queued on the scenario's executor. When
 * no step remains, the scenario is set to ENDED.
 */
package app.scenario.notification;

import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;

import java.util.Arrays;

public class ScenarioRunnable implements Runnable {

    public final Scenario scenario;
    public final Step[] steps;

    public ScenarioRunnable(Scenario scenario, Step[] steps) {
        this.scenario = scenario;
        this.steps = steps;
    }

    @Override
    public void run() {
        Scenario scenario = this.scenario;
        Step[] steps = this.steps;
        // A null or empty array adds nothing, which is why the follow-up run passes an empty
        // array.
        if (steps != null && steps.length != 0) {
            scenario.steps.addAll(Arrays.asList(steps));
        }
        if (scenario.status != Scenario.Status.ACTIVE) {
            return;
        }
        Step step = scenario.currentStep();
        if (step == null) {
            scenario.setStatus(Scenario.Status.ENDED);
            return;
        }
        switch (step.status) {
            case IDLE:
                if (step.status == Step.Status.IDLE) {
                    step.scenario = scenario;
                    Step.LOG.debug("onBind(%s)", step.name);
                    // The step gets its scenario and onBind runs before it becomes ACTIVE and
                    // runs, so run() already sees the scenario.
                    step.onBind(scenario);
                    step.setStatus(Step.Status.ACTIVE);
                    Step.LOG.debug("run(%s)", step.name);
                    step.run();
                }
            // The IDLE case falls through to here and stops.
            case ACTIVE:break;
            case SUCCEEDED:
            case FAILED:
                steps = new Step[0];
                // poll removes the head of the step queue. Handing the next step to a new runnable
                // on the executor avoids recursing within this call.
                scenario.steps.poll();
                scenario.executor.execute(new ScenarioRunnable(scenario, steps));
        }
    }

}
