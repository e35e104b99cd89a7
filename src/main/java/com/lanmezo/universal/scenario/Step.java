/*
 * Base of a scenario step and the state machine it follows: IDLE, then ACTIVE while current, then
 * SUCCEEDED or FAILED. run() calls prepare(), which must end in ready(); ready() starts a
 * Callbacks step and the ScenarioService before show(). proceed(), finish() and fail() all go
 * through end(), which acts once and then asks the scenario to move on or to stop.
 */
package com.lanmezo.universal.scenario;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.call.util.Logger;
import app.universal.Universal;

/**
 * One step of a {@link Scenario}. The scenario runs its steps in order: a step is bound, marked ACTIVE and
 * {@link #run() run}; run() prepares it and, once {@link #ready() ready}, a step with {@link Callbacks} is started,
 * handed the {@link ScenarioService} and shown. The step ends through {@link #proceed()} (the next step runs),
 * {@link #finish()} or {@link #fail(String)} (the scenario ends).
 */
public abstract class Step {

    public static final Logger LOG = Logger.create("UniversalStep", "UniversalStep");

    public enum Status {
        IDLE, ACTIVE, SUCCEEDED, FAILED
    }

    /** The one status of the step; SUCCEEDED and FAILED are terminal. */
    public volatile Status status = Status.IDLE;
    public Scenario scenario;
    public String name = getClass().getSimpleName();

    /**
     * The lifecycle a step may follow while it is the scenario's current one, on the main thread.
     */
    public interface Callbacks {
        /** The step is ready and about to be shown. */
        void onStart(Scenario scenario);

        /** The foreground service runs for this step. */
        void onServiceReady(ScenarioService service);

        void onInterrupt();

        /** The step has ended. */
        void onStop();
    }

    public void onBind(Scenario scenario) {
    }

    public void run() {
        LOG.debug("prepare(%s)", name);
        prepare();
    }

    /** Does what the step needs before it starts, then calls {@link #ready()}. */
    public void prepare() {
        // An override that does asynchronous work must still call ready() once it is done; until
        // then the step stays ACTIVE without being shown.
        ready();
    }

    /** Starts the step: its callbacks, the scenario's foreground service, then its screen. */
    public final void ready() {
        // A step that ended, or was never activated, while prepare() was pending is not started.
        if (status != Status.ACTIVE) return;
        LOG.debug("ready(%s)", name);
        if (this instanceof Callbacks) {
            ((Callbacks) this).onStart(scenario);
            Context context = Universal.instance.context;
            // A start with no action; ScenarioService then calls onServiceReady() on this step if
            // it is still the active current one.
            ContextCompat.startForegroundService(context, new Intent(context, ScenarioService.class));
        }
        show();
    }

    /** Brings the step's screen forward. */
    public void show() {
    }

    /** The session this step runs, if it has one. */
    public Object getSession() {
        return null;
    }

    /** Asked to stop, e.g. by the notification's stop action. */
    public void cancel() {
        // By default, cancelling counts as a success that ends the whole scenario.
        finish();
    }

    /** The step succeeded: the next step runs. */
    public final void proceed() {
        end(Status.SUCCEEDED, false);
    }

    /** The step and its scenario end. */
    public final void finish() {
        end(Status.SUCCEEDED, true);
    }

    /** The step failed and its scenario ends. */
    public final void fail(String reason) {
        LOG.e("fail(%s): %s", name, reason);
        end(Status.FAILED, true);
    }

    /** Drops the work this step has posted and not yet run. */
    public final void clearPending() {
        // Removes only the callbacks and messages posted with this step as their token.
        Universal.MAIN_HANDLER.removeCallbacksAndMessages(this);
    }

    /** Refreshes what shows the step's state: the service notification. */
    public void update() {
        ScenarioService service = scenario == null ? null : scenario.service;
        if (service != null && service.notification != null) {
            service.notification.refreshNotification(service);
        }
    }

    public void setStatus(Status status) {
        LOG.debug("setStatus(%s, %s)", name, status);
        this.status = status;
    }

    private void end(Status status, boolean endScenario) {
        // Only an ACTIVE step ends, so a second proceed(), finish() or fail() is ignored.
        if (this.status != Status.ACTIVE) return;
        // The status changes before onStop(), so a call back into end() from onStop() returns at
        // once.
        setStatus(status);
        if (this instanceof Callbacks) {
            ((Callbacks) this).onStop();
        }
        if (scenario != null) {
            // With no scenario, the step ends alone.
            scenario.next(this, endScenario);
        }
    }
}
