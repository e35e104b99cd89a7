/*
 * Builds the debug module's low-priority notifications on one channel. dumpReport takes the native
 * core's statistics, writes them to the MEDIA feature file and posts them under a fixed id.
 * builder supplies the shared look and ensures the channel exists by calling channel each time.
 * addActions attaches three buttons that start DebugIntentService with the dump, dump-and-send or
 * clear action.
 */
package app.extras.debug;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanmezo.corporate.R;
import com.lanmezo.extras.debug.Debug;
import com.lanmezo.extras.debug.DebugIntentService;

import net.midanex.sdk.Jni;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The debug module's notifications: the media-stats report of the last call, with the dump / send / clear actions.
 */
public final class DebugNotifications {

	private DebugNotifications() {
	}

	/**
	 * Creates the debug channel (O+) and returns its id.
	 */
	public static String channel(Context context) {
		// The id comes from resources, so every caller gets the same channel; creating a channel
		// again with the same id does not add a second one, which lets this run on every build.
		final String id = context.getString(R.string.universal_extras_debug_default_notification_channel_id);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel(id, context.getText(R.string.universal_extras_debug_default_notification_channel_name),
					NotificationManager.IMPORTANCE_LOW));
		}
		return id;
	}

	public static NotificationCompat.Builder builder(Context context, CharSequence title) {
		// Low priority matches the channel's IMPORTANCE_LOW on devices before O, where channels do
		// not exist; local-only keeps the notification off bridged devices.
		return new NotificationCompat.Builder(context, channel(context))
			.setSmallIcon(R.drawable.universal_extras_debug_ic_cloud_download_24dp)
			.setLargeIcon(largeIcon(context))
			.setColor(ContextCompat.getColor(context, R.color.universal_colorNotification))
			.setContentTitle(title)
			.setLocalOnly(true)
			.setPriority(NotificationCompat.PRIORITY_LOW);
	}

	/**
	 * Adds the DebugIntentService actions: dump the logs, dump and send them, clear them.
	 */
	public static NotificationCompat.Builder addActions(Context context, NotificationCompat.Builder builder) {
		// All three actions share request code 0 but stay distinct PendingIntents because each
		// intent carries its own action; FLAG_UPDATE_CURRENT refreshes an existing one in place.
		builder.addAction(0, context.getText(R.string.universal_extras_debug_action_dump), service(context, DebugIntentService.ACTION_DUMP));
		builder.addAction(0, context.getText(R.string.universal_extras_debug_action_send), service(context, DebugIntentService.ACTION_DUMP_AND_SEND));
		builder.addAction(0, context.getText(R.string.universal_extras_debug_action_clear), service(context, DebugIntentService.ACTION_CLEAR));
		return builder;
	}

	private static PendingIntent service(Context context, String action) {
		return PendingIntent.getService(context, 0, new Intent(context, DebugIntentService.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Saves the core's media statistics as the MEDIA report and shows them (no tag, so that CLEAR cancels it).
	 */
	public static void dumpReport(Context context) {
		// The native buffer is read from its position to its limit and decoded as UTF-8; a null
		// buffer leaves the report empty, and that empty report is still written and shown.
		final ByteBuffer stats = Jni.nDumpStats();
		String report = "";
		if (stats != null) {
			final byte[] bytes = new byte[stats.remaining()];
			stats.get(bytes);
			report = new String(bytes, StandardCharsets.UTF_8);
		}
		// Overwrites the MEDIA file each time, which per Feature makes the feature enabled again;
		// a write failure is only logged, and the notification still posts.
		try (FileOutputStream out = new FileOutputStream(Feature.MEDIA.file(context))) {
			out.write(report.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Debug.logger().error(e);
		}
		final NotificationCompat.Builder builder = builder(context, context.getText(R.string.universal_extras_debug_notification_report_title))
			.setContentText(report)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(report))
			.setCategory(Notification.CATEGORY_STATUS);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
			.notify(R.id.universal_extras_debug_report_notification_id, addActions(context, builder).build());
	}

	/**
	 * The app icon drawn as a bitmap.
	 */
	public static Bitmap largeIcon(Context context) {
		final Drawable icon = ContextCompat.getDrawable(context, R.drawable.universal_icon);
		// A drawable without intrinsic size reports -1, so the size is floored at 1 to keep
		// createBitmap from failing; the bitmap is square on the width, e.g. a 48-pixel-wide icon
		// gives 48x48.
		final int size = Math.max(1, icon.getIntrinsicWidth());
		final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
