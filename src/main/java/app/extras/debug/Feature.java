/*
 * Names each optional debug dataset and maps it to a file in the Reporter directory. The file's
 * presence stands for the feature being on, so disabling deletes it and the next write brings it
 * back.
 */
package app.extras.debug;

import android.content.Context;

import com.lanmezo.extras.debug.Debug;
import com.lanmezo.extras.debug.Reporter;

import java.io.File;

/**
 * The debug module's optional data, each kept in its own file of the debug directory while the feature is enabled:
 * MEDIA is the media-stats report of the last call.
 */
public enum Feature {
	MEDIA("media-stats.txt");

	public final String fileName;

	Feature(String fileName) {
		this.fileName = fileName;
	}

	public File file(Context context) {
		return new File(Reporter.directory(context), fileName);
	}

	/**
	 * Disabling drops the feature's data; it is enabled again by the next report that writes it.
	 */
	public void setEnabled(Context context, boolean enabled) {
		// Enabling does nothing here; the log line appears only when a file was actually removed,
		// since delete returns false for a missing file.
		if (!enabled && file(context).delete()) {
			Debug.logger().info("%s disabled", name());
		}
	}
}
