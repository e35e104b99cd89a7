/*
 * Runs an ordered queue of steps for one scenario, with all scenario work posted to the main
 * thread through the executor. start() marks the scenario ACTIVE and hands the initial steps to a
 * ScenarioRunnable. Each ended step calls next(), which may trim the queue before another runnable
 * is posted. Every status change goes on the Rtcc bus as a StatusEvent, and ending stops the
 * foreground service linked through the service field.
 */
package com.lanmezo.universal.scenario;

import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import app.scenario.notification.ScenarioRunnable;
import app.universal.Universal;
import net.midanex.sdk.Rtcc;

/**
 * Steps run one after the other on the main thread; started by {@link Universal#startScenario(Scenario)}. Each
 * status change is posted on the Rtcc bus as a {@link StatusEvent}.
 */
public class Scenario {

    /** Whether the call of the running scenario joins as an attendee. */
    public static boolean attendeeMode;

    public enum Status {
        IDLE, ACTIVE, ENDED
    }

    public static class StatusEvent {
        public final Scenario scenario;
        public final Status status;

        public StatusEvent(Scenario scenario, Status status) {
            this.scenario = scenario;
            this.status = status;
        }
    }

    /**
     * Volatile, so a status written on one thread is seen by others; setStatus() is the path that
     * also posts the change.
     */
    public volatile Status status = Status.IDLE;
    /** The steps still to run; the head is the current one. */
    public final Queue<Step> steps = new ConcurrentLinkedQueue<>();
    /**
     * execute() only posts to the main handler, so work queued by start() or next() runs after the
     * caller returns, never inline.
     */
    public final Executor executor = Universal.MAIN_HANDLER::post;
    /** The foreground service while it runs for this scenario. */
    public ScenarioService service;

    private final Step[] initialSteps;

    public Scenario(Step... steps) {
        initialSteps = steps;
    }

    public void start() {
        setStatus(Status.ACTIVE);
        executor.execute(new ScenarioRunnable(this, initialSteps));
    }

    public Step currentStep() {
        return steps.peek();
    }

    /** Tells the running scenario that another one was refused: it brings its screen forward. */
    public void notifyRunning() {
        resume();
    }

    public void resume() {
        Step step = currentStep();
        // Only an ACTIVE step is shown again; with an empty queue peek() gives null and nothing
        // happens.
        if (step != null && step.status == Step.Status.ACTIVE) {
            step.show();
        }
    }

    public void interrupt() {
        Step step = currentStep();
        if (step instanceof Step.Callbacks && step.status == Step.Status.ACTIVE) {
            ((Step.Callbacks) step).onInterrupt();
        }
    }

    public void setStatus(Status status) {
        this.status = status;
        Rtcc.instance().bus().post(new StatusEvent(this, status));
        // Ending stops the foreground service and removes its notification; the service clears
        // this field itself when it is destroyed.
        if (status == Status.ENDED && service != null) {
            service.stopForeground(true);
            service.stopSelf();
        }
    }

    /** A step has ended: the scenario goes on with the next step, or drops the rest and ends. */
    void next(Step step, boolean end) {
        if (end) {
            // The ended step is the queue's head, so keeping only it drops every later step, e.g.
            // a queue [A, B, C] ended by A becomes [A].
            steps.retainAll(Collections.singleton(step));
        }
        executor.execute(new ScenarioRunnable(this, null));
    }
}
