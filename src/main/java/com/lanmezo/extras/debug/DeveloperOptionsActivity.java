/*
 * Builds its screen in code with no layout resource: a vertical list of checkboxes inside a
 * ScrollView. There is one checkbox per boolean preference, taken from Universal.instance.settings
 * and from Debug.instance. Each box shows the preference's current value.
 */
package com.lanmezo.extras.debug;

import app.common.universal.pref.ReadablePreference;
import app.universal.Universal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanmezo.universal.util.UniversalSettings;

/**
 * The debug settings: one switch per Universal and Debug flag; each change runs the setting's side effect.
 */
public class DeveloperOptionsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final UniversalSettings settings = Universal.instance.settings;
		// Debug.instance is given the application context, not this activity.
		final Debug debug = Debug.instance(getApplicationContext());
		final LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		// Labels are literal strings, not resources, and the order of these calls is the order on
		// screen.
		add(list, "apiInterceptor", settings.apiInterceptor());
		add(list, "networkTraffic", settings.networkTraffic());
		add(list, "secureScreen", settings.secureScreen());
		add(list, "onScreenDisplay", settings.onScreenDisplay());
		add(list, "logcatRecorder", debug.logcatRecorder());
		add(list, "permanentNotification", debug.permanentNotification());
		add(list, "mediaStats", debug.mediaStats());
		add(list, "fcmMessages", debug.fcmMessages());
		add(list, "strictMode", debug.strictMode());
		add(list, "uncaughtExceptionHandler", debug.uncaughtExceptionHandler());
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	private void add(LinearLayout list, String name, final ReadablePreference<Boolean> preference) {
		final CheckBox box = new CheckBox(this);
		box.setText(name);
		// A null stored value shows as unchecked, since only Boolean.TRUE checks the box.
		box.setChecked(Boolean.TRUE.equals(preference.get()));
		// The listener is attached after setChecked, so displaying the initial value does not
		// write it back. Every later toggle calls set.
		box.setOnCheckedChangeListener((button, checked) -> preference.set(checked));
		list.addView(box);
	}
}
