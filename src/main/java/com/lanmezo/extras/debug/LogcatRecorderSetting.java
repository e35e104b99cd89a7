/*
 * Boolean setting that also starts or stops the shared LogcatRecorder when written. Writing true
 * starts recording. Writing false stops the active recorder and clears the logcat.
 */
package com.lanmezo.extras.debug;

import app.extras.debug.ClearLogcatTask;
import app.extras.debug.LogcatRecorder;
import app.common.universal.pref.BooleanPreference;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicReference;

public class LogcatRecorderSetting extends BooleanPreference {

	@Override
	public void set(Boolean value) {
		super.set(value);
		if (Boolean.TRUE.equals(value)) {
			LogcatRecorder.startRecording();
		} else {
			// getAndSet under the lock detaches the recorder exactly once. When two calls race,
			// only one of them interrupts it and clears the logcat.
			final AtomicReference<LogcatRecorder> current = LogcatRecorder.current;
			synchronized (current) {
				final Thread recorder = current.getAndSet(null);
				if (recorder != null) {
					recorder.interrupt();
					AsyncTask.execute(new ClearLogcatTask());
				}
			}
		}
	}
	public LogcatRecorderSetting(SharedPreferences preferences, String key, Boolean defaultValue) {
		super(preferences, key, defaultValue);
	}
}
