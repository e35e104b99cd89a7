/*
 * Builds a plain-text diagnostic dump in the debug directory and offers it for sending. dump
 * writes a header line and then the logcat section. That section is the recorded logcat file when
 * one exists, or a one-shot logcat capture otherwise. The crash and media sections follow, each
 * only when its file exists. notifyDump runs dump and posts a notification whose tap opens the
 * share chooser built by sendIntent. The content URI that sendIntent builds uses the authority
 * "<package>.extras.debug", which must match the provider that serves the debug directory.
 */
package com.lanmezo.extras.debug;

import app.call.util.AppLabel;
import app.extras.debug.DebugNotifications;
import app.extras.debug.Feature;
import app.extras.debug.LogcatRecorder;
import app.extras.debug.UncaughtHandler;
import app.universal.media.MediaFiles;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.lanmezo.corporate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dumps the debug data into one file of the debug directory: the recorded logcat (or the current log buffer), the
 * last crash and the media report. DebugProvider shares the file.
 */
public final class Reporter {

	private Reporter() {
	}

	/**
	 * The debug subdirectory of the app's media storage, as MediaFiles resolves it; every dump is
	 * created here.
	 */
	public static File directory(Context context) {
		return MediaFiles.subdirectory(context, "universal_extras_debug");
	}

	public static File dump(Context context) throws IOException {
		// A timestamp to the second, formatted with Locale.US so the digits stay ASCII whatever
		// the device locale. It is used both in the file name and in the header line.
		final String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		final File dump = new File(directory(context), "dump-" + time + ".txt");
		// try-with-resources closes the dump stream even when a section fails; the IOException
		// then reaches the caller and the partly written file stays in the directory.
		try (OutputStream out = new FileOutputStream(dump)) {
			// Header line: app label, timestamp, manufacturer, model and API level, so a dump
			// identifies its device on its own.
			write(out, AppLabel.of(context) + " " + time + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", API " + Build.VERSION.SDK_INT + "\n");
			final File recorded = LogcatRecorder.file();
			write(out, "\n--- logcat\n");
			if (recorded.exists()) {
				// copy closes the FileInputStream it is given, so no separate close is needed
				// here.
				copy(new FileInputStream(recorded), out);
			} else {
				try {
					// With no recording, this takes the current log buffer: -d makes logcat dump
					// and exit, so the copy loop ends. Merging stderr puts any logcat error text
					// into the dump.
					copy(new ProcessBuilder("logcat", "-d", "-v", "threadtime").redirectErrorStream(true).start().getInputStream(), out);
				} catch (IOException e) {
					// A failure to start logcat or to read its output is written into the dump as
					// a note, and the remaining sections still follow.
					write(out, "(unavailable: " + e.getMessage() + ")\n");
				}
			}
			// section writes nothing, not even a heading, when its file does not exist.
			section(out, "crash", UncaughtHandler.file(context));
			section(out, "media stats", Feature.MEDIA.file(context));
		}
		return dump;
	}

	/**
	 * A chooser to send the file through DebugProvider, readable by the app chosen.
	 */
	public static Intent sendIntent(Context context, File file) {
		// FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI.
		// FileProvider.getUriForFile throws IllegalArgumentException when the file is outside the
		// paths the provider declares.
		final Intent send = new Intent(Intent.ACTION_SEND)
			.setType("text/plain")
			.putExtra(Intent.EXTRA_SUBJECT, AppLabel.of(context) + " " + file.getName())
			.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".extras.debug", file))
			.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// NEW_TASK lets the chooser start from a non-activity context, such as the notification's
		// PendingIntent.
		return Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Dumps, then notifies: tapping the notification sends the dump.
	 */
	public static void notifyDump(Context context) {
		try {
			final File dump = dump(context);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new dump
			// replaces the extras of the previous one.
			final PendingIntent send = PendingIntent.getActivity(context, 0, sendIntent(context, dump), PendingIntent.FLAG_UPDATE_CURRENT);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				R.id.universal_extras_debug_dump_notification_id,
				DebugNotifications.builder(context, context.getText(R.string.universal_extras_debug_notification_dump_title))
					.setContentText(dump.getName())
					.setContentIntent(send)
					.setAutoCancel(true)
					.build());
		} catch (IOException e) {
			// A failed dump is only logged, and no notification is posted.
			Debug.logger().error(e);
		}
	}

	/**
	 * Appends a "--- name" heading and the file's bytes, only when the file exists.
	 */
	private static void section(OutputStream out, String name, File file) throws IOException {
		if (file.exists()) {
			write(out, "\n--- " + name + "\n");
			copy(new FileInputStream(file), out);
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Copies in 8 KiB chunks until read returns no more bytes. It closes the input but leaves the
	 * output open for the caller's next section.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try (InputStream input = in) {
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		}
	}
}
