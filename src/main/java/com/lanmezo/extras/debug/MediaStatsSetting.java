/*
 * Boolean setting that turns off the MEDIA feature whenever media stats are set to anything but
 * TRUE.
 */
package com.lanmezo.extras.debug;

import app.extras.debug.Feature;
import app.common.universal.pref.BooleanPreference;

import android.content.Context;
import android.content.SharedPreferences;

public class MediaStatsSetting extends BooleanPreference {

	private final Context context;

	@Override
	public void set(Boolean value) {
		super.set(value);
		// Null counts as off, and writing true has no side effect here.
		if (Boolean.TRUE.equals(value) != true) {
			Feature.MEDIA.setEnabled(context, false);
		}
	}
	public MediaStatsSetting(SharedPreferences preferences, String key, Boolean defaultValue, Context context) {
		super(preferences, key, defaultValue);
		this.context = context;
	}
}
