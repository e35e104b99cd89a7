/*
 * Handles a crash by logging the throwable under the debug tag and appending a timestamped thread
 * name and the stack trace to crash.txt. It then passes the same thread and throwable to
 * previousHandler, if one was saved, so that handler's behaviour still follows.
 */
package app.extras.debug;

import android.content.Context;
import android.util.Log;

import com.lanmezo.extras.debug.Debug;
import com.lanmezo.extras.debug.Reporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes an uncaught exception to the log and to the crash file of the debug directory, then hands it to the handler
 * that was installed before.
 */
public class UncaughtHandler implements Thread.UncaughtExceptionHandler {

	public static UncaughtHandler instance;

	public final Context context;
	public boolean installed;
	public Thread.UncaughtExceptionHandler previousHandler;

	public UncaughtHandler(Context context) {
		// The application context is kept, so a handler that may live as long as the process holds
		// no activity.
		this.context = context.getApplicationContext();
	}

	public static File file(Context context) {
		return new File(Reporter.directory(context), "crash.txt");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Log.e(Debug.logger().tag, "Uncaught exception in " + thread.getName(), throwable);
		// Append mode keeps earlier crashes in the file; each entry starts with a line holding the
		// date and the thread name.
		try (PrintWriter out = new PrintWriter(new FileWriter(file(context), true))) {
			out.println(new Date() + " " + thread.getName());
			throwable.printStackTrace(out);
		} catch (IOException e) {
			Debug.logger().error(e);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}
