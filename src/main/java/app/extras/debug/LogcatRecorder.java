/*
 * Runs an external logcat process on its own thread that writes the log, in threadtime format, to
 * logcat.txt of the debug directory. startRecording keeps at most one recorder running, guarded by
 * the shared reference. The thread clears that reference when the process ends, fails to start or
 * is interrupted, so a later call can start a fresh one.
 */
package app.extras.debug;

import app.universal.Universal;

import com.lanmezo.extras.debug.Debug;
import com.lanmezo.extras.debug.Reporter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Records this process's logcat into a file of the debug directory ("logcat -f") until interrupted.
 */
public class LogcatRecorder extends Thread {

	/** The running recorder; also the lock of its start and stop. */
	public static final AtomicReference<LogcatRecorder> current = new AtomicReference<>();

	public final File file;

	public LogcatRecorder(File file) {
		super("LogcatRecorder");
		this.file = file;
	}

	public static File file() {
		return new File(Reporter.directory(Universal.instance.context), "logcat.txt");
	}

	/**
	 * Starts a recorder unless one runs. (A static start() would clash with Thread.start().)
	 */
	public static void startRecording() {
		// Check and set happen under one lock, so two callers cannot both start a recorder.
		synchronized (current) {
			if (current.get() == null) {
				final LogcatRecorder recorder = new LogcatRecorder(file());
				current.set(recorder);
				recorder.start();
			}
		}
	}

	@Override
	public void run() {
		Process process = null;
		try {
			process = new ProcessBuilder("logcat", "-v", "threadtime", "-f", file.getPath()).redirectErrorStream(true).start();
			// Blocks until logcat exits; interrupting this thread lands in the
			// InterruptedException branch below.
			process.waitFor();
		} catch (IOException e) {
			Debug.logger().error(e);
		} catch (InterruptedException e) {
			// stopped by the setting
		} finally {
			if (process != null) {
				// Destroying ends the logcat process, which would otherwise keep writing after the
				// thread has stopped.
				process.destroy();
			}
			// Clears the slot only if it still holds this recorder, so a newer recorder is never
			// dropped.
			current.compareAndSet(this, null);
		}
	}
}
