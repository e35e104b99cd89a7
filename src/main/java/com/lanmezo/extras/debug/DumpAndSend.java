/*
 * Runnable that builds a dump with Reporter.dump, then starts the send intent Reporter builds for
 * it.
 */
package com.lanmezo.extras.debug;

import android.content.Context;

import java.io.IOException;

/**
 * Dumps the debug data and opens the chooser that sends it.
 */
public class DumpAndSend implements Runnable {

	public final Context context;

	public DumpAndSend(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		try {
			context.startActivity(Reporter.sendIntent(context, Reporter.dump(context)));
		} catch (IOException e) {
			// A failed dump is only logged, and no chooser opens.
			Debug.logger().error(e);
		}
	}
}
