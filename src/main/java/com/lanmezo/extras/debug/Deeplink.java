/*
 * Activity with no UI that reads a deep link URI and changes debug settings from it. The first
 * path segment chooses the command. "true" or "false" sets most switches at once, "set" applies
 * only the query parameters, and "send" starts a dump and send. Any other value opens the
 * developer options screen. The activity finishes straight away.
 */
package com.lanmezo.extras.debug;

import app.universal.Universal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanmezo.universal.util.UniversalSettings;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Applies debug settings and commands from a deep link URI.
 */
public class Deeplink extends Activity {
	/**
	 * Sets the API interceptor, logcat recorder, media stats and uncaught handler switches to one
	 * value. It then applies the query parameters, which override these.
	 */
	public final void setAllFlags(boolean value, Uri uri) {
		final UniversalSettings settings;

		settings = Universal.instance.settings;

		settings.apiInterceptor().set(value);
		// Full-debug mode means VERBOSE logging, and off means WARN.
		settings.loggerVerbosity().set(value ? Log.VERBOSE : Log.WARN);

		{
			final Debug debug;

			debug = Debug.instance(this);
			debug.logcatRecorder().set(value);
			debug.mediaStats().set(value);
			debug.uncaughtExceptionHandler().set(value);
			// Permanent notification is skipped here when the URI sets it explicitly, so the
			// service is not switched twice.
			if (uri.getQueryParameterNames().contains("permanentNotification") != true) {
				debug.permanentNotification().set(value);
			}
		}
		// This runs last, so /false?logcatRecorder=true turns everything off and then turns the
		// recorder back on.
		applyQueryParameters(uri);
	}

	public final void applyQueryParameters(Uri uri) {
		final Set<String> queryParameterNames = uri.getQueryParameterNames();
		final UniversalSettings settings = Universal.instance.settings;

		// Only settings named in the query change; the rest keep their current value. Boolean
		// values use Uri.getBooleanQueryParameter, where "false" or "0" means false and any other
		// present value means true.
		if (queryParameterNames.contains("loggerVerbosity")) {
			// The level name is case-sensitive, and an unknown name sets WARN.
			settings.loggerVerbosity().set(Debug.stringToLogLevel(uri.getQueryParameter("loggerVerbosity")));
		}

		if (queryParameterNames.contains("apiInterceptor")) {
			settings.apiInterceptor().set(uri.getBooleanQueryParameter("apiInterceptor", false));
		}

		if (queryParameterNames.contains("networkTraffic")) {
			settings.networkTraffic().set(uri.getBooleanQueryParameter("networkTraffic", false));
		}

		if (queryParameterNames.contains("secureScreen")) {
			settings.secureScreen().set(uri.getBooleanQueryParameter("secureScreen", false));
		}

		if (queryParameterNames.contains("onScreenDisplay")) {
			settings.onScreenDisplay().set(uri.getBooleanQueryParameter("onScreenDisplay", false));
		}

		{
			final Debug debug = Debug.instance(this);

			if (queryParameterNames.contains("logcatRecorder")) {
				debug.logcatRecorder().set(uri.getBooleanQueryParameter("logcatRecorder", false));
			}

			if (queryParameterNames.contains("permanentNotification")) {
				debug.permanentNotification().set(uri.getBooleanQueryParameter("permanentNotification", false));
			}

			if (queryParameterNames.contains("mediaStats")) {
				debug.mediaStats().set(uri.getBooleanQueryParameter("mediaStats", false));
			}

			if (queryParameterNames.contains("fcmMessages")) {
				debug.fcmMessages().set(uri.getBooleanQueryParameter("fcmMessages", false));
			}

			if (queryParameterNames.contains("strictMode")) {
				debug.strictMode().set(uri.getBooleanQueryParameter("strictMode", false));
			}

			if (queryParameterNames.contains("uncaughtExceptionHandler")) {
				debug.uncaughtExceptionHandler().set(uri.getBooleanQueryParameter("uncaughtExceptionHandler", false));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent;
		final Uri uri;
		final String command;
		final List<String> pathSegments;

		// Calling finish() early means no window is shown, but onCreate still runs the command
		// below.
		finish();
		intent = getIntent();
		if (intent == null) {
			return;
		}
		uri = intent.getData();
		if (uri == null) {
			return;
		}
		pathSegments = uri.getPathSegments();
		command = ((pathSegments != null) && !pathSegments.isEmpty())
			? pathSegments.get(0)
			: null;
		// The command is matched without regard to case, so /SET?strictMode=1 works like /set. No
		// path segment gives "", which opens developer options.
		switch ((command != null ? command : "").toLowerCase(Locale.ROOT)) {
		case "true":
			setAllFlags(true, uri);
			break;
		case "false":
			setAllFlags(false, uri);
			break;
		case "set":
			applyQueryParameters(uri);
			break;
		case "send":
			// The dump and send runs on the background executor so the work stays off the UI
			// thread.
			AsyncTask.execute(new DumpAndSend(this));
			break;
		default:
			// NEW_TASK lets the screen start from this finished activity, and SINGLE_TOP reuses
			// the screen if it is already on top.
			startActivity(
				new Intent(this, DeveloperOptionsActivity.class)
					.addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK
					)
			);
			break;
		}
	}
}
