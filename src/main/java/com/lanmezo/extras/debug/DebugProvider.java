/*
 * A FileProvider subclass used as the debug module's start-up hook. When the provider is created,
 * it sets up Universal, registers itself for events, fetches the Debug switches and starts logging
 * every activity lifecycle step. Event handlers check the matching Debug switch before acting.
 * Call reports trigger a background dump, and remote messages become low-priority notifications
 * that open FcmMessageActivity. The data methods are stubs that store nothing.
 */
package com.lanmezo.extras.debug;

import app.extras.debug.DebugNotifications;
import app.universal.Universal;
import app.universal.util.SpanBuilder;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmezo.corporate.R;
import com.lanmezo.universal.event.CallReportEvent;

import app.call.event.Subscribe;
import app.call.util.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DebugProvider extends FileProvider implements Application.ActivityLifecycleCallbacks {
	/**
	 * Null until onCreate() runs; onFcmRemoteMessage reads it directly.
	 */
	public Debug debug;
	public static final int DEFAULT_VALUE = 0;

	public final Context appContext() {
		return getContext().getApplicationContext();
	}
	/**
	 * Logs lines such as "onActivityResumed(MainActivity@1a2b3c)". The hex hash tells apart
	 * instances of the same activity class.
	 */
	public final void logActivityEvent(Activity activity, String event) {
		Debug.logger().info(String.format("onActivity%s(%s@%s)",
			event,
			activity.getLocalClassName(),
			Integer.toHexString(activity.hashCode())));
	}

	// Activity lifecycle callbacks.
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		logActivityEvent(activity, "Created");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		logActivityEvent(activity, "Destroyed");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		logActivityEvent(activity, "Paused");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		logActivityEvent(activity, "Resumed");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		logActivityEvent(activity, "SaveInstanceState");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		logActivityEvent(activity, "Started");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		logActivityEvent(activity, "Stopped");
	}

	// Event handlers.
	@Subscribe
	public void onCallReportEvent(CallReportEvent event) {
		// The switch is read on every event, so changes take effect without re-registering. A null
		// value counts as off.
		if (!Boolean.TRUE.equals(Debug.instance(appContext()).mediaStats().get())) {
			return;
		}
		// The dump runs on the shared AsyncTask executor, not on the thread that posted the event.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				DebugNotifications.dumpReport(appContext());
			}
		});
	}

	@Subscribe
	public void onFcmRemoteMessage(RemoteMessage message) {
		if (!Boolean.TRUE.equals(debug.fcmMessages().get())) {
			return;
		}

		final Context context = appContext();

		// Channels exist only from Android O on, and a notification for a missing channel is not
		// shown. Creating a channel that already exists is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel channel = new NotificationChannel(
				context.getString(R.string.universal_extras_debug_default_notification_channel_id),
				context.getText(R.string.universal_extras_debug_default_notification_channel_name),
				NotificationManager.IMPORTANCE_LOW);
			channel.enableVibration(true);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
				.createNotificationChannel(channel);
		}

		final CharSequence bodyCharSequence;
		{
			final SpanBuilder builder = new SpanBuilder();
			final Map<String, String> map = message.getData();
			// Puts a newline before every entry except the first. Data {a=1, b=2} becomes
			// "a:\n1\nb:\n2", with each "key:\n" in bold.
			boolean first = true;

			for (String key : map.keySet()) {
				final String value = map.get(key);
				if (first) {
					first = false;
				} else {
					builder.text.append('\n');
				}
				builder.addSpan(new StyleSpan(Typeface.BOLD));
				builder.append(key);
				builder.append(":\n");
				builder.endSpan();
				builder.append(value);
			}
			bodyCharSequence = builder.build();
		}
		final String notificationChannelId =
			context.getString(R.string.universal_extras_debug_default_notification_channel_id);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
		builder.setLargeIcon(DebugNotifications.largeIcon(context));
		builder.setSmallIcon(R.drawable.universal_extras_debug_ic_cloud_download_24dp);
		builder.setColor(ContextCompat.getColor(context, R.color.universal_colorNotification));
		builder.setContentTitle(context.getText(R.string.universal_extras_debug_notification_fcm_title));
		builder.setContentText(bodyCharSequence);
		builder.setAutoCancel(true);
		{
			final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(bodyCharSequence);
			builder.setStyle(style);
		}
		{
			final Intent intent = new Intent(context, FcmMessageActivity.class);

			// The message ID goes in the intent data so that intents for different messages are
			// not equal. An equal intent with request code 0 and flags 0 would reuse an earlier
			// PendingIntent and its old extras.
			intent.setData(Uri.fromParts("fcm", "view", message.getMessageId()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The whole RemoteMessage is passed as a Parcelable extra for the activity to show.
			intent.putExtra("extra.message", message);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		}

		builder.setLocalOnly(true);
		builder.setCategory(Notification.CATEGORY_MESSAGE);
		builder.setPriority(Notification.PRIORITY_LOW);

		final String messageId;
		final Notification notification;
		{
			final String receivedId = message.getMessageId();

			// A missing ID gets a random tag. Notifications are keyed by tag and ID, so messages
			// without IDs do not replace each other.
			if (receivedId == null) {
				messageId = UUID.randomUUID().toString();
			} else {
				messageId = receivedId;
			}
		}
		notification = builder.build();

		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
			.notify(
				messageId,
				R.id.universal_extras_debug_fcm_notification_id,
				notification
			);
	}

	/**
	 * Universal is set up before this provider registers with it and before Debug.instance() is
	 * called.
	 */
	@Override
	public boolean onCreate() {
		final Application application = (Application)appContext();

		Universal.init(application);
		Universal.register(this);
		debug = Debug.instance(appContext());
		application.registerActivityLifecycleCallbacks(this);
		return super.onCreate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		final Logger logger = Debug.logger();
		// Checks warnEnabled before calling Log.w directly, so the line follows the logger's
		// verbosity.
		if (logger.warnEnabled) {
			Log.w(logger.tag, "onLowMemory()");
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Turns the trim level constant into its name. A level not listed here prints as a number,
		// for example "onTrimMemory(42)".
		Debug.logger().info(String.format(Locale.US, "onTrimMemory(%s)",
			(level == TRIM_MEMORY_BACKGROUND)
				? "TRIM_MEMORY_BACKGROUND"
				: level == TRIM_MEMORY_COMPLETE
					? "TRIM_MEMORY_COMPLETE"
					: (level == TRIM_MEMORY_MODERATE)
						? "TRIM_MEMORY_MODERATE"
						: (level == TRIM_MEMORY_RUNNING_CRITICAL)
							? "TRIM_MEMORY_RUNNING_CRITICAL"
							: (level == TRIM_MEMORY_RUNNING_LOW)
								? "TRIM_MEMORY_RUNNING_LOW"
								: (level == TRIM_MEMORY_RUNNING_MODERATE)
									? "TRIM_MEMORY_RUNNING_MODERATE"
									: (level == TRIM_MEMORY_UI_HIDDEN)
										? "TRIM_MEMORY_UI_HIDDEN"
										: String.valueOf(level))
		);
	}

    // ContentProvider overrides
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The data methods store nothing and return no rows, type or URI.
		return 0;
	}

    @Override
    public String getType(Uri uri) {
		return null;
	}

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
		return null;
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		return 0;
	}
}
