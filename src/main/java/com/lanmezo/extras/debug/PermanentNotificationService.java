/*
 * Service that moves to the foreground as soon as it is created. It refuses binding, so it runs
 * only when started.
 */
package com.lanmezo.extras.debug;

import app.extras.debug.DebugNotifications;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanmezo.corporate.R;

/**
 * Keeps the debug notification, with its dump / send / clear actions, in the foreground while the
 * permanent_notification setting is on.
 */
public class PermanentNotificationService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Called in onCreate, so it happens once per service instance, before any start command is
		// handled. Ongoing, together with the service category, keeps the notification from being
		// swiped away.
		startForeground(R.id.universal_extras_debug_permanent_notification_id,
			DebugNotifications.addActions(this, DebugNotifications.builder(this, getText(R.string.universal_extras_debug_notification_permanent_title)))
				.setOngoing(true)
				.setCategory(Notification.CATEGORY_SERVICE)
				.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
