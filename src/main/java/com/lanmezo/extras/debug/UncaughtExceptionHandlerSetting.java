/*
 * Boolean setting that installs or removes the one shared UncaughtHandler as the JVM default
 * handler. It remembers the previous default handler so it can chain and restore it. The installed
 * flag makes repeated writes of the same value do nothing.
 */
package com.lanmezo.extras.debug;

import app.extras.debug.UncaughtHandler;
import app.common.universal.pref.BooleanPreference;

import android.content.Context;
import android.content.SharedPreferences;

public class UncaughtExceptionHandlerSetting extends BooleanPreference {
	public final UncaughtHandler handler;

	@Override
	public void set(Boolean value) {
		super.set(value);
		if (Boolean.TRUE.equals(value)) {
			if (!handler.installed) {
				// The current default is saved before replacing it, so it can be put back on
				// removal.
				handler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(handler);
				handler.installed = true;
			}
		} else {
			if (handler.installed) {
				// Only restore the previous handler if ours is still the active one.
				if (handler == Thread.getDefaultUncaughtExceptionHandler()) {
					Thread.setDefaultUncaughtExceptionHandler(handler.previousHandler);
					handler.previousHandler = null;
				}
				// The flag is cleared even when another handler has replaced ours. In that case
				// that handler stays in place and previousHandler is kept.
				handler.installed = false;
			}
		}
	}
	public UncaughtExceptionHandlerSetting(SharedPreferences preferences, String key, Boolean defaultValue, Context context) {
		super(preferences, key, defaultValue);
		// Every instance of this setting shares one UncaughtHandler, which is created on first use
		// with check, lock and check again.
		if (UncaughtHandler.instance == null) {
			synchronized (UncaughtHandler.class) {
				if (UncaughtHandler.instance == null) {
					UncaughtHandler.instance = new UncaughtHandler(context);
				}
			}
		}
		handler = UncaughtHandler.instance;
	}
}
