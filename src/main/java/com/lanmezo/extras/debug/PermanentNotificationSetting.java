/*
 * Boolean setting that starts PermanentNotificationService when set to TRUE and stops it
 * otherwise, so the persisted value and the running service stay in step.
 */
package com.lanmezo.extras.debug;

import app.common.universal.pref.BooleanPreference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class PermanentNotificationSetting extends BooleanPreference {

	private final Context context;

	@Override
	public void set(Boolean value) {
		super.set(value);
		if (Boolean.TRUE.equals(value)) {
			final Intent intent = new Intent(context, PermanentNotificationService.class);
			// From Android O on, a background app has to use startForegroundService. This requires
			// the service to call startForeground soon after it starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} else {
			context.stopService(new Intent(context, PermanentNotificationService.class));
		}
	}
	public PermanentNotificationSetting(SharedPreferences preferences, String key, Boolean defaultValue, Context context) {
		super(preferences, key, defaultValue);
		this.context = context;
	}
}
