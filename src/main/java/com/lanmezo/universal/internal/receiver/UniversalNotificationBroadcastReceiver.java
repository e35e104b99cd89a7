/*
 * Turns notification button presses into calls on the guest-ready handler.
 * NotificationAction.createPendingIntent packs the enum name and a Parcelable payload into a
 * broadcast aimed at this receiver. onReceive reads both back under the same two extra keys and
 * dispatches by action.
 */
package com.lanmezo.universal.internal.receiver;

import app.universal.Universal;
import app.universal.core.call.step.StepState;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.lanmezo.universal.fcm.messages.GuestReady;

/**
 * BroadcastReceiver to receive and handle actions from notifications.
 */
public class UniversalNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionString = intent.getStringExtra(EXTRA_ACTION);
        // Broadcasts without an action extra are ignored without logging.
        if (actionString == null) return;

        final NotificationAction action;
        try {
            // valueOf throws IllegalArgumentException for any name that is not an enum constant,
            // so such broadcasts are logged and dropped.
            action = NotificationAction.valueOf(actionString);
        } catch (IllegalArgumentException e) {
            Universal.LOG.error("Unknown action: " + actionString);
            return;
        }

        final Parcelable data = intent.getParcelableExtra(EXTRA_DATA);
        switch (action) {
            case GUEST_READY_ACCEPT:
                // A payload that is missing or not a GuestReady is ignored silently for both
                // actions.
                if (data instanceof GuestReady) {
                    Universal.instance.guestReadyHandler.acceptGuestReady(((GuestReady) data));
                }
                break;
            case GUEST_READY_DENY:
                if (data instanceof GuestReady) {
                    // The shared StepState flag is set before the handler runs, so it is already
                    // true while denyGuestReady executes.
                    StepState.guestReadyDenied = true;
                    Universal.instance.guestReadyHandler.denyGuestReady(((GuestReady) data));
                }
                break;
        }
    }

    private static final String EXTRA_ACTION = "extra_action";
    private static final String EXTRA_DATA = "extra_data";

    /**
     * Enumeration of all actions from a notification.
     */
    public enum NotificationAction {

        GUEST_READY_ACCEPT,
        GUEST_READY_DENY;

        /**
         * Create pending intent for this action and addition data.
         *
         * @param context context.
         * @param data    data.
         * @return PendingIntent.
         */
        public PendingIntent createPendingIntent(Context context, Parcelable data) {
            Intent intent = new Intent(context, UniversalNotificationBroadcastReceiver.class);
            intent.putExtra(EXTRA_ACTION, name());
            intent.putExtra(EXTRA_DATA, data);
            // The request code is the action name's hash, so all intents for one action share a
            // PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras, and FLAG_ONE_SHOT
            // lets it fire once.
            return PendingIntent.getBroadcast(context, name().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
