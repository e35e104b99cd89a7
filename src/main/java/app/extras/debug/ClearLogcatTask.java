/*
 * Removes the recorded logcat file, then runs "logcat -c" and blocks until that process exits; an
 * I/O failure is logged, and an interrupt is passed on by restoring the thread's flag.
 */
package app.extras.debug;

import com.lanmezo.extras.debug.Debug;

import java.io.IOException;

/**
 * Deletes the recorded logcat file and clears the device's log buffer ("logcat -c").
 */
public class ClearLogcatTask implements Runnable {

	@Override
	public void run() {
		LogcatRecorder.file().delete();
		try {
			Runtime.getRuntime().exec(new String[] {"logcat", "-c"}).waitFor();
		} catch (IOException e) {
			Debug.logger().error(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
