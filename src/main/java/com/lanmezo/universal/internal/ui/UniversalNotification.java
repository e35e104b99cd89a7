/*
 * Builds and posts high-priority notifications for push messages, with one enum constant per kind.
 * show makes sure the channel exists, fills a common builder, adds content chosen by the message's
 * runtime type and posts it under the constant's id. cancel removes it by the same id. The id
 * comes from the constant and the content from the message, so the two are matched only by the
 * caller.
 */
package com.lanmezo.universal.internal.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.fcm.messages.GuestReady;
import com.lanmezo.universal.fcm.messages.Ping;
import com.lanmezo.universal.internal.receiver.UniversalNotificationBroadcastReceiver.NotificationAction;

/**
 * The notifications Universal shows for push messages: a {@link Ping}, and a {@link GuestReady} with its accept and
 * deny actions. Each kind has its own notification id, so a newer one replaces the one shown.
 */
public enum UniversalNotification {
    PING,
    GUEST_READY;

    public int id() {
        // Ids are 0x5100 plus the ordinal: PING is 0x5100 (20736) and GUEST_READY is 0x5101.
        // Reordering the constants changes these ids.
        return 0x5100 + ordinal();
    }

    public void show(Context context, Object message) {
        String channelId = context.getString(R.string.universal_notification_channel_id);
        // Channels exist only from API 26. Creating a channel whose id already exists on every
        // show does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.universal_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.universal_ic_voice_chat_24dp)
                .setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        if (message instanceof Ping) {
            Ping ping = (Ping) message;
            builder.setContentTitle(ping.title).setContentText(ping.body);
            // The app's launcher intent opens the app. If there is none, the Ping notification has
            // no tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // The constant's id is also the request code, so each kind keeps its own
                // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
                builder.setContentIntent(PendingIntent.getActivity(context, id(), launch, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else if (message instanceof GuestReady) {
            // Accept and deny each carry the GuestReady in a PendingIntent built by
            // NotificationAction.
            GuestReady guestReady = (GuestReady) message;
            builder.setContentTitle(context.getText(R.string.universal_notification_guest_ready_title))
                    .setContentText(guestReady.guest)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .addAction(R.drawable.universal_ic_voice_chat_24dp, context.getText(R.string.universal_notification_action_accept),
                            NotificationAction.GUEST_READY_ACCEPT.createPendingIntent(context, guestReady))
                    .addAction(R.drawable.universal_ic_call_end_red_24dp, context.getText(R.string.universal_notification_action_deny),
                            NotificationAction.GUEST_READY_DENY.createPendingIntent(context, guestReady));
        }
        // A message of neither type is still posted, with only the icon, color, priority and
        // auto-cancel set.
        NotificationManagerCompat.from(context).notify(id(), builder.build());
    }

    public void cancel(Context context) {
        NotificationManagerCompat.from(context).cancel(id());
    }
}
