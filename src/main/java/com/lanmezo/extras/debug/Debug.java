/*
 * Holds the app-wide debug switches as persisted Boolean preferences in one private preference
 * store, and gives out a single shared instance built from the application context. The
 * constructor creates each switch; some are subclasses whose set() also applies a side effect,
 * such as starting a service or installing StrictMode policies. Other classes read the switches
 * through the accessors, and some also write them. The two static helpers convert between
 * log-level names and android.util.Log priorities so that settings can be passed as text.
 */
package com.lanmezo.extras.debug;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.Keep;

import app.call.util.Logger;
import app.call.util.Platform;
import app.universal.Universal;
import app.common.universal.pref.BooleanPreference;
import app.common.universal.pref.Preference;
import app.common.universal.pref.ReadablePreference;

/**
 * "Debug" helper class.
 */
@Keep
public final class Debug {

	/**
	 * One shared logger for the whole debug package, created when the class loads and reached
	 * through logger().
	 */
	private static final Logger logger = Logger.create("DEBUG", "DEBUG");

	/**
	 * Builds the instance on the first call using check, lock and check again, locking on
	 * Universal.class. It passes getApplicationContext() because the constructor rejects any
	 * context that is not an Application.
	 */
	@Keep
	public static Debug instance(Context context) {
		if (instance == null) {
			synchronized(Universal.class) {
				if (instance == null) {
					instance = new Debug(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	private static Debug instance;

	public static Logger logger() {
		return logger;
	}

	/**
	 * Preference store name.
	 */
	private static final String PREFERENCES_KEY = "universal_extras_debug";
	/**
	 * Exposed only as ReadablePreference, but Deeplink calls set() on these through the accessors.
	 */
	private final ReadablePreference<Boolean> permanentNotification;
	private final ReadablePreference<Boolean> strictMode;
	private final ReadablePreference<Boolean> fcmMessages;
	private final ReadablePreference<Boolean> uncaughtExceptionHandler;
	private final ReadablePreference<Boolean> logcatRecorder;
	private final ReadablePreference<Boolean> mediaStats;

	/**
	 * Build a Strict mode thread policy.
	 */
	private StrictMode.ThreadPolicy buildStrictThreadPolicy() {
		// Thread policy used while strict mode is on: every thread check, with a screen flash and
		// a log line on each violation.
		return new StrictMode.ThreadPolicy.Builder()
			.detectAll()
			.penaltyFlashScreen()
			.penaltyLog()
			.build();
	}

	/**
	 * Build a strict mode VM policy.
	 */
	@SuppressLint("InlinedApi")
	private StrictMode.VmPolicy buildStrictVmPolicy() {
		// VM policy used while strict mode is on. Violations are only logged, never fatal.
		final StrictMode.VmPolicy.Builder builder;

		builder = new StrictMode.VmPolicy.Builder();

		builder.detectActivityLeaks();
		builder.detectLeakedClosableObjects();
		builder.detectLeakedSqlLiteObjects();
		builder.detectLeakedRegistrationObjects();
		builder.detectFileUriExposure();

		// The next three detections are added only on SDK levels that provide them: cleartext from
		// M, content URI permission from Q, non-SDK API use from P.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder.detectCleartextNetwork();
		}

		if (Platform.isAtLeastQ()) {
			builder.detectContentUriWithoutPermission();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			builder.detectNonSdkApiUsage();
		}

		builder.penaltyLog();
		return builder.build();
	}
	private Debug(Context context) {
		// Guards against an Activity or Service context, which instance() avoids by passing the
		// application context.
		if (!(context instanceof Application)) {
			throw new IllegalArgumentException("[context] must be an Application context!");
		}

		final SharedPreferences sharedPreferences;
		sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

		{
			final PermanentNotificationSetting settings;
			settings = new PermanentNotificationSetting(sharedPreferences, "permanent_notification", Boolean.FALSE, context);
			settings.load();
			permanentNotification = settings;
		}

		// Strict mode
		{
			final Preference<Boolean> preference;

			// The strict mode switch applies its policy inside set(), so each write immediately
			// replaces the process-wide StrictMode policies.
			preference = new BooleanPreference(sharedPreferences, "strict_mode", Boolean.FALSE) {
				@Override
				public void set(Boolean value) {
					super.set(value);
					if (Boolean.TRUE.equals(value)) {
						StrictMode.setThreadPolicy(buildStrictThreadPolicy());
						StrictMode.setVmPolicy(buildStrictVmPolicy());
					} else {
						// Turning strict mode off installs a permit-all thread policy and an empty
						// VM policy. This removes the detections added earlier.
						StrictMode.setThreadPolicy(
							new StrictMode.ThreadPolicy.Builder()
								.permitAll()
								.build()
						);
						StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
					}
				}
			};

			preference.load();
			strictMode = preference;
		}

		{
			final Preference<Boolean> preference;

			preference = new BooleanPreference(sharedPreferences, "fcm_messages", Boolean.FALSE);
			fcmMessages = preference;
		}

		{
			final Preference<Boolean> preference;

			// Building this setting also creates the shared UncaughtHandler if it does not exist
			// yet.
			preference = new UncaughtExceptionHandlerSetting(sharedPreferences, "uncaught_exception_handler", Boolean.FALSE, context);
			preference.load();
			uncaughtExceptionHandler = preference;
		}

		{
			final Preference<Boolean> preference;

			preference = new LogcatRecorderSetting(sharedPreferences, "logcat_recorder", Boolean.FALSE);
			preference.load();
			logcatRecorder = preference;
		}

		{
			final Preference<Boolean> preference;

			preference = new MediaStatsSetting(sharedPreferences, "media_stats", Boolean.FALSE, context);
			mediaStats = preference;
		}
	}

	/**
	 * Get the "FCM Messages" flag flag.
	 */
	@Keep
	public ReadablePreference<Boolean> fcmMessages() {
		return fcmMessages;
	}

	/**
	 * Get the "Logcat Recorder" flag flag.
	 */
	@Keep
	public ReadablePreference<Boolean> logcatRecorder() {
		return logcatRecorder;
	}

	/**
	 * Get the "Media Stats" flag flag.
	 */
	@Keep
	public ReadablePreference<Boolean> mediaStats() {
		return mediaStats;
	}

	/**
	 * Get the "permanent notification" flag.
	 */
	@Keep
	public ReadablePreference<Boolean> permanentNotification() {
		return permanentNotification;
	}

	/**
	 * Get the "Strict mode" flag.
	 */
	@Keep
	public ReadablePreference<Boolean> strictMode() {
		return strictMode;
	}

	/**
	 * Get the "Uncaught Exception Handler" flag flag.
	 */
	@Keep
	public ReadablePreference<Boolean> uncaughtExceptionHandler() {
		return uncaughtExceptionHandler;
	}

	/**
	 * Maps a Log priority to its name. Null becomes -1 and falls to "WARN", as does any unknown
	 * value. For example, Log.INFO gives "INFO" and 42 gives "WARN".
	 */
	public static String logLevelToString(Integer value) {
		switch (value != null ? value : -1) {
		case Log.DEBUG:
			return "DEBUG";
		case Log.ERROR:
			return "ERROR";
		case Log.INFO:
			return "INFO";
		case Log.VERBOSE:
			return "VERBOSE";
		case Log.WARN:
		default:
			return "WARN";
		}
	}

	/**
	 * Reverses logLevelToString. The match is case-sensitive, so "info", null and "" all give
	 * Log.WARN.
	 */
	public static Integer stringToLogLevel(String value) {
		switch (value != null ? value : "") {
		case "ERROR":
			return Log.ERROR;
		case "INFO":
			return Log.INFO;
		case "VERBOSE":
			return Log.VERBOSE;
		case "DEBUG":
			return Log.DEBUG;
		case "WARN":
		default:
			return Log.WARN;
		}
	}
}
