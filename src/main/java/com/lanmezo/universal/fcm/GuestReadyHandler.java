/*
 * Reacts to guest-ready pushes posted on the Universal bus by showing a notification, then acts on
 * the agent's answer. The constructor registers the instance on the bus; there is no unregister.
 * Accepting or denying first cancels the notification. Accepting then starts a call scenario for
 * the guest's reference, in the environment parsed from the message.
 */
package com.lanmezo.universal.fcm;

import android.content.Context;

import app.call.event.Subscribe;
import app.call.step.CallStep;
import app.universal.Universal;
import app.universal.params.CallParams;

import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.scenario.Scenario;

/**
 * Tells the agent that a guest waits (a notification with accept and deny actions) and answers: accepting starts the
 * call to the guest's session, denying dismisses it.
 */
public class GuestReadyHandler {

    public final Context context;

    public GuestReadyHandler(Context context) {
        // Keeps the application context, because the handler stays registered on the bus for as
        // long as it lives.
        this.context = context.getApplicationContext();
        Universal.register(this);
    }

    @Subscribe
    public void onGuestReady(GuestReady guestReady) {
        UniversalNotification.GUEST_READY.show(context, guestReady);
    }

    public void acceptGuestReady(GuestReady guestReady) {
        UniversalNotification.GUEST_READY.cancel(context);
        CallParams params = new CallParams();
        // Environment.with accepts any text and falls back to PROD, so a missing environment still
        // yields a call.
        params.environment = Environment.with(guestReady.environment);
        params.reference = guestReady.reference;
        Universal.startScenario(new Scenario(CallStep.from(params)));
    }

    public void denyGuestReady(GuestReady guestReady) {
        UniversalNotification.GUEST_READY.cancel(context);
    }
}
